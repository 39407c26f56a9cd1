/*
 * Drives the account screens end to end under Robolectric against the stub server. Each test seeds
 * the stub through server.data or server.array(...), starts a screen, taps its views, and uses
 * StubApp.await to wait for asynchronous requests before checking both the UI and what the stub
 * stored. To follow navigation, a test passes the intent one screen queued into start(...) for the
 * next. started(...) consumes one queued intent per call, so tests drain the queue before a tap
 * whose target they assert. The user and store singletons are reset by AccountTestBase before
 * every test.
 */
package com.norberel.eat.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norberel.common.network.SRetrofit;
import com.norberel.eat.MainActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.global.gotoo.ModuleGotoHelper;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.location.state.LocationStore;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.coupon.CouponActivity;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.dialog.UserInfoHelper;
import com.norberel.eat.personal.domain.User;
import com.norberel.eat.personal.gift.NoviceGiftDialog;
import com.norberel.eat.personal.help.CustomerCenterActivity;
import com.norberel.eat.personal.login.LoginActivity;
import com.norberel.eat.personal.msgbox.MsgBoxActivity;
import com.norberel.eat.personal.settings.SettingsActivity;
import com.norberel.eat.personal.settings.about.AboutUsActivity;
import com.norberel.eat.personal.settings.displayui.DisplayUserInfoActivity;
import com.norberel.eat.personal.settings.fillui.FillUserInfoNewActivity;
import com.norberel.eat.personal.settings.log.LogListActivity;
import com.norberel.eat.store.detail.ProductDetailNewActivity;
import com.norberel.eat.store.productlist.ProductListActivity;
import com.norberel.eat.store.productlist.ProductListFragment;
import com.norberel.eat.widget.dialog.UpgradeDialog;
import com.norberel.eat.widget.web.WebViewActivity;
import com.norberel.stubserver.StubApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The account jobs, each from where the app starts it. */
public class AccountJobsTest extends AccountTestBase {

