/*
 * Checks the rules underneath the account flows rather than whole journeys. These are input
 * validation before any request, how the session id and token travel with requests and are
 * dropped, resuming an apk download, coupon ordering, and the content of the member QR code. Tests
 * read what the stub recorded through server.lastRequest and what the app logged through
 * ShadowLog. They share AccountTestBase's reset, login helper and started-intent queue.
 */
package com.norberel.eat.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.util.Md5Utils;
import com.norberel.eat.R;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.home.domain.OutUpgradeInfo;
import com.norberel.eat.personal.coupon.CouponActivity;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.dialog.UpgradeHelper;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.login.LoginActivity;
import com.norberel.eat.personal.member.qr.MemberQrActivity;
import com.norberel.eat.personal.settings.SettingsActivity;
import com.norberel.eat.widget.dialog.UpgradeDialog;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the account jobs rest on. */
public class AccountRulesTest extends AccountTestBase {

    @Test
    public void mobileAndCodeAreCheckedBeforeAnyRequestAndAWrongCodeIsRefused() {
        LoginActivity login = start(LoginActivity.class);
        EditText phone = login.findViewById(R.id.login_phonenum);
        // With an empty mobile, the code button only toasts and sends nothing.
        login.findViewById(R.id.login_verifyCode).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // 12800000001 has eleven digits yet is refused, so the check is on the number's form and
        // not just its length. The ten-digit number is refused on submit as well.
        phone.setText("12800000001");
        login.findViewById(R.id.login_verifyCode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("1380000000");
        login.findViewById(R.id.login_submit).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A valid mobile with an empty code fails on the code. settle then gives any request time
        // to arrive, and neither verifyCode nor login may have reached the stub.
        phone.setText(MOBILE);
        login.findViewById(R.id.login_submit).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(server.lastRequest("/mapi/member/verifyCode"));
        assertNull(server.lastRequest("/mapi/member/login"));

        login.findViewById(R.id.login_verifyCode).performClick();
        StubApp.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code typed next is sure to differ from the one sent: 111111 when the sent code is
        // 000000, otherwise 000000.
        String code = server.data.getAsJsonObject("smsOutbox").get(MOBILE).getAsString();
        ((EditText) login.findViewById(R.id.login_code)).setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login_submit).performClick();
        StubApp.await(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the member logged out and the screen open for another try.
        assertTrue(!User.getInstance().isLogin() && !login.isFinishing());
    }

    @Test
    public void loginSendsTheCodesSessionAndKeepsTheTokenWhichLogoutAndAnExpiryDrop() {
        // The stub treats 13900000002 as the new member 10002.
        login("13900000002");
        StubServer.Req sent = server.lastRequest("/mapi/member/login");
        // the code's session (handed out with the code) is the one the member is now bound to
        assertEquals(PrefsUtils.getSessionId(app), sent.q("sessionId"));
        assertEquals("10002", server.sessions.get(sent.q("sessionId")).memberId);
        assertTrue(User.getInstance().isNewMember());
        String token = PrefsUtils.getToken(app);
        // the token goes with every request from now on
        SRetrofit.get().execute(SRequestFactory.createPersonal().getUserInfo());
        // baseinfo serves only to observe the token parameter that the request carried.
        assertEquals(token, server.lastRequest("/mapi/member/baseinfo").q("token"));

        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.setting_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbtn).performClick();
        StubApp.await(() -> !User.getInstance().isLogin());
        // After logout, requests carry no token and use a fresh session id, which is also the one
        // now stored in prefs.
        SRetrofit.get().execute(SRequestFactory.createPersonal().getCustomerService());
        StubServer.Req after = server.lastRequest("/mapi/store/customerService");
        assertNull(after.q("token"));
        assertNotEquals(sent.q("sessionId"), after.q("sessionId"));
        assertEquals(PrefsUtils.getSessionId(app), after.q("sessionId"));

        // a token the server no longer knows logs the member out
        login(MOBILE);
        // Clearing the stub's tokens makes the stored token unknown. The coupon screen's request
        // is then refused, which logs the member out, shows the toast and empties the stored
        // token.
        server.tokens.clear();
        start(CouponActivity.class);
        StubApp.await(() -> !User.getInstance().isLogin());
        assertEquals("登录状态已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsUtils.getToken(app));
    }

    @Test
    public void downloadResumesAPartlyWrittenApkWithARange() throws Exception {
        server.data.getAsJsonObject("upgrade").addProperty("versionCode", 2);
        // Fetches the upgrade info directly, so the dialog can be shown without going through the
        // check screen.
        OutUpgradeInfo upgrade = SRetrofit.get().execute(SRequestFactory.createGlobal().getUpgradeVersion()).data;
        byte[] whole = new byte[65536];
        // The expected apk is 65536 bytes of a fixed pattern. Only its first 1000 bytes are
        // written beforehand, as an interrupted download would leave them.
        for (int i = 0; i < whole.length; i++) whole[i] = (byte) (i * 31 + 7);
        File apk = new File(StoragePaths.getRootDir(), "eat-1.1.0.apk");
        Files.write(apk.toPath(), Arrays.copyOf(whole, 1000));

        SettingsActivity settings = start(SettingsActivity.class);
        UpgradeHelper.showUpgradeDialog(settings, upgrade, null, null);
        UpgradeDialog dialog = dialog(UpgradeDialog.class);
        dialog.installButton.performClick();
        StubApp.await(() -> dialog.installButton.isShown());
        // The resumed request must ask for the range starting at byte 1000, and the rest is
        // appended so the file equals the whole pattern.
        assertEquals("bytes=1000-65536", server.lastRequest("/download/eat-1.1.0.apk").headers.get("range"));
        assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void couponsThatMatchComeFirstAndTheOthersFollowOneHeaderAfterAReload() {
        login(MOBILE);
        CouponActivity coupons = start(CouponActivity.class);
        // Visiting the used tab and coming back to unused is what makes the unused list reload,
        // seen as exactly one more personalCoupon request.
        StubApp.await(() -> MemberJobsTest.couponList(coupons, 1).getAdapter() != null);
        coupons.findViewById(R.id.coupon_used_ll).performClick();
        StubApp.await(() -> MemberJobsTest.couponList(coupons, 2).getAdapter() != null);
        int loads = MemberJobsTest.requests(server, "/mapi/coupon/personalCoupon");
        coupons.findViewById(R.id.coupon_unuse_ll).performClick();
        StubApp.await(() -> MemberJobsTest.requests(server, "/mapi/coupon/personalCoupon") == loads + 1);
        settle();
        // without a store every coupon but the store-bound one matches
        RecyclerView.Adapter list = MemberJobsTest.couponList(coupons, 1).getAdapter();
        assertEquals(7, list.getItemCount());
        for (int i = 0; i < 7; i++) {
            // Positions 0 to 4 are matching coupons of type 1, position 5 is the header of type 2,
            // and position 6 is the non-matching coupon of type 3.
            assertEquals(i < 5 ? 1 : i == 5 ? 2 : 3, list.getItemViewType(i));
        }
    }

    @Test
    public void qrCodeCarriesTheEncryptedSignedMemberIdAndServerTime() throws Exception {
        login(MOBILE);
        MemberQrActivity qr = start(MemberQrActivity.class);
        // The refresh tap fetches the server time. The wait then advances the main looper 20 ms
        // per poll until two codes have been logged.
        qr.findViewById(R.id.mq_refresh).performClick();
        StubApp.await(() -> server.lastRequest("/mapi/currentTime") != null);
        ImageView image = qr.findViewById(R.id.mq_img);
        // the first code is drawn with the phone's time, the refreshed one with the server's
        StubApp.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return logged("sourceData").size() == 2;
        });
        // The second code's source is three comma-separated parts: the memberId, the time, and
        // md5Sixteen of memberId plus time plus the salt string. The time must lie within a minute
        // of now.
        String[] source = logged("sourceData").get(1).split(",");
        assertEquals("10001", source[0]);
        assertEquals(Md5Utils.md5Sixteen("10001" + source[1] + "YOUR_QR_SIGN_SALT"), source[2]);
        assertTrue(Math.abs(Long.parseLong(source[1]) - System.currentTimeMillis()) < 60000);

        // The image is decoded back with ZXing, where PURE_BARCODE tells the reader the bitmap
        // holds only the code. The decoded text must equal the second logged encrypted string.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // the RSA-encrypted source, one block of the app's 512-bit key
        assertEquals(logged("qrCodeStr After").get(1), payload);
        assertEquals(64, Base64.decode(payload).length);
    }

    /** What the QR code's making logged under the name, one entry per code. */
    private static List<String> logged(String name) {
        List<String> found = new ArrayList<>();
        // Keeps the com.norberel.log lines carrying the MemberQrUtil genQrCode prefix for the
        // name, takes the text after the first "= " of each, and returns them in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("com.norberel.log")) {
            if (item.msg.contains("[MemberQrUtil]  genQrCode  " + name + " = ")) found.add(item.msg.substring(item.msg.indexOf("= ") + 2));
        }
        return found;
    }
}
