/*
 * Shows the app upgrade dialog and reacts to its two buttons. Update starts a download of the new
 * package through an RxJava chain whose results reach UpgradeDownloadPresenter on the main thread.
 * Close either ends the upgrade flow or passes control on to the new-user gift or to the
 * no-location case. The downloadStarted flag and the package file name stored in StoragePaths are
 * shared static state. showUpgradeDialog must run before installApk, because it sets the file name
 * that installApk opens.
 */
package com.norberel.eat.personal.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norberel.common.util.NetworkUtils;
import com.norberel.eat.R;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.home.domain.AppUpgradeInfo;
import com.norberel.eat.home.domain.OutUpgradeInfo;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.gift.NoviceGiftDialog;
import com.norberel.eat.personal.login.LoginActivity;
import com.norberel.eat.personal.settings.UpgradeDownloadPresenter;
import com.norberel.eat.personal.settings.download.DownloadManager;
import com.norberel.eat.personal.settings.download.DownloadObservableFactory;
import com.norberel.eat.personal.settings.download.DownloadedSizeResolver;
import com.norberel.eat.personal.settings.download.DownloadInfoFactory;
import com.norberel.eat.personal.settings.download.DownloadUrlFilter;
import com.norberel.eat.widget.dialog.UpgradeDialog;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableFilter;
import io.reactivex.internal.operators.observable.ObservableMap;
import io.reactivex.internal.operators.observable.ObservableObserveOn;
import io.reactivex.internal.operators.observable.ObservableSubscribeOn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public final class UpgradeHelper {

    /**
     * Static, so it is shared by every dialog shown. Each showUpgradeDialog call resets it, the
     * update button sets it, and closing off Wi-Fi clears it. Its value decides where the close
     * button sends the user.
     */
    private static boolean downloadStarted = false;

    public static void showUpgradeDialog(
            final Activity activity,
            final OutUpgradeInfo upgradeInfo,
            final UpgradeListener listener,
            final NoviceGiftDialog.OnGiftDismissListener giftDismissListener
    ) {
        // With no app info, nothing is shown and no listener is called.
        final AppUpgradeInfo appUpgradeInfo = upgradeInfo.getAppUpgradeInfo();
        if (appUpgradeInfo == null) {
            return;
        }
        downloadStarted = false;
        final Context appContext = activity.getApplicationContext();

        // Builds a name such as "eat-2.1.0.apk" from version "2.1.0". getName keeps only the last
        // path segment, so a version containing separators cannot push the file into another
        // directory.
        StoragePaths.setApkFileName(new File("eat-" + appUpgradeInfo.getAppVersion() + ".apk").getName());

        final UpgradeDialog dialog = new UpgradeDialog(activity);
        dialog.titleView.setText(appUpgradeInfo.getTitle());

        String content = appUpgradeInfo.getContent();
        if (content == null) {
            content = "";
        }
        // '&' in the server text acts as a line break, e.g. "Faster&Fixes" shows as two lines.
        content = content.replace('&', '\n');
        dialog.contentView.setText(content);

        int code = upgradeInfo.getIsForcedUpgrade();
        // Only code 1 means a forced upgrade and hides the close button. Every other value leaves
        // the dialog closable.
        if (code == 1) {
            dialog.closeButton.setVisibility(View.GONE);
        } else {
            dialog.closeButton.setVisibility(View.VISIBLE);
        }

        String downloadMessage = activity.getString(R.string.download_message);
        downloadMessage = String.format(downloadMessage, appUpgradeInfo.getAppVersion());
        dialog.downloadMessage.setText(downloadMessage);

        dialog.updateListener = new UpgradeDialog.UpdateListener() {
            @Override
            public void onUpdate() {
                downloadStarted = true;
                // Cancels any download already registered under this URL before the new chain
                // starts, so that tapping update again restarts the download.
                DownloadManager.getInstance().cancel(appUpgradeInfo.getDownloadUrl());
                DownloadManager manager = DownloadManager.getInstance();
                String downloadUrl = appUpgradeInfo.getDownloadUrl();
                UpgradeDownloadPresenter presenter =
                        new UpgradeDownloadPresenter(appContext, appUpgradeInfo.getDownloadUrl(), dialog);
                // download chain: filter and map the url, deliver results on the main thread
                Observable source = Observable.just(downloadUrl);
                DownloadUrlFilter urlFilter = new DownloadUrlFilter(manager);
                ObjectHelper.requireNonNull(urlFilter, "predicate is null");
                // Hand-assembled form of source.filter(urlFilter).flatMap(...), with the same null
                // check and assembly hook that Observable.filter applies.
                Observable filtered = RxJavaPlugins.onAssembly(new ObservableFilter(source, urlFilter))
                        .flatMap(new DownloadInfoFactory(manager));
                DownloadedSizeResolver urlMapper = new DownloadedSizeResolver(manager);
                ObjectHelper.requireNonNull(urlMapper, "mapper is null");
                // Same pattern as map(urlMapper).flatMap(...). The final flatMap produces the
                // download stream that the presenter consumes.
                Observable mapped = RxJavaPlugins.onAssembly(new ObservableMap(filtered, urlMapper))
                        .flatMap(new DownloadObservableFactory(manager));
                Scheduler mainScheduler = AndroidSchedulers.mainThread();
                int bufferSize = Flowable.bufferSize();
                ObjectHelper.requireNonNull(mainScheduler, "scheduler is null");
                ObjectHelper.verifyPositive(bufferSize, "bufferSize");
                // Equivalent to observeOn(mainThread) with delayError false, so an error is
                // delivered as soon as it arrives rather than after queued items.
                Observable observed = RxJavaPlugins.onAssembly(
                        new ObservableObserveOn(mapped, mainScheduler, false, bufferSize));
                Scheduler workScheduler = Schedulers.io();
                ObjectHelper.requireNonNull(workScheduler, "scheduler is null");
                // subscribeOn moves the filtering, mapping and download work onto the io
                // scheduler, while observeOn above keeps the presenter's callbacks on the main
                // thread.
                RxJavaPlugins.onAssembly(new ObservableSubscribeOn(observed, workScheduler)).subscribe(presenter);
            }
        };
        dialog.cancelListener = new UpgradeDialog.CancelListener() {
            @Override
            public void onCancel() {
                // Off Wi-Fi, closing stops the download and clears the flag. On Wi-Fi a started
                // download keeps running and the flag stays true.
                if (!NetworkUtils.isWifi(appContext)) {
                    DownloadManager.getInstance().cancel(appUpgradeInfo.getDownloadUrl());
                    downloadStarted = false;
                }
                // If a download is still running, or no gift listener was given, the flow simply
                // ends with onClose. Otherwise the user goes to the gift flow when a store is
                // selected, or to onNoLocation when none is.
                if (downloadStarted || giftDismissListener == null) {
                    if (listener != null) {
                        listener.onClose();
                    }
                } else {
                    if (StoreSelection.getInstance().isStoreSelected()) {
                        NewGiftHelper.showNewGiftIfEligible(
                                activity,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The gift's claim button opens login for a result with
                                        // request code 9997 and the calling activity's simple
                                        // class name as the origin page, so the result comes back
                                        // to that activity.
                                        Intent intent = new Intent(activity, LoginActivity.class);
                                        intent.putExtra("k_login_origin_page", activity.getClass().getSimpleName());
                                        activity.startActivityForResult(intent, 9997);
                                    }
                                },
                                giftDismissListener
                        );
                    } else if (listener != null) {
                        listener.onNoLocation();
                    }
                }
            }
        };

        dialog.show();
    }


    public static void installApk(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(
                Uri.parse("file://" + StoragePaths.getRootDirPath() + File.separator + StoragePaths.apkFileName),
                "application/vnd.android.package-archive"
        );
        context.startActivity(intent);
    }

    public interface UpgradeListener {

        void onNoLocation();

        void onClose();
    }
}
