/*
 * Decides whether to show the new-user gift dialog and then shows it or moves on. A logged-in user
 * skips it at once. Otherwise a loading dialog appears, an available-activity count is requested
 * asynchronously, and the result callback hides the loading dialog. It then shows NoviceGiftDialog
 * when the request succeeded with a count above zero. In every other case it calls the dismiss
 * listener straight away, so the caller's next step runs whether or not the gift appears. When the
 * gift is shown, the same listener runs later through the dialog's dismissDialog.
 */
package com.norberel.eat.personal.dialog;

import android.app.Activity;
import android.view.View;

import com.norberel.base.BaseActivity;
import com.norberel.common.analytics.Analytics;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.R;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.personal.domain.OutActivityData;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.gift.NoviceGiftDialog;

import retrofit2.Call;

public final class NewGiftHelper {

    public static void showNewGiftIfEligible(
            final Activity activity,
            final View.OnClickListener clickListener,
            final NoviceGiftDialog.OnGiftDismissListener onGiftDismissListener) {
        // A logged-in user never sees the gift, so the dismiss listener fires synchronously and
        // the caller continues its chain as if the dialog had closed.
        if (User.getInstance().isLogin()) {
            if (onGiftDismissListener != null) {
                onGiftDismissListener.onGiftDismissed();
            }
            return;
        }

        // Unlike the login case, this early exit does not call the dismiss listener, so a caller
        // waiting on it gets no signal.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoadingDialog();
        }
        ActivityQueryCallback callback = new ActivityQueryCallback() {
            @Override
            public void onResult(Status status, OutActivityData activityData) {
                // The activity may have finished while the request was in flight. Returning here
                // also skips hiding the loading dialog and notifying the listener.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).hideLoadingDialog();
                }
                boolean display = false;
                // A failed request is treated the same as a count of zero: no dialog is shown and
                // the listener fires at once. For example, a success with count 3 shows the gift,
                // and a success with count 0 does not.
                if (status.isSuccess()) {
                    display = activityData != null && activityData.getActivityCount() > 0;
                }
                if (display) {
                    // show gift dialog
                    final NoviceGiftDialog giftDialog = new NoviceGiftDialog(activity);
                    giftDialog.playGiftAnimation(R.drawable.anim_new_gift);
                    // The claim view is revealed 2500 ms after the animation starts. dismissDialog
                    // removes this pending task, so closing early never reveals it afterwards.
                    giftDialog.runDelayed(2500, new Runnable() {
                        @Override
                        public void run() {
                            if (giftDialog.newGetView != null) {
                                giftDialog.newGetView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // Must be set before the dialog can be dismissed, because dismissDialog reads
                    // this field to notify the caller from either the close button or the claim
                    // button.
                    giftDialog.listener = onGiftDismissListener;
                    giftDialog.newGetView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes and notifies the dismiss listener first. The
                            // caller's click handler then runs, and after it the claim event is
                            // logged.
                            giftDialog.dismissDialog();

                            clickListener.onClick(v);

                            Analytics.onEvent(activity, "NewerGiftGet");
                        }
                    });
                    giftDialog.show();

                    Analytics.onEvent(giftDialog.getContext(), "NewerGiftShow");
                } else {
                    if (onGiftDismissListener != null) {
                        onGiftDismissListener.onGiftDismissed();
                    }
                }
            }
        };
        Call<RequestResult<OutActivityData>> requestCall = SRequestFactory.createPersonal().getActivityAvailableCount(4, 1);
        // On failure the callback receives null data, so it always takes the branch that notifies
        // the dismiss listener without showing anything.
        SRetrofit.get().enqueue(requestCall, new IRequestListener<OutActivityData>() {

            @Override
            public void onSuccess(Call<RequestResult<OutActivityData>> call, OutActivityData outActivityData, Status status) {
                if (callback != null) {
                    callback.onResult(status, outActivityData);
                }
            }

            @Override
            public void onFailed(Call<RequestResult<OutActivityData>> call, Status status, Throwable t) {
                if (callback != null) {
                    callback.onResult(status, null);
                }
            }
        });
    }

    public interface ActivityQueryCallback {
        /**
         * 请求返回
         * @param status 返回状态
         *               <p>{@link Status#isSuccess()} 是否成功 {true 成功, else 失败}</p>
         * @param activityData 当前有效活动的总数
         */
        void onResult(Status status, OutActivityData activityData);
    }
}
