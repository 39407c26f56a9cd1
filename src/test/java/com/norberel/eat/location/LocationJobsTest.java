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
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norberel.eat.R;
import com.norberel.eat.global.event.LoginEvent;
import com.norberel.eat.location.city.SelectCityActivity;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.edit.EditAddrActivity;
import com.norberel.eat.location.manage.ManageAddrActivity;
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
}
