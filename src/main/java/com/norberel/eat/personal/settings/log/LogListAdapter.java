package com.norberel.eat.personal.settings.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberel.eat.R;
import com.norberel.eat.global.gotoo.StartModules;
import com.norberel.eat.widget.web.params.WebViewArgs;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class LogListAdapter extends RecyclerView.Adapter {

    /**
     * One formatter per adapter, in the device's time zone; a file that no longer exists has
     * lastModified 0 and shows the epoch start.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Activity activity;
    List<File> files;
    private int logType;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.layout_log_item, parent, false);
        return new LogViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LogViewHolder logHolder = (LogViewHolder) holder;
        logHolder.nameText.setText(files.get(position).getName());
        Date nowTime = new Date(files.get(position).lastModified());
        logHolder.timeText.setText(dateFormat.format(nowTime));
        // The listener captures the bound position and re-reads the file at click time, so a file
        // deleted since binding is ignored by the existence check.
        logHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                File file = files.get(position);
                if (file == null || !file.exists()) {
                    return;
                }
                String url = "file://" + file.getAbsolutePath();
                WebViewArgs args = new WebViewArgs();
                args.title = "日志";
                args.url = url;
                args.showHeader = true;
                // Started with the no-result request code from StartModules.
                StartModules.startWebView(activity, args,
                        StartModules.REQUESTCODE_NORESULT);
            }
        });
    }

    public LogListAdapter(Activity context, List<File> data, int type) {
        this.activity = context;
        this.files = data;
        this.logType = type;
    }

    @Override
    public final int getItemCount() {
        // A null list shows no rows.
        return files == null ? 0 : files.size();
    }

    /**
     * Caches the two text views per row so binding avoids repeated lookups.
     */
    final class LogViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView timeText;

        public LogViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.log_item_name);
            timeText = view.findViewById(R.id.log_item_time);
        }
    }
}
