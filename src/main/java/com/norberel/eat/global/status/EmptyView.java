/*
 * Controls a placeholder layout whose children are found by id: a main image, a secondary image,
 * tip and sub-tip texts, and an action text button. reset hides everything and restores the
 * default top margins. showStatus resets the view, fills it for either a no-network case or a
 * generic error, and then shows the root. In the no-network case it registers a connectivity
 * receiver that hides the view and reruns the caller's action once the network is back. Receivers
 * still registered are dropped only by unregisterReceivers.
 */
package com.norberel.eat.global.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberel.common.util.UiUtils;
import com.norberel.common.network.Status;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.log.LogManager;
import com.norberel.eat.global.log.LogRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表页面的空白显示
 *
 *
 */
public final class EmptyView {

    /**
     * context
     */
    Context      mContext;

    /**
     * ui container
     */
    private View rootView;

    /**
     * 默认显示的文案
     */
    private TextView    tipText;
    /**
     * 默认显示的文案
     */
    private TextView    subTipText;

    /**
     * 默认显示的图片
     */
    private ImageView image;

    private ImageView   subImage;

    /**
     * 默认和响应操作相关的文本按钮
     */
    private TextView    actionText;

    /**
     * 网络监听者，条件成立的时候进行通知
     */
    List<BroadcastReceiver> receivers;



    /**
     * construct
     *
     * @param context
     * @param view
     */
    public EmptyView(Context context, View view) {
        mContext = context;
        rootView = view;
        // The root must contain these ids. setViewVisibility ignores a missing child, but the
        // text, image and margin setters assume each child exists.
        tipText = rootView.findViewById(R.id.empty_tip);
        subTipText = rootView.findViewById(R.id.empty_sub_tip);
        image = rootView.findViewById(R.id.empty_img);
        subImage = rootView.findViewById(R.id.empty_sub_img);
        actionText = rootView.findViewById(R.id.empty_action);
        // Starts with the root and all children GONE and with default margins.
        reset();
    }

    /**
     * 设置图片资源
     *
     * @param resId
     */
    public final void setImageRes (int resId) {
        image.setImageResource(resId);
        setViewVisibility(image, View.VISIBLE);
    }

    /**
     * 设置图片资源
     *
     * @param resId
     */
    public final void setSubImageRes (int resId) {
        subImage.setImageResource(resId);
        setViewVisibility(subImage, View.VISIBLE);
    }

    /**
     * 设置提示文字
     *
     * @param resId
     */
    public final void setTipText (int resId) {
        // The string is resolved through the stored Context. Only the tip is revealed; the root's
        // visibility is unchanged until show.
        tipText.setText(mContext.getString(resId));
        setViewVisibility(tipText, View.VISIBLE);
    }

    /**
     * 设置提示文字
     *
     * @param resId
     */
    public final void setSubTipText (int resId) {
        subTipText.setText(mContext.getString(resId));
        setViewVisibility(subTipText, View.VISIBLE);
    }

    /**
     * 设置操作按钮文字
     *
     *
     * @param resId
     */
    public final void setActionText (int resId) {
        actionText.setText(mContext.getString(resId));
        setViewVisibility(actionText, View.VISIBLE);
    }

