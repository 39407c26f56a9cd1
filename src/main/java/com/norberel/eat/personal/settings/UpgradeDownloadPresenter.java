/*
 * Watches download progress for an upgrade package, mirrors it into an UpgradeDialog and then
 * hands the file to UpgradeHelper for installation. Each emitted DownloadInfo goes through
 * setInfo, which sizes the progress bar on the first update and sets the current value on each
 * update. Completion and error both cancel the DownloadManager entry for this URL. Every dialog
 * update first checks that the dialog is still showing; once it is not, the reference is dropped
 * and later updates touch no UI.
 */
package com.norberel.eat.personal.settings;

import android.content.Context;
import android.view.View;

import com.norberel.eat.R;
import com.norberel.eat.personal.dialog.UpgradeHelper;
import com.norberel.eat.personal.settings.download.DownloadInfo;
import com.norberel.eat.personal.settings.download.DownloadManager;
import com.norberel.eat.personal.settings.download.DownloadObserver;
import com.norberel.eat.widget.dialog.UpgradeDialog;
import com.norberel.eat.widget.dialog.InstallClickListener;

import io.reactivex.disposables.Disposable;

public final class UpgradeDownloadPresenter extends DownloadObserver {

    private Context mContext;

    private UpgradeDialog progressDialog;

    private String downloadUrl;

    /**
     * Stays true until the first progress update that arrives while the dialog is showing sets the
     * bar's maximum.
     */
    private boolean isFirstProgress = true;

    public UpgradeDownloadPresenter(Context context, String downloadUrl, UpgradeDialog dialog) {
        mContext = context;
        this.downloadUrl = downloadUrl;
        progressDialog = dialog;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        super.onSubscribe(disposable);
    }

    @Override
    public void onNext(Object data) {
        setInfo((DownloadInfo) data);
    }

    @Override
    public void setInfo(DownloadInfo info) {
        super.setInfo(info);
        if (isDialogShowing()) {
            if (isFirstProgress) {
                // Maximum and progress values are both divided by 1024, so a totalSize of
                // 5,242,880 gives a maximum of 5120 and a downloadedSize of 1,048,576 gives
                // progress 1024.
                int maxProgress = (int) info.totalSize / 1024;
                progressDialog.progressBar.setMax(maxProgress);
                progressDialog.maxProgress = maxProgress;
                // 偏移量为进度条宽度的 8%
                progressDialog.progressOffset = (int) (0.08 * progressDialog.progressBar.getWidth());
                progressDialog.setProgress(0);
                isFirstProgress = false;
            }
            progressDialog.setProgress((int) info.downloadedSize / 1024);
        }
    }

    @Override
    public void onComplete() {
        if (isDialogShowing()) {
            progressDialog.setStatusText(R.string.download_finish);
            progressDialog.progressLayout.setVisibility(View.GONE);
            progressDialog.installButton.setText(R.string.to_install);
            progressDialog.installButton.setVisibility(View.VISIBLE);
            progressDialog.installButton.setOnClickListener(new InstallClickListener(progressDialog));
        }
        // Installation starts whether or not the dialog is still showing, and the install button
        // offers a second way to start it.
        DownloadManager.getInstance().cancel(downloadUrl);
        UpgradeHelper.installApk(mContext);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        DownloadManager.getInstance().cancel(downloadUrl);
        if (isDialogShowing()) {
            progressDialog.setStatusText(R.string.download_failure);
        }
    }

    private boolean isDialogShowing() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return true;
        } else {
            progressDialog = null;
            return false;
        }
    }
}
