/*
 * Bottom popup that shows share targets in a grid and passes the tapped one to a ShareListener
 * once the matching client app is found on the device; otherwise it shows a toast. Every close
 * path goes through the overridden dismiss(). That method slides the content down and posts
 * message 1, and after animDuration the handler calls dismissNow(), which really closes the popup
 * and restores the activity window. The constructor calls restoreOpaque and dismissNow() calls
 * makeTranslucent, so the activity is opaque only while the popup is up.
 */
package com.norberel.share;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norberel.common.activity.TranslucentActivityHelper;
import com.norberel.common.util.FileUtils;
import com.norberel.common.util.ToastUtils;
import com.norberel.common.util.UiUtils;

import java.util.List;

public final class SharePopup extends PopupWindow {

    Activity         activity;
    ShareListener    listener;
    List<ShareItem>  targets;
    BaseAdapter      adapter;
    GridView         gridView;
    View             rootView;
    private View     cancelButton;

    /**
     * Milliseconds used both as the slide-out duration and as the delay before dismissNow(), so
     * the popup closes as the animation ends.
     */
    int animDuration = 300;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the popup, so
     * construction must happen on a looper thread, normally the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                SharePopup.this.dismissNow();
            }
        }
    };

    public SharePopup(final Activity activity) {
        super(activity);
        this.activity = activity;
        rootView = LayoutInflater.from(this.activity).inflate(R.layout.view_share_popup, null);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // The height is a fixed 191 dp, converted to pixels for this activity's density.
        setHeight(UiUtils.dpToPx(this.activity, 191.0f));
        setOutsideTouchable(true);
        setContentView(rootView);
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        TranslucentActivityHelper.restoreOpaque(this.activity);
        gridView = rootView.findViewById(R.id.sp_grid);
        cancelButton = rootView.findViewById(R.id.sp_cancel);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks do nothing until targets and listener are both assigned, and position
                // indexes targets directly, so the grid must show that same list in the same
                // order.
                if ( targets != null ) {
                    if ( listener != null ) {
                        ShareItem target = targets.get(position);
                        boolean allow = true;
                        String tips = null;

                        // Types 0/1 go to QQ, 2/3 to WeChat, 4 to Weibo
                        if(target.type == 0 || target.type == 1){
                            // Types outside 0 to 4 skip every install check and keep allow true.
                            // tips is read only when allow is false, which only these branches can
                            // cause.
                            allow = FileUtils.isAppInstalled(activity, "com.tencent.mobileqq");
                            tips = activity.getString(R.string.not_found_qq);
                        }else if(target.type == 2 || target.type == 3){
                            allow = FileUtils.isAppInstalled(activity, "com.tencent.mm");
                            tips = activity.getString(R.string.not_found_wx);
                        }else if(target.type == 4){
                            allow = FileUtils.isAppInstalled(activity, "com.sina.weibo");
                            tips = activity.getString(R.string.not_found_sina);
                        }
                        if (allow) {
                            listener.onShareSelected( target );
                        } else {
                            ToastUtils.showToast(activity , tips);
                        }
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDismissAnimation();
            }
        });
    }

    /**
     * The animation moves rootView down by a full parent height (y from 0 to 1.0 of the parent),
     * for example over 300 ms, and then queues message 1 after the same delay. If the activity is
     * finishing, nothing is started.
     */
    public void startDismissAnimation() {
        if (activity != null && !activity.isFinishing()) {
            TranslateAnimation out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
            out.setDuration(animDuration);
            rootView.startAnimation(out);
            mHandler.sendEmptyMessageDelayed(1, animDuration);
        }
    }

    /**
     * super.dismiss() does the real close, since this class's dismiss() only animates. Clearing
     * all queued messages stops extra dismiss requests made during the animation from running this
     * method again.
     */
    public void dismissNow() {
        if (activity != null && !activity.isFinishing()) {
            super.dismiss();
            setWindowAlpha(1.0f);
            TranslucentActivityHelper.makeTranslucent(activity);
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * PopupWindow calls dismiss() itself for outside touches, so overriding it sends those closes
     * through the animation as well.
     */
    @Override
    public void dismiss() {
        startDismissAnimation();
    }

    /**
     * This sets the alpha of the whole activity window, not of the popup; 1.0 is fully opaque.
     */
    void setWindowAlpha(float alpha) {
        Window mWindow = activity.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.alpha = alpha;
        mWindow.setAttributes(lp);
    }

    public interface ShareListener {
        void onShareSelected(ShareItem target);
    }

    final class ShareAdapter extends BaseAdapter {

        List<ShareItem> items;

        public ShareAdapter(List<ShareItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return ( items == null ) ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if ( convertView == null ) {
                // Inflating with no parent drops the item root's layout params. Recycled cells
                // reuse the ViewHolder kept in the tag, so findViewById is not called again.
                convertView = LayoutInflater.from(activity).inflate(R.layout.view_share_item , null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.si_img);
                holder.title = convertView.findViewById(R.id.si_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            ShareItem item = items.get(position);
            holder.title.setText( item.text );
            holder.icon.setImageResource( item.iconRes );
            return convertView;
        }

    }

    final class ViewHolder {
        ImageView   icon;
        TextView    title;
    }

}
