/*
 * Shows one log's text from the launching Intent's "crashText" extra and offers a header action
 * that hands that text to an e-mail app. The "logType" extra, default 0, only picks the subject
 * line, through LogFiles.isFlagOn. onNewIntent replaces logText in every case but rewrites the
 * view only when the new text is non-empty, and logType keeps the value from the first Intent.
 */
package com.norberel.eat.personal.settings.log;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.log.LogFiles;

public class LogDetailActivity extends BaseActivity {
    /**
     * Read both for the screen and, at click time, for the e-mail body.
     */
    String logText;
    int logType;

    @Override
    protected final void initLayout() {
        setContentView(R.layout.activity_log_detail);
        setTitle(R.string.log_detail_title);
        Intent intent = getIntent();
        logText = intent.getStringExtra("crashText");
        logType = intent.getIntExtra("logType", 0);
        TextView textView = findViewById(R.id.log_detail_txt);
        textView.setText(logText);
        TextView actionTV = findViewById(R.id.header_right_action);
        actionTV.setText(R.string.log_detail_send_email);
        actionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Send the log by e-mail through a chooser
                String subject;
                String[] email = {"clientlog@mail.example"};
                // The same LogFiles.isFlagOn check that LogListFragment uses to choose its list
                // picks the subject here.
                if (LogFiles.isFlagOn(logType)) {
                    subject = "Interface Log";
                } else {
                    subject = "Crash Log";
                }
                // Taken when the button is pressed, so a text replaced by onNewIntent is what gets
                // sent.
                String log = logText;
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, log);
                // Wrapping in a chooser lets the user pick among the apps that accept ACTION_SEND.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.log_detail_select_email)));
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra gives null here, and TextUtils.isEmpty then keeps the shown text.
        logText = intent.getStringExtra("crashText");
        if (!TextUtils.isEmpty(logText)) {
            TextView childText = findViewById(R.id.log_detail_txt);
            childText.setText(logText);
        }
    }

    @Override
    protected final void releaseResources() {

    }
}
