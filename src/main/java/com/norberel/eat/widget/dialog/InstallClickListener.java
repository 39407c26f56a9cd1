/*
 * Holds the upgrade dialog only to read its context, fresh on every click, when starting the
 * install.
 */
package com.norberel.eat.widget.dialog;

import android.view.View;

import com.norberel.eat.personal.dialog.UpgradeHelper;

/**
 * Click handler that calls UpgradeHelper.installApk with the dialog's context.
 */
public final class InstallClickListener implements View.OnClickListener {
    final UpgradeDialog dialog;

    public InstallClickListener(UpgradeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        UpgradeHelper.installApk(this.dialog.getContext());
    }
}