    @Test
    public void personalTabAsksGuestsToLogInAndShowsTheMembersCardCountsAndCoupons() {
        MainActivity guest = start(MainActivity.class);
        guest.findViewById(R.id.tab_personal).performClick();
        // A guest is recognised by the login frame becoming visible on the personal tab.
        StubApp.await(() -> shown(guest, R.id.user_login_fl));
        // Each started() call takes one queued intent off the list, so looping until null empties
        // it. The assertion after the next tap then reads that tap's intent and not one queued at
        // launch.
        while (started(guest) != null) {
            // what the main screen started before
        }
        // For a guest, the coupon entry leads to LoginActivity; the same tap made later by the
        // member leads to CouponActivity.
        guest.findViewById(R.id.user_coupon).performClick();
        assertEquals(LoginActivity.class.getName(), started(guest));

        login(MOBILE);
        // Adds 100 copies of the first stub order with ids 90000 to 90099, which pushes the count
        // at will_pay_count past 99, so the badge is expected to read "99+".
        for (int i = 0; i < 100; i++) {
            JsonObject order = server.array("orders").get(0).getAsJsonObject().deepCopy();
            order.addProperty("orderId", 90000 + i);
            server.array("orders").add(order);
        }
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_personal).performClick();
        // Waits for the member header and the coupon red dot together, so the card and count
        // checks below run on loaded data.
        StubApp.await(() -> shown(main, R.id.user_member_gt_0_fl) && shown(main, R.id.user_coupon_redot));
        assertTrue(!shown(main, R.id.user_login_fl));
        ImageView card = main.findViewById(R.id.user_mcard_img);
        // Member 10001 is expected at level 2, so the card image must come from mmb_level_2;
        // getCreatedFromResId reports the resource the drawable was built from.
        assertEquals(R.drawable.mmb_level_2, shadowOf(card.getDrawable()).getCreatedFromResId());
        assertEquals(server.member("10001").get("cardNo").getAsString(), text(main, R.id.user_level_gt_0_card_no));
        StubApp.await(() -> shown(main, R.id.will_pay_count));
        assertEquals("99+", text(main, R.id.will_pay_count));
        assertEquals("1", text(main, R.id.will_send_count));
        // The count is the member's six unused coupons followed by a unit suffix, the same six the
        // coupon tab lists.
        assertEquals("6张", text(main, R.id.user_coupon_count));
        main.findViewById(R.id.user_coupon).performClick();
        assertEquals(CouponActivity.class.getName(), started(main));
        main.findViewById(R.id.user_msgbox).performClick();
        assertEquals(MsgBoxActivity.class.getName(), started(main));
    }

    @Test
    public void smsCodeLogsTheMemberIn() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phonenum)).setText(MOBILE);
        // The code button disables itself once the send goes through, which also means the stub
        // has put the code into smsOutbox under the mobile.
        login.findViewById(R.id.login_verifyCode).performClick();
        StubApp.await(() -> !login.findViewById(R.id.login_verifyCode).isEnabled());
        String code = server.data.getAsJsonObject("smsOutbox").get(MOBILE).getAsString();
        ((EditText) login.findViewById(R.id.login_code)).setText(code);
        login.findViewById(R.id.login_submit).performClick();
        // A successful login finishes the screen with RESULT_OK and k_novice_pack set to 1. The
        // token is then held both by the User singleton and in prefs.
        StubApp.await(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(1, shadowOf(login).getResultIntent().getIntExtra("k_novice_pack", -1));
        assertEquals(10001L, (long) UserInfoHelper.readLongValue(User.getInstance().getMemberId()));
        assertEquals(User.getInstance().getToken(), PrefsUtils.getToken(app));
    }

    @Test
    public void settingsOpenTheirScreensAndLogOutAfterTheConfirm() {
        login(MOBILE);
        // Fills the User singleton synchronously from baseinfo, so the profile is present before
        // the settings screen starts.
        User.getInstance().setUserInfo(SRetrofit.get().execute(SRequestFactory.createPersonal().getUserInfo()).data);
        // A selected store and an address are set here, so that logout's reset of the store choice
        // can be observed afterwards.
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
        LocationStore.getInstance().addrId = 5001;
        SettingsActivity settings = start(SettingsActivity.class);

        settings.findViewById(R.id.setting_userinfo).performClick();
        assertEquals(FillUserInfoNewActivity.class.getName(), started(settings));
        settings.findViewById(R.id.setting_about).performClick();
        assertEquals(AboutUsActivity.class.getName(), started(settings));
        settings.findViewById(R.id.setting_app_makert).performClick();
        // The market entry is checked through its data URI rather than a class name.
        assertEquals("market://details?id=com.norberel.eat", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.setting_disk_clear).performClick();
        // Clearing the cache is asynchronous; the size label switching to the cleared text signals
        // that it is done.
        StubApp.await(() -> "已清除".equals(text(settings, R.id.setting_disk_clear_size)));

        settings.findViewById(R.id.setting_logout).performClick();
        // dialog_rightbtn is the confirming button of the logout dialog; only that button logs
        // out.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbtn).performClick();
        StubApp.await(settings::isFinishing);
        assertTrue(!User.getInstance().isLogin());
        assertEquals("", PrefsUtils.getToken(app));
        // Logout keeps the session on the stub but unbinds the member from it, so the same session
        // id goes on being used as a guest.
        assertTrue(server.sessions.containsKey(PrefsUtils.getSessionId(app)));
        assertEquals(null, server.sessions.get(PrefsUtils.getSessionId(app)).memberId);
        assertTrue(!StoreSelection.getInstance().isStoreSelected());
    }

    @Test
    public void upgradeCheckShowsTheDialogAndUpdateDownloadsTheApkThenOffersTheInstall() throws Exception {
        // Raising the stub's versionCode to 2 is what makes the check report a newer build. The
        // dialog then shows the new-version title and a close button.
        server.data.getAsJsonObject("upgrade").addProperty("versionCode", 2);
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.setting_check_upgrade).performClick();
        StubApp.await(() -> dialog(UpgradeDialog.class) != null);
        UpgradeDialog dialog = dialog(UpgradeDialog.class);
        assertEquals("发现新版本", dialog.titleView.getText().toString());
        assertTrue(dialog.closeButton.isShown());

        // The same button starts the download. When the download completes, its text turns to the
        // install label and the button shows again.
        dialog.installButton.performClick();
        StubApp.await(() -> "安装".equals(dialog.installButton.getText().toString()) && dialog.installButton.isShown());
        // The apk is saved as eat-1.1.0.apk under the storage root and must hold all 65536 bytes
        // the stub serves.
        File apk = new File(StoragePaths.getRootDir(), "eat-1.1.0.apk");
        assertEquals(65536, apk.length());
        // The install intent is started from the application context, so it is read from the
        // application's shadow. It carries the package-archive MIME type and a URI whose path is
        // the saved file.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void fiveQuickTapsOnTheVersionOpenTheLogsWhichListTheLogFilesAndOpenOne() throws Exception {
        // Seeds one crash file and one interface log file in the error log directory; only the
        // error_ file is expected on the crash page.
        File dir = StoragePaths.getErrorLogDir();
        Files.write(new File(dir, "error_20240101.txt").toPath(), "crash".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "log_20240102.txt").toPath(), "request".getBytes(StandardCharsets.UTF_8));
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
        MainActivity main = start(MainActivity.class);
        // Opens category 11 through the deep-link helper. The main screen queues the
        // ProductListActivity intent, which is then started with its extras.
        ModuleGotoHelper.open(main, "norberel://categorypage?categoryID:11&categoryName:分类", "", -1);
        ProductListActivity products = start(ProductListActivity.class, shadowOf(main).getNextStartedActivity());
        // The list's RecyclerView sits inside the first fragment's displayFragment, and it gets
        // rows once the product request returns.
        RecyclerView rows = ((ProductListFragment) products.getSupportFragmentManager().getFragments().get(0)).displayFragment.recyclerView;
        StubApp.await(() -> rows.getChildCount() > 0);
        // Tapping the first row's title queues the product detail screen. Starting that screen
        // fires /mapi/product/detail, which the interface log records.
        rows.getChildAt(0).findViewById(R.id.list_title).performClick();
        start(ProductDetailNewActivity.class, shadowOf(products).getNextStartedActivity());
        // Today's interface log is named by StoragePaths.logFileFormat filled with the date as
        // yyyyMMdd. read returns an empty string until the file exists, so the wait simply polls.
        File today = new File(dir, String.format(StoragePaths.logFileFormat, new SimpleDateFormat("yyyyMMdd").format(new Date())));
        StubApp.await(() -> read(today).contains("/mapi/product/detail"));
        // Lets the remaining requests of these screens return before the about screen starts.
        settle();
        AboutUsActivity about = start(AboutUsActivity.class);
        // Two idle seconds pass before the taps, and the taps then come 200 ms apart. Four of them
        // start nothing; the fifth opens the log list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.abt_app_version).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(null, started(about));
        about.findViewById(R.id.abt_app_version).performClick();
        assertEquals(LogListActivity.class.getName(), started(about));

        LogListActivity logs = start(LogListActivity.class);
        RecyclerView crashes = null;
        // Pages are told apart by their logType argument: 0 holds the crash files and 1 the
        // interface logs.
        for (Fragment page : logs.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("logType") == 0) crashes = page.getView().findViewById(R.id.log_list);
        }
        // Exactly one file is listed on the crash page, so neither log_ file is counted there.
        assertEquals(1, crashes.getAdapter().getItemCount());
        // A RecyclerView that is not attached has no laid-out children. Measuring it and laying it
        // out at 1000 by 1000 creates the holder for position 0 that
        // findViewHolderForAdapterPosition returns.
        crashes.measure(0, 0);
        crashes.layout(0, 0, 1000, 1000);
        View row = crashes.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("error_20240101.txt", ((TextView) row.findViewById(R.id.log_item_name)).getText().toString());
        row.performClick();
        Intent open = shadowOf(logs).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("file://" + new File(dir, "error_20240101.txt").getAbsolutePath(), open.getStringExtra("mUrl"));

        // the interface logs, newest first: the newest record is the product detail's
        RecyclerView requests = null;
        for (Fragment page : logs.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("logType") == 1) requests = page.getView().findViewById(R.id.log_list);
        }
        requests.measure(0, 0);
        requests.layout(0, 0, 1000, 1000);
        requests.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The URL from the tapped row is turned back into a file path and read in full.
        String log = read(new File(Uri.parse(shadowOf(logs).getNextStartedActivity().getStringExtra("mUrl")).getPath()));
        // Each record begins with the page marker, so the text from its last occurrence is the
        // newest record. That record must name the product detail page, show a path ending in list
        // then detail, and report a network status of 200.
        String newest = log.substring(log.lastIndexOf("发生页面："));
        assertTrue(newest, newest.startsWith("发生页面：商品详情\n"));
        assertTrue(newest, newest.matches("(?s).*\n访问路径：[^\n]*商品列表-商品详情\n.*"));
        assertTrue(newest, newest.contains("\n接口网络状态：200\n"));
    }

    /**
     * Reads the whole file as UTF-8 and answers an empty string on any failure, including a file
     * that does not exist yet, so callers can poll with it.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void familyDayIsConfirmedSavedAndShownAsTheServerHasIt() {
        login(MOBILE);
        FillUserInfoNewActivity fill = start(FillUserInfoNewActivity.class,
                new Intent(app, FillUserInfoNewActivity.class).putExtra("enter_type", 2));
        ((RadioButton) fill.findViewById(R.id.fu_day_family)).setChecked(true);
        // Saving with the family-day type checked does not submit yet; it opens a confirm dialog
        // that repeats the date and the chosen type.
        fill.findViewById(R.id.fu_save_ok).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("日期：5月20日", ((TextView) confirm.findViewById(R.id.fu_check_day)).getText().toString());
        assertEquals("类型：家庭日", ((TextView) confirm.findViewById(R.id.fu_check_day_type)).getText().toString());
        // Only the confirm's submit sends the profile. The stub stores the type under the member's
        // accountProfiles entry, and the form finishes after queuing DisplayUserInfoActivity.
        confirm.findViewById(R.id.fu_check_submit).performClick();
        StubApp.await(fill::isFinishing);
        assertEquals("家庭日", server.data.getAsJsonObject("accountProfiles").getAsJsonObject("10001").get("familyDayType").getAsString());

        DisplayUserInfoActivity display = start(DisplayUserInfoActivity.class,
                shadowOf(fill).getNextStartedActivity());
        // The display shows the stored type, then the date with a zero-padded month and day.
        StubApp.await(() -> text(display, R.id.ui_fd).equals("家庭日    05月20日"));
    }

    @Test
    public void customerServiceListsTheStoresWithAPhoneAndCallsThePickedOne() {
        // Adds two stores: a copy with storeId 99 and an empty telephone, and a copy with storeId
        // 100 that opens at 09:00.
        JsonObject noPhone = server.array("stores").get(0).getAsJsonObject().deepCopy();
        noPhone.addProperty("storeId", 99);
        noPhone.addProperty("telephone", "");
        JsonObject first = server.array("stores").get(1).getAsJsonObject().deepCopy();
        first.addProperty("storeId", 100);
        first.addProperty("openTime", "09:00");
        server.array("stores").add(noPhone);
        server.array("stores").add(first);
        CustomerCenterActivity help = start(CustomerCenterActivity.class);
        StubApp.await(() -> shown(help, R.id.help_layout));
        // With the added stores, the service time shown starts at 09:00.
        assertEquals("服务时间：09:00-22:00", text(help, R.id.help_time));

        // The call button opens a popup of stores, which is found through the application's latest
        // popup window.
        help.findViewById(R.id.help_call).performClick();
        ListView stores = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.help_select_list);
        // The picker holds five stores and position 0 is the copy with storeId 100. Picking it
        // therefore places an ACTION_CALL to that copy's telephone.
        assertEquals(5, stores.getAdapter().getCount());
        stores.performItemClick(null, 0, 0);
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + first.get("telephone").getAsString(), call.getDataString());
    }

    @Test
    public void guestWithAStoreIsOfferedTheNoviceGiftWhoseGetOpensLogin() {
        // A guest with a selected store is the case that gets the novice gift offer.
        StoreSelection.getInstance().storeId = 101;
        StoreSelection.getInstance().storeSelected = true;
        MainActivity main = start(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("key_upgrade_info", (Serializable) null));
        StubApp.await(() -> dialog(NoviceGiftDialog.class) != null);
        // The gift offer is looked up by an availableCount request with activitySubType 1.
        assertEquals("1", server.lastRequest("/mapi/activity/availableCount").q("activitySubType"));
        NoviceGiftDialog gift = dialog(NoviceGiftDialog.class);
        // The get button is hidden when the dialog opens and only shows after 2.5 s of main-looper
        // time.
        assertTrue(!gift.newGetView.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(gift.newGetView.isShown());
        while (started(main) != null) {
            // what the main screen started before
        }
        // For a guest, tapping get closes the dialog and opens LoginActivity.
        gift.newGetView.performClick();
        assertTrue(!gift.isShowing());
        assertEquals(LoginActivity.class.getName(), started(main));
    }
}
