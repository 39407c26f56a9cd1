package com.norberel.eat.widget.dialog;

import android.view.View;

import com.norberel.eat.personal.dialog.UpgradeHelper;

/**
 * Click handler that calls UpgradeHelper.installApk with the dialog's context.
 */
public final class UpgradeDialog$4 implements View.OnClickListener {
    final UpgradeDialog this$0;

    public UpgradeDialog$4(UpgradeDialog this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onClick(View v) {
        UpgradeHelper.installApk(this.this$0.getContext());
    }
}
