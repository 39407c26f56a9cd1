/*
 * Entry screen that hands its launch intent to EntryUtil for routing, then acts as the return
 * point for the screens it opens. Request code 99 marks a finished flow and leads to the main
 * screen. Any other code from a logged-in user is routed again as a push type.
 */
package com.norberel.eat.entry;

import android.app.Activity;
import android.content.Intent;

import com.norberel.base.BaseActivity;
import com.norberel.eat.global.status.ContextHandler;
import com.norberel.eat.personal.domain.User;

public class EntryActivity extends BaseActivity {

    private ContextHandler handler;

    @Override
    protected final void initLayout() {
        final Intent intent = getIntent();

        handler = new ContextHandler(this);
        // Routing runs as a posted task rather than inline, and releaseResources drops it if it is
        // still pending.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (intent != null) {
                    EntryUtil.distributeIntent(EntryActivity.this, intent);
                } else {
                    // Reuses the code-99 path, so a launch without an intent goes to main and
                    // finishes.
                    onActivityResult(99, Activity.RESULT_OK, null);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: a result with request code 2 from a logged-in user routes as type 2, the
        // invoice list, while code 99 or a logged-out user ends on main.
        if (requestCode != 99
                && User.getInstance().isLogin()) {
            EntryUtil.routeByType(this, requestCode);
        } else {
            EntryUtil.goToMain(this);
            finish();
        }
    }

    @Override
    protected final void releaseResources() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