    /**
     * 设置文本按钮的响应
     *
     * @param listener
     */
    public final void setActionListener (final ActionListener listener) {
        actionText.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick (View v) {
                listener.onAction();
            }
        });
        // Attaching a listener reveals the button even if no text has been set.
        setViewVisibility(actionText, View.VISIBLE);
    }

    /**
     * 显示
     *
     */
    public final void show () {
        // Only GONE becomes VISIBLE; an INVISIBLE root stays invisible.
        if (rootView.getVisibility() == View.GONE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏
     *
     */
    public final void hide () {
        // Only a VISIBLE root becomes GONE; an INVISIBLE one is left as it is.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示的状态
     *
     * @return
     */
    public final boolean isShowing () {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置组件显示状态
     *
     * @param view
     *
     * @param visibility 显示状态
     */
    private static void setViewVisibility (View view, int visibility) {
        // Null views are skipped.
        if (null != view)
            view.setVisibility(visibility);
    }

    /**
     * 重置为最初的状态
     */
    public final void reset () {
        // The root and every child are hidden, so only views that a later setter fills reappear.
        setViewVisibility(rootView, View.GONE);
        setViewVisibility(tipText, View.GONE);
        setViewVisibility(subTipText, View.GONE);
        setViewVisibility(image, View.GONE);
        setViewVisibility(actionText, View.GONE);
        setViewVisibility(subImage, View.GONE);


        // Values are in dp. setSubImageTopMargin is called twice and the later call wins, leaving
        // 60 dp. The action button's margin is not touched.
        setImageTopMargin(52);
        setSubImageTopMargin(44);
        setTipTopMargin(22);
        setSubTipTopMargin(20);
        setSubImageTopMargin(60);
    }


    private static void setViewTopMargin(View view, int margin) {
        // The cast requires each child to sit directly inside a LinearLayout. The dp value is
        // converted to pixels before it is stored.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = UiUtils.dpToPx(EatApplication.getInstance(), margin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置图片的顶部边距
     * @param margin
     */
    public final void setImageTopMargin(int margin) {
        setViewTopMargin(image, margin);
    }

    public final void setSubImageTopMargin(int margin) {
        setViewTopMargin(subImage, margin);
    }

    /**
     * 设置提示文边距
     * @param margin
     */
    public final void setTipTopMargin(int margin) {
        setViewTopMargin(tipText, margin);
    }

    /**
     * 设置提示文边距
     * @param margin
     */
    public final void setSubTipTopMargin(int margin) {
        setViewTopMargin(subTipText, margin);
    }

    public final void setActionTopMargin(int margin) {
        setViewTopMargin(actionText, margin);
    }

    public final void setBackgroundColor(int color) {
        // color is a color resource id, resolved through the root's resources, not an ARGB value.
        rootView.setBackgroundColor(rootView.getResources().getColor(color));
    }



    /**
     * 根据网络状态和用户操作，显示空白视图
     *
     * @param status 网络状态
     * @param listener 加载更多、刷新的服务调用
     */
    public final void showStatus (Status status, ActionListener listener) {
        // Resetting first stops views from a previous status from lingering. The next two calls
        // give the image 52 dp and the sub-image 44 dp, replacing the 60 dp that reset left.
        reset();
        setImageTopMargin(52);
        setSubImageTopMargin(44);

        // A null status takes the generic-error branch.
        if (status != null && status.isNoNet()) {// 断网情况处理
            setImageRes(R.drawable.empty_nonet);
            setSubImageRes(R.drawable.empty_nonet_sub);
            setActionText(R.string.settings_net);
            // The list is created lazily. Each no-network call registers one more receiver, and
            // every registered receiver runs the listener when the network returns.
            if (receivers == null){
                receivers = new ArrayList<BroadcastReceiver>();
            }
            NetRecoveryReceiver receiver = new NetRecoveryReceiver(this, listener);
            receivers.add(receiver);
            // Registration uses the stored Context, so both unregisterReceivers and the receiver
            // itself unregister through that same Context.
            mContext.registerReceiver(receiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            // In this case the button opens system settings instead of calling listener.
            // FLAG_ACTIVITY_NEW_TASK allows starting the activity from a Context that is not an
            // Activity.
            setActionListener(new ActionListener() {

                @Override
                public void onAction () {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });

            //日志的统计
            String nonNetTipText = null;
            // If getString fails, the error is printed and the log record is created with null
            // text.
            try {
                nonNetTipText = mContext.getString(R.string.nonet_tip);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogRecord logRecord =
                    LogManager.getInstance().createRecord(nonNetTipText, "",
                            0L);
            LogManager.getInstance().writeRecord(logRecord);
        } else {// 其他业务处理
            // Same main image as the no-network case but a different sub-image, and the button
            // calls the caller's listener directly.
            setImageRes(R.drawable.empty_nonet);
            setSubImageRes(R.drawable.empty_net_error_sub);
            setActionText(R.string.refresh_ui);
            setActionListener(listener);
        }
        // The setters above revealed only children; this makes the whole root visible.
        show();
    }

    /**
     * 取消注册
     */
    public final void unregisterReceivers() {
        if (receivers != null && !receivers.isEmpty()) {
            // Walking backward keeps remove(i) from shifting entries not yet visited. Null entries
            // are left in the list.
            for (int i = receivers.size() - 1; i >= 0; i--) {
                BroadcastReceiver receiver = receivers.get(i);
                if (receiver != null) {
                    // Receivers that already unregistered themselves on recovery have also left
                    // this list, so each one is unregistered only once.
                    mContext.unregisterReceiver(receiver);
                    receivers.remove(i);
                }
            }
        }
    }

    /**
     * Callback for the action button, also run by NetRecoveryReceiver when the network comes back.
     */
    public interface ActionListener {
        /**
         * 点击操作按钮的响应
         */
        public void onAction ();
    }
}
