/*
 * Binds message entries to list rows. Each row shows an optional date header, a shortened subtitle
 * and content, a detail marker when a url exists, and an unread dot. The list it reads belongs to
 * MsgBoxActivity, which may replace the msgList field and calls notifyDataSetChanged after
 * changes. A tap reports unread items through MsgReadListener, then opens the entry's url via
 * ModuleGotoHelper and logs a ClickMessageCard analytics event with the subtitle.
 */
package com.norberel.eat.personal.msgbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.common.analytics.Analytics;
import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.ModuleGotoHelper;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.personal.domain.OutMsgList.MsgInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @description: 消息盒子列表适配器
 **/
public final class MsgBoxAdapter extends RecyclerView.Adapter {
    /**
     * Package-visible so the activity can swap in its list once that list exists; getItemCount
     * treats null as empty.
     */
    List<MsgInfo> msgList;
    Activity activity;
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    MsgReadListener readListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_msgbox_list_item, parent, false);
        return new MsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MsgViewHolder viewHolder = (MsgViewHolder) holder;
        final MsgInfo info = msgList.get(position);
        if (info != null) {
            String minuteTimeStr = "";
            if (!TextUtils.isEmpty(info.getTime())) {
                // The time string is parsed as epoch milliseconds; an empty string leaves the
                // header text empty.
                long timeValue = Long.valueOf(info.getTime());
                Date time = new Date(timeValue);
                minuteTimeStr = dateFormat.format(time);
            }
            // 与上一条同一天时不重复显示日期
            if (position != 0) {
                // Compares this entry with the previous entry's formatted day; if the previous
                // entry is null or has no time, the header is shown.
                MsgInfo lastInfo = msgList.get(position - 1);
                if (lastInfo != null && !TextUtils.isEmpty(lastInfo.getTime())) {
                    long time = Long.valueOf(lastInfo.getTime());
                    Date timeDate = new Date(time);
                    String lastDayTime = dateFormat.format(timeDate);
                    if (minuteTimeStr.equals(lastDayTime)) {
                        viewHolder.timeView.setVisibility(View.GONE);
                    } else {
                        viewHolder.timeView.setVisibility(View.VISIBLE);
                        viewHolder.timeView.setText(minuteTimeStr);
                    }
                } else {
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    viewHolder.timeView.setText(minuteTimeStr);
                }
            } else {
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.timeView.setText(minuteTimeStr);
            }
            if (TextUtils.isEmpty(info.getSubtitle())) {
                viewHolder.titleView.setVisibility(View.GONE);
            } else {
                String title = info.getSubtitle();
                // Subtitles over 20 characters keep the first 19 plus an ellipsis, so 25
                // characters become 19 plus "..."; a subtitle of exactly 20 is shown whole.
                if (title.length() > 20) {
                    viewHolder.titleView.setText(info.getSubtitle().substring(0, 19) + "...");
                } else {
                    viewHolder.titleView.setText(info.getSubtitle());
                }
                viewHolder.titleView.setVisibility(View.VISIBLE);
            }
            // Content follows the same rule at 80: longer text keeps the first 79 characters plus
            // an ellipsis.
            if (!TextUtils.isEmpty(info.getContent()) && info.getContent().length() > 80) {
                viewHolder.descView.setText(info.getContent().substring(0, 79) + "...");
            } else {
                viewHolder.descView.setText(info.getContent());
            }

            // The detail marker appears only when the entry has a url to open.
            if (TextUtils.isEmpty(info.getUrl())) {
                viewHolder.detailView.setVisibility(View.GONE);
            } else {
                viewHolder.detailView.setVisibility(View.VISIBLE);
            }
            if (info.isUnread()) {
                viewHolder.unreadView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.unreadView.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A read request goes out only for unread entries, but the navigation and
                    // analytics below run on every tap; the position sent is the one captured at
                    // bind time.
                    if (readListener != null && info.isUnread()) {
                        readListener.onRead(position, info.getId());
                    }
                    ModuleGotoHelper.open(activity, info.getUrl(), null, StartModules.REQUESTCODE_NORESULT);
                    Analytics.onEventWithKeyValue(activity, "ClickMessageCard", null, "Title", info.getSubtitle());
                }
            });
        }
    }

    public MsgBoxAdapter(Activity activity, List<MsgInfo> msgList, MsgReadListener readListener) {
        this.activity = activity;
        this.msgList = msgList;
        this.readListener = readListener;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until the activity supplies a list.
        return msgList == null ? 0 : msgList.size();
    }

    /**
     * Looks up the row's views once so later binds reuse them.
     */
    final class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView timeView, titleView, descView;
        View unreadView;
        View detailView;

        public MsgViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.mb_time);
            titleView = (TextView) itemView.findViewById(R.id.mb_title);
            descView = (TextView) itemView.findViewById(R.id.mb_desc);
            detailView = itemView.findViewById(R.id.mb_detail);
            unreadView = itemView.findViewById(R.id.mb_unread);
        }
    }

    /**
     * Implemented by MsgBoxActivity to forward the tapped row's position and message id to the
     * presenter.
     */
    public interface MsgReadListener {
        void onRead(int position, long id);
    }
}
