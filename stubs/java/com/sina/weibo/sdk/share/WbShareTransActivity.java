package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Weibo SDK's share activity, which hands a share to the Weibo client or its web
 * page. This host has neither: it closes, as a share that the user cancelled.
 */
public class WbShareTransActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no setResult, a caller started for result gets RESULT_CANCELED.
        finish();
    }
}
