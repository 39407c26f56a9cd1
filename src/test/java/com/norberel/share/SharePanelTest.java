/*
 * Tests SharePanel against Robolectric's package manager. Each test either clicks the panel's grid
 * at a position (0 and 1 are the WeChat targets, 2 is QQ) or calls the panel listener directly for
 * Weibo, type 4. It then checks the started intent or the latest toast. installQq registers a
 * package under QQ's name so the panel finds QQ; WeChat is never installed, so its targets only
 * show a tip. Each test sets panel.content before the click.
 */
package com.norberel.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.List;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.share.WbShareTransActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the share panel hands to QQ, the target it shows third (after WeChat and WeChat moments). */
@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {

    /**
     * Also serves as the loop bound for the WeChat positions 0 and 1.
     */
    private static final int QQ_POSITION = 2;

    private Activity activity;
    private SharePanel panel;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        panel = new SharePanel(activity);
    }

    private void installQq() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Makes the package visible to lookups through this activity's package manager for the
        // rest of the test.
        shadowOf(activity.getPackageManager()).installPackage(qq);
    }

    private Intent shareToQq(ShareContent content) {
        // The click reads this content, so it must be set first.
        panel.content = content;
        // Fires the grid's item click with a null view, position 2, and id 0.
        panel.panel.gridView.performItemClick(null, QQ_POSITION, 0);
        // Returns null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void qqGetsTheWebpage() {
        installQq();
        ShareContent content = new ShareContent();
        content.title = "草莓蛋糕";
        content.desc = "新鲜现做";
        content.actionUrl = "https://eat.example/p/7";
        content.imgUrl = "https://img.example/7.jpg";

        Intent sent = shareToQq(content);

        assertEquals("com.tencent.mobileqq", sent.getPackage());
        // A type 1 request maps the content's title, desc, actionUrl and imgUrl to title, summary,
        // targetUrl and imageUrl.
        assertEquals(1, sent.getIntExtra("req_type", 0));
        assertEquals("草莓蛋糕", sent.getStringExtra("title"));
        assertEquals("新鲜现做", sent.getStringExtra("summary"));
        assertEquals("https://eat.example/p/7", sent.getStringExtra("targetUrl"));
        assertEquals("https://img.example/7.jpg", sent.getStringExtra("imageUrl"));
    }

    @Test
    public void qqGetsTheLocalImageOfAnImageShare() {
        installQq();
        ShareContent content = new ShareContent();
        // Share type 3 with a local path switches QQ to type 5, sending the path as imageLocalUrl.
        content.shareType = 3;
        content.imgUrl = "/sdcard/eat/share.jpg";

        Intent sent = shareToQq(content);

        assertEquals(5, sent.getIntExtra("req_type", 0));
        assertEquals("/sdcard/eat/share.jpg", sent.getStringExtra("imageLocalUrl"));
    }

    @Test
    public void withoutTheWeiboClientAWeiboShareGoesToTheWebPage() {
        ShareContent content = new ShareContent();
        content.title = "草莓蛋糕";
        content.desc = "新鲜现做";
        content.actionUrl = "https://eat.example/p/7";
        panel.content = content;
        ShareItem weibo = new ShareItem();
        weibo.type = 4;

        // Weibo is reached through the panel listener with a ShareItem of type 4, not through a
        // grid position.
        panel.panelListener.onShareSelected(weibo);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        // With no Weibo client installed, the share opens the SDK's trans activity with the web
        // activity as its target; the web page object carries actionUrl, and desc as its default
        // text.
        assertEquals(WbShareTransActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("com.sina.weibo.sdk.web.WeiboSdkWebActivity", sent.getStringExtra("gotoActivity"));
        assertEquals("微博分享", sent.getStringExtra("title"));
        WebpageObject page = (WebpageObject) sent.getSerializableExtra("_weibo_message_media");
        assertEquals("https://eat.example/p/7", page.actionUrl);
        assertEquals("新鲜现做", page.defaultText);
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The last broadcast sent must be the Weibo register action.
        assertEquals("com.sina.weibo.sdk.Intent.ACTION_WEIBO_REGISTER", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void withoutWeChatBothWeChatTargetsOnlyShowATip() {
        ShareContent content = new ShareContent();
        content.title = "草莓蛋糕";
        panel.content = content;
        // Both WeChat positions must start nothing and show the WeChat tip.
        for (int position = 0; position < QQ_POSITION; position++) {
            panel.panel.gridView.performItemClick(null, position, 0);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(activity.getString(R.string.not_found_wx), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void withoutQqOnlyATipShows() {
        ShareContent content = new ShareContent();
        content.title = "草莓蛋糕";

        // Without QQ installed, the click starts nothing, so shareToQq returns null.
        assertNull(shareToQq(content));
        assertEquals(activity.getString(R.string.not_found_qq), ShadowToast.getTextOfLatestToast());
    }
}
