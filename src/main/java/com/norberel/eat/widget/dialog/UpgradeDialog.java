/*
 * Shows an upgrade prompt that the back key and outside touches cannot close. Its close icon
 * dismisses the dialog, calls the optional CancelListener and logs a Cancel analytics event. Its
 * install button swaps itself for a progress area, calls the optional UpdateListener and logs an
 * Update event. The caller then reports download state through setStatusText and setProgress, and
 * setProgress keeps a percent label sized to follow the progress bar.
 */
package com.norberel.eat.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norberel.common.analytics.Analytics;
import com.norberel.eat.R;

public final class UpgradeDialog extends Dialog {
    public static interface CancelListener {
        void onCancel();
    }

    public static interface UpdateListener {
        void onUpdate();
    }

    private TextView percentText;
    /**
     * progressOffset is the filled width of the bar in pixels, as computed by setProgress.
     */
    public int progressOffset;
    private float progressFraction;
    /**
     * While this stays 0, setProgress only moves the bar and never touches the percent label.
     */
    public int maxProgress = 0;
    /**
     * Set by the caller to the width the percent label needs. It is added to progressOffset when
     * deciding whether the label can be shown.
     */
    public int percentTextWidth;
    public ImageView closeButton;
    public TextView contentView;
    public TextView installButton;
    public RelativeLayout progressLayout;
    public TextView downloadMessage;
    public ProgressBar progressBar;
    public TextView titleView;

    public CancelListener cancelListener;
    public UpdateListener updateListener;

    public UpgradeDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        setContentView(R.layout.dialog_upgrade);

        this.closeButton = this.findViewById(R.id.upgrade_close);
        this.titleView = this.findViewById(R.id.upgrade_title);
        this.contentView = this.findViewById(R.id.upgrade_content);
        this.installButton = this.findViewById(R.id.upgrade_todo);
        this.progressLayout = this.findViewById(R.id.download_layout);
        this.downloadMessage = this.findViewById(R.id.download_message);
        this.progressBar = this.findViewById(R.id.download_progress);
        this.percentText = this.findViewById(R.id.download_percent);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // Lets long release notes scroll inside the content view.
        this.contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.progressBar.setIndeterminate(false);

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                UpgradeDialog.this.dismiss();
                if (UpgradeDialog.this.cancelListener != null) {
                    UpgradeDialog.this.cancelListener.onCancel();
                }
                Analytics.onEventWithKeyValue(UpgradeDialog.this.getContext(), "CheckUpdates", "Update", "Click", "Cancel");
            }
        });
        this.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Swaps the button for the progress area and resets the bar before the listener
                // starts the download.
                UpgradeDialog.this.installButton.setVisibility(View.GONE);
                UpgradeDialog.this.progressLayout.setVisibility(View.VISIBLE);
                UpgradeDialog.this.progressBar.setProgress(0);
                if (UpgradeDialog.this.updateListener != null) {
                    UpgradeDialog.this.updateListener.onUpdate();
                }
                Analytics.onEventWithKeyValue(UpgradeDialog.this.getContext(), "CheckUpdates", "Update", "Click", "Update");
            }
        });
        // Because back and outside touches are disabled, this runs only when cancel() is called on
        // the dialog. It does the same work as the close icon.
        this.setOnCancelListener(new OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialog) {
                UpgradeDialog.this.dismiss();
                if (UpgradeDialog.this.cancelListener != null) {
                    UpgradeDialog.this.cancelListener.onCancel();
                }
                Analytics.onEventWithKeyValue(UpgradeDialog.this.getContext(), "CheckUpdates", "Update", "Click", "Cancel");
            }
        });
    }

    public final void setStatusText(int messageResId) {
        this.downloadMessage.setText(messageResId);
    }

    /**
     * The fraction is progress divided by maxProgress, so both must use the same units. The
     * label's width is compared with its width from the previous call.
     */
    public final void setProgress(int progress) {
        this.progressBar.setProgress(progress);
        if (this.maxProgress != 0) {
            this.progressFraction = (float) progress / (float) this.maxProgress;
            this.progressOffset = (int) (this.progressFraction * (float) this.progressBar.getWidth());
            // Only show the percent label once the progress is wide enough to hold it
            if ((this.progressOffset + this.percentTextWidth) >= this.percentText.getWidth()) {
                ViewGroup.LayoutParams layoutParams = this.percentText.getLayoutParams();
                // Example: maxProgress 200, progress 50 and a 400 px bar give a fraction of 0.25
                // and an offset of 100. With percentTextWidth 40, the sum of 140 is checked
                // against the label's current width. If it passes, the label becomes 100 + 40 ×
                // 0.75 = 130 px wide and reads "25%".
                layoutParams.width = this.progressOffset
                        + (int) (this.percentTextWidth * (1 - this.progressFraction));
                this.percentText.setLayoutParams(layoutParams);
                // The percentage is truncated rather than rounded, so 99.9% shows as 99%.
                this.percentText.setText((int) (this.progressFraction * 100) + "%");
                this.percentText.setVisibility(View.VISIBLE);
            } else {
                this.percentText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public final void show() {
        super.show();
        // Runs after super.show. It sets the window to match its parent in both directions and
        // clears the decor view's padding, so the layout fills the whole window.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(params);
    }
}
