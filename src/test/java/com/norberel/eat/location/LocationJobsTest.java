package com.norberel.eat.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norberel.eat.R;
import com.norberel.eat.global.event.LoginEvent;
import com.norberel.eat.location.city.SelectCityActivity;
import com.norberel.eat.location.domain.SelectAddrParams;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.edit.EditAddrActivity;
import com.norberel.eat.location.locate.LocationUtils;
import com.norberel.eat.location.manage.ManageAddrActivity;
import com.norberel.eat.location.select.SelectAddrActivity;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.eat.personal.dialog.PrefsUtils;
import com.norberel.eat.personal.domain.User;
import com.norberel.location.LocationManager2;
import com.norberel.stubserver.StubApp;
import com.norberel.stubserver.StubServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

    private Context app;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        User.getInstance().clear();
        server = StubServer.current;
        LocationManager2.getInstance().lastLocation = null;
        LocationManager2.getInstance().cityName = null;
        LocationManager2.getInstance().stop();
    }

    @After
    public void tearDown() {
        for (String k : new String[]{"latitude", "longitude", "province", "city", "district", "cityCode", "address", "pois"}) {
            System.clearProperty("baidu.location." + k);
        }
    }

    private void login() {
        StubServer.Session session = server.newSession();
        String token = server.login(session, "10001");
        PrefsUtils.setSessionId(app, session.id);
        PrefsUtils.putValue(PrefsUtils.getPreferences(app, "app_login"), "token", token);
        User.getInstance().setToken(token);
        EventBus.getDefault().post(new LoginEvent());
    }

    /** The Baidu stand-in's fix (see LocationClient). */
    private static void fix(double lat, double lon, String city, String address, String poi) {
        System.setProperty("baidu.location.latitude", String.valueOf(lat));
        System.setProperty("baidu.location.longitude", String.valueOf(lon));
        System.setProperty("baidu.location.city", city);
        System.setProperty("baidu.location.address", address);
        System.setProperty("baidu.location.pois", poi);
    }

    private SelectAddrActivity selectAddr(Intent intent) {
        return Robolectric.buildActivity(SelectAddrActivity.class, intent).setup().get();
    }

    private JsonArray book() {
        return server.member("10001").getAsJsonArray("addresses");
    }

    @Test
    public void cityPickerReturnsTheTappedCityWithItsCode() {
        LocationManager2.getInstance().cityName = "深圳市";
        Activity picker = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.city_gridv);
        StubApp.await(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("上海市", ((TextView) row.findViewById(R.id.sc_city)).getText().toString());
        row.findViewById(R.id.sc_city).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("上海市", result.getStringExtra("cityName"));
        assertEquals(310100L, result.getLongExtra("cityCode", -1));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void cityPickerReturnsTheLocatedCity() {
        LocationManager2.getInstance().cityName = "深圳市";
        Activity picker = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        TextView located = picker.findViewById(R.id.city_cur);
        assertEquals("深圳市", located.getText().toString());
        located.performClick();
        StubApp.await(picker::isFinishing);
        assertEquals(440300L, shadowOf(picker).getResultIntent().getLongExtra("cityCode", -1));
    }

    @Test
    public void addressBookListsMarksInvalidAndDeletesAfterConfirm() {
        JsonObject far = book().get(0).getAsJsonObject().deepCopy();
        far.addProperty("addrId", 5009);
        far.addProperty("storeId", 0);
        far.addProperty("isDefault", false);
        book().add(far);
        login();
        Intent intent = new Intent(app, ManageAddrActivity.class).putExtra("ManagerEnter", 2).putExtra("selectAddrId", -1L);
        ManageAddrActivity manage = Robolectric.buildActivity(ManageAddrActivity.class, intent).setup().get();
        RecyclerView list = manage.findViewById(R.id.ma_recy);
        StubApp.await(() -> list.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ma_invalid).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ma_invalid).getVisibility());

        list.getChildAt(1).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_rightbtn).performClick();
        StubApp.await(() -> book().size() == 1);
        StubApp.await(() -> list.getChildCount() == 1);
    }

    @Test
    public void addressBookInSelectModeReturnsThePickedAddress() {
        login();
        Intent intent = new Intent(app, ManageAddrActivity.class).putExtra("ManagerEnter", 1).putExtra("selectAddrId", -1L);
        ManageAddrActivity manage = Robolectric.buildActivity(ManageAddrActivity.class, intent).setup().get();
        RecyclerView list = manage.findViewById(R.id.ma_recy);
        StubApp.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent result = shadowOf(manage).getResultIntent();
        assertEquals(5001L, result.getLongExtra("addrId", -1));
        assertEquals("国贸大厦", ((UserAddr) result.getSerializableExtra("userAddr")).getBuilding());
    }

    @Test
    public void addressSelectionChecksThePointsAndThePickSetsTheStore() {
        fix(31.2420, 121.5080, "上海市", "浦东新区陆家嘴环路1000号", "陆家嘴");
        SelectAddrParams params = SelectAddrParams.newInstance();
        params.enterType = 4;
        SelectAddrActivity select = selectAddr(new Intent(app, SelectAddrActivity.class).putExtra("selectParams", params));

        // the located point lies in the Pudong store's area, the nearby places are checked too
        TextView status = select.findViewById(R.id.location_curpos_status);
        StubApp.await(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("当前位置", status.getText().toString());
        assertEquals("陆家嘴", ((TextView) select.findViewById(R.id.location_curpos_result)).getText().toString());
        ListView nearby = select.findViewById(R.id.location_nearby_list);
        StubApp.await(() -> nearby.getAdapter() != null);

        // a keyword search in the city: places inside a delivery area first, the others greyed
        ((EditText) select.findViewById(R.id.search_input)).setText("路");
        ListView results = select.findViewById(R.id.search_result_list);
        StubApp.await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 6);
        View first = results.getAdapter().getView(0, null, results);
        View last = results.getAdapter().getView(5, null, results);
        assertTrue(first.findViewById(R.id.search_item_ll).isEnabled());
        assertFalse(last.findViewById(R.id.search_item_ll).isEnabled());
        assertEquals(7, server.lastRequest("/mapi/store/address/delivery/check").q("pointStr").split("index").length);

        first.findViewById(R.id.search_item_ll).performClick();
        assertEquals(201, StoreSelection.getInstance().storeId);
        assertEquals("路", LocationUtils.loadSearchHistory(select).get(0).getKeyword());
        assertTrue(select.isFinishing());
    }

    @Test
    public void newAddressTakesTheBuildingPickedOnTheMapAndGetsItsStore() {
        login();
        EditAddrActivity edit = Robolectric.buildActivity(EditAddrActivity.class,
                new Intent(app, EditAddrActivity.class).putExtra("EditEnter", 1)).setup().get();
        ((EditText) edit.findViewById(R.id.edit_name)).setText("李四");
        ((EditText) edit.findViewById(R.id.edit_mobile)).setText("13912345678");
        ((EditText) edit.findViewById(R.id.edit_addr)).setText("A座1802");
        edit.findViewById(R.id.addr_tag_home).performClick();

        // the building is picked on the address selection page, which hands it back
        edit.findViewById(R.id.edit_building).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(2, ((SelectAddrParams) pick.getSerializableExtra("selectParams")).enterType);
        fix(31.2420, 121.5080, "上海市", "浦东新区陆家嘴环路1000号", "陆家嘴");
        SelectAddrActivity select = selectAddr(pick);
        View here = select.findViewById(R.id.location_curpos_result);
        StubApp.await(() -> here.isEnabled() && here.getTag() != null);
        here.performClick();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("陆家嘴", ((TextView) edit.findViewById(R.id.edit_building)).getText().toString());

        edit.findViewById(R.id.edit_submit).performClick();
        StubApp.await(edit::isFinishing);
        JsonObject saved = book().get(1).getAsJsonObject();
        assertEquals("李四", saved.get("consigneeName").getAsString());
        assertEquals("家", saved.get("addressLabel").getAsString());
        assertEquals("上海市", saved.get("cityName").getAsString());
        assertEquals(201, saved.get("storeId").getAsLong());
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("editSucc", false));
    }
}
