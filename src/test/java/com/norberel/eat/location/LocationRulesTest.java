/*
 * Tests, through the activities themselves, the rules behind picking a store and an address: the
 * store found for a location fix, the fallback to saved addresses, the delivery-area check,
 * address validation, the address book's limits and the lookup between city names and codes. Each
 * test first shapes the stub world through the base class, by setting a fix with fix, editing the
 * member's stubbed address book with book and logging in with login. Only then does it start the
 * screen under test, because the screens read that state while they start. Results are read back
 * from StoreSelection, LocationStore, started-activity intents, dialogs, toasts and the stub
 * server's recorded requests.
 */
package com.norberel.eat.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norberel.eat.EatApplication;
import com.norberel.eat.MainActivity;
import com.norberel.eat.R;
import com.norberel.eat.location.addrselect.AddrSelectDialog;
import com.norberel.eat.location.city.SelectCityActivity;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.domain.SearchHistory;
import com.norberel.eat.location.domain.SelectAddrParams;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.edit.EditAddrActivity;
import com.norberel.eat.location.locate.LocationUtils;
import com.norberel.eat.location.manage.ManageAddrActivity;
import com.norberel.eat.location.select.SelectAddrActivity;
import com.norberel.eat.location.select.search.CityPopup;
import com.norberel.eat.location.state.LocationStore;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.location.LocationClientHelper;
import com.norberel.stubserver.StubApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules the location jobs rest on: the delivery-area check, address validation, the city lookup. */
public class LocationRulesTest extends LocationTestBase {

    /**
     * Starts the main screen through the base class, which runs the store lookup that several
     * tests observe.
     */
    private MainActivity startMain() {
        return start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /**
     * The selection page's parameters always travel in the selectParams extra.
     */
    private static SelectAddrParams selectParams(Intent intent) {
        return (SelectAddrParams) intent.getSerializableExtra("selectParams");
    }

    private EditAddrActivity editSaved() {
        // Opens the editor on the first saved address, deserialized from the stub book, with
        // EditEnter 2. The new-address test uses 1.
        UserAddr saved = new Gson().fromJson(book().get(0), UserAddr.class);
        return start(EditAddrActivity.class, new Intent(app, EditAddrActivity.class)
                .putExtra("EditEnter", 2).putExtra("userAddr", saved));
    }

    // the store for a fix on start

    @Test
    public void savedAddressNearTheFixComesWithItsStore() {
        // Logs in before fixing, so the saved addresses are known when the fix is matched; here
        // address 5001 lies near the fix.
        login();
        fix(39.9092, 116.4590, "北京市", "朝阳区建国门外大街1号", "国贸大厦");
        startMain();
        StubApp.await(() -> StoreSelection.getInstance().isStoreSelected());
        assertEquals(101, StoreSelection.getInstance().storeId);
        assertEquals(5001, LocationStore.getInstance().addrId);
        assertEquals("国贸大厦", StoreSelection.getInstance().block);
        // The city id 110100 comes with the store, not from the fix, which names only the city's
        // name.
        assertEquals(110100, StoreSelection.getInstance().getCityId());
    }

    @Test
    public void cityWithoutStoresOpensTheStoreListOfThatCityAndKeepsItForALaterFix() {
        fix(22.5431, 114.0579, "深圳市", "福田区深南大道", "市民中心");
        MainActivity main = startMain();
        // peek leaves the intent in place; the get call that follows consumes it.
        StubApp.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        SelectAddrParams stores = selectParams(shadowOf(main).getNextStartedActivity());
        assertEquals(3, stores.enterType);
        assertEquals("深圳市", stores.city);
        assertEquals(440300, stores.cityCode);

        // a fix on the selection page that names no city; back on the main screen the store is
        // looked up again and the city known before is still offered
        System.clearProperty("baidu.location.city");
        SelectAddrParams select = SelectAddrParams.newInstance();
        select.enterType = 4;
        SelectAddrActivity page = start(SelectAddrActivity.class, new Intent(app, SelectAddrActivity.class).putExtra("selectParams", select));
        // The result view gets its tag once the page's own fix has completed, so the wait ensures
        // the cityless fix has finished before main resumes.
        StubApp.await(() -> page.findViewById(R.id.location_curpos_result).getTag() != null);
        // Pausing and resuming main triggers the store lookup again; the assertion shows that the
        // Shenzhen code 440300 known before is still sent.
        controller(main).pause().resume();
        StubApp.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(440300, selectParams(shadowOf(main).getNextStartedActivity()).cityCode);
    }

    @Test
    public void fixOutsideEveryAreaOfItsCityOpensAddressSelection() {
        fix(31.1990, 121.4440, "上海市", "徐汇区虹桥路1号", "徐家汇");
        MainActivity main = startMain();
        StubApp.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(4, selectParams(shadowOf(main).getNextStartedActivity()).enterType);
        assertFalse(StoreSelection.getInstance().isStoreSelected());
    }

    // no fix: the member's saved addresses

    @Test
    public void oneSavedAddressIsTakenWithoutAsking() {
        login();
        startMain();
        StubApp.await(() -> StoreSelection.getInstance().isStoreSelected());
        assertEquals(101, StoreSelection.getInstance().storeId);
        assertEquals("国贸大厦", StoreSelection.getInstance().address);
    }

    @Test
    public void severalSavedAddressesAreOfferedInThePicker() {
        // Copies the one saved address and changes its id, building and store, so the picker has
        // two entries that differ.
        JsonObject pudong = book().get(0).getAsJsonObject().deepCopy();
        pudong.addProperty("addrId", 5008);
        pudong.addProperty("building", "陆家嘴");
        pudong.addProperty("storeId", 201);
        book().add(pudong);
        login();
        startMain();
        StubApp.await(() -> ShadowDialog.getLatestDialog() instanceof AddrSelectDialog && ShadowDialog.getLatestDialog().isShowing());
        AddrSelectDialog picker = (AddrSelectDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, picker.listView.getAdapter().getCount());

        // Position 1 is the added copy; picking it sets store 201 and closes the picker.
        picker.listView.performItemClick(picker.listView, 1, 0);
        assertEquals(201, StoreSelection.getInstance().storeId);
        assertFalse(picker.isShowing());
    }

    @Test
    public void noSavedAddressShowsTheFailedBar() {
        // Empties the book before logging in, so neither a fix nor a saved address can give a
        // store.
        book().remove(0);
        login();
        MainActivity main = startMain();
        // The failed bar counts as shown only when the parent of the select button is visible.
        StubApp.await(() -> ((View) main.findViewById(R.id.loc_select).getParent()).isShown());
        assertFalse(StoreSelection.getInstance().isStoreSelected());
    }

    // the delivery-area check on the selection page

    @Test
    public void positionOutsideEveryAreaIsShownOverRangeAndCannotBePicked() {
        fix(31.1990, 121.4440, "上海市", "徐汇区虹桥路1号", "徐家汇");
        SelectAddrParams params = SelectAddrParams.newInstance();
        params.enterType = 4;
        SelectAddrActivity select = start(SelectAddrActivity.class, new Intent(app, SelectAddrActivity.class).putExtra("selectParams", params));
        TextView status = select.findViewById(R.id.location_curpos_status);
        StubApp.await(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("超出配送范围", status.getText().toString());
        // Besides the status text, the result view is disabled, so tapping it cannot pick the
        // position.
        assertFalse(select.findViewById(R.id.location_curpos_result).isEnabled());
    }

    @Test
    public void addressOfTheLastOrderIsOfferedWithItsStore() {
        login();
        SelectAddrParams params = SelectAddrParams.newInstance();
        params.enterType = 4;
        SelectAddrActivity select = start(SelectAddrActivity.class, new Intent(app, SelectAddrActivity.class).putExtra("selectParams", params));
        TextView last = select.findViewById(R.id.location_lasted_recv_content);
        // Waits until the last received address has loaded; a click made earlier would have
        // nothing to pick.
        StubApp.await(() -> "国贸大厦".equals(last.getText().toString()));
        last.performClick();
        assertEquals(101, StoreSelection.getInstance().storeId);
        assertEquals(5001, LocationStore.getInstance().addrId);
        assertEquals("国贸大厦", StoreSelection.getInstance().block);
        // One click fills block and address with the same building, together with store 101 and
        // address 5001.
        assertEquals("国贸大厦", StoreSelection.getInstance().address);
    }

    @Test
    public void storeListShowsTheStoresOfTheChosenCityNearestFirst() {
        fix(22.5431, 114.0579, "深圳市", "福田区深南大道", "市民中心");
        MainActivity main = startMain();
        StubApp.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        SelectAddrActivity select = start(SelectAddrActivity.class, shadowOf(main).getNextStartedActivity());
        ListView stores = select.findViewById(R.id.search_store_list);
        StubApp.await(() -> stores.getAdapter() != null);
        // The list starts empty, because the Shenzhen fix lies in a city without stores.
        assertEquals(0, stores.getAdapter().getCount());

        // another city from the city picker
        select.findViewById(R.id.search_city).performClick();
        Intent pickCity = shadowOf(select).getNextStartedActivity();
        assertEquals(SelectCityActivity.class.getName(), pickCity.getComponent().getClassName());
        // Feeds the city picker's answer back as an activity result; the code is passed as a long
        // under cityCode.
        shadowOf(select).receiveResult(pickCity, Activity.RESULT_OK,
                new Intent().putExtra("cityName", "北京市").putExtra("cityCode", 110100L));
        StubApp.await(() -> stores.getAdapter().getCount() == 3);
        // getView builds a fresh row from the adapter, so the row's views can be read and clicked
        // without laying out the list.
        View nearest = stores.getAdapter().getView(0, null, stores);
        assertEquals("朝阳门店", ((TextView) nearest.findViewById(R.id.st_name)).getText().toString());
        // The distance is measured from the Shenzhen fix to the Beijing store, which is why it
        // exceeds 1900 km.
        assertEquals("1944.2km", ((TextView) nearest.findViewById(R.id.st_kml)).getText().toString());

        nearest.findViewById(R.id.st_ll).performClick();
        assertEquals(101, StoreSelection.getInstance().storeId);
        assertEquals("朝阳门店", StoreSelection.getInstance().block);
    }

    @Test
    public void cityPopupHandsTheLocatedCityAndAGridPickToItsListener() {
        // The popup reads its located city from LocationClientHelper, so it is set before the
        // popup is built.
        LocationClientHelper.getInstance().cityName = "北京市";
        SelectCityActivity host = start(SelectCityActivity.class);
        List<String> picks = new ArrayList<>();
        CityPopup popup = new CityPopup(host, new CityPopup.CityPickListener() {
            @Override
            public void onCitySelected(OutCitiesInfo city) {
                picks.add(city.getName());
            }

            @Override
            public void onCityPicked(String name, long cityCode) {
                picks.add(name + " " + cityCode);
            }
        });
        // Tapping the located city calls onCityPicked with the name and its looked-up code, giving
        // the joined text "北京市 110100".
        popup.getContentView().findViewById(R.id.city_cur).performClick();
        StubApp.await(() -> picks.size() == 1);
        assertEquals("北京市 110100", picks.get(0));

        // The grid's adapter is set only after the popup is shown.
        popup.showAsDropDown(host.findViewById(R.id.city_gridv));
        GridView grid = popup.getContentView().findViewById(R.id.city_gridv);
        StubApp.await(() -> grid.getAdapter() != null);
        View first = grid.getAdapter().getView(0, null, grid);
        // A grid cell calls onCitySelected, which records only the name, so picks.get(1) must
        // equal the cell's own text.
        first.findViewById(R.id.sc_city).performClick();
        assertEquals(((TextView) first.findViewById(R.id.sc_city)).getText().toString(), picks.get(1));
    }

    @Test
    public void searchHistoryKeepsTheFiveNewestKeywordsOnce() {
        // There are seven saves, one of them repeating an earlier keyword with a trailing space.
        // Newest first, the distinct keywords run from 五角场 back to 陆家嘴 and 外滩. The expected five
        // keep 陆家嘴, so the spaced repeat neither adds an entry nor moves 外滩 forward, and the
        // oldest keyword falls off.
        for (String keyword : new String[]{"外滩", "陆家嘴", "外滩 ", "静安寺", "新天地", "徐家汇", "五角场"}) {
            LocationUtils.saveSearchKeyword(app, keyword);
        }
        StringBuilder kept = new StringBuilder();
        for (SearchHistory history : LocationUtils.loadSearchHistory(app)) {
            kept.append(history.getKeyword()).append(' ');
        }
        assertEquals("五角场 徐家汇 新天地 静安寺 陆家嘴 ", kept.toString());
    }

    // address validation

    @Test
    public void newAddressStopsAtTheFirstMissingFieldWithItsTip() {
        login();
        // EditEnter 1 opens an empty form for a new address.
        EditAddrActivity edit = start(EditAddrActivity.class, new Intent(app, EditAddrActivity.class).putExtra("EditEnter", 1));
        // Each submit reports only the first failing field, in the order name, mobile, city;
        // filling one field moves the tip on to the next.
        edit.findViewById(R.id.edit_submit).performClick();
        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edit_name)).setText("李四");
        edit.findViewById(R.id.edit_submit).performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.edit_mobile)).setText("13912345678");
        edit.findViewById(R.id.edit_submit).performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
        // No address request may reach the server while validation fails.
        assertNull(server.lastRequest("/mapi/member/addressBook"));
    }

    @Test
    public void updateChecksAChangedMobileAndSendsOnlyTheChangedFields() throws Exception {
        login();
        EditAddrActivity edit = editSaved();
        EditText mobile = edit.findViewById(R.id.edit_mobile);
        // Seven digits fail the check once the mobile has been changed from the saved one.
        mobile.setText("1380000");
        edit.findViewById(R.id.edit_submit).performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("/mapi/member/addressBook"));

        mobile.setText("13800000001");
        ((EditText) edit.findViewById(R.id.edit_name)).setText("张三丰");
        edit.findViewById(R.id.edit_submit).performClick();
        StubApp.await(edit::isFinishing);
        JsonObject sent = server.lastRequest("/mapi/member/addressBook").json();
        assertEquals("张三丰", sent.get("consigneeName").getAsString());
        // Unchanged fields go out as placeholders, an empty building and city code -1, while the
        // server's stored copy keeps the old values.
        assertEquals("", sent.get("building").getAsString());
        assertEquals(-1, sent.get("cityCode").getAsLong());
        JsonObject stored = book().get(0).getAsJsonObject();
        assertEquals("张三丰", stored.get("consigneeName").getAsString());
        assertEquals("国贸大厦", stored.get("building").getAsString());
        assertEquals(101, stored.get("storeId").getAsLong());
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() {
        login();
        EditAddrActivity edit = editSaved();
        edit.onBackPressed();
        // Nothing was edited, so back finishes the editor without asking.
        assertTrue(edit.isFinishing());

        EditAddrActivity changed = editSaved();
        ((EditText) changed.findViewById(R.id.edit_addr)).setText("B座");
        changed.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("地址尚未保存，确定离开吗？", ((TextView) ask.findViewById(R.id.dialog_scart_text)).getText().toString());
        assertFalse(changed.isFinishing());
        // The right button confirms leaving, and only then does the activity finish.
        ask.findViewById(R.id.dialog_rightbtn).performClick();
        assertTrue(changed.isFinishing());
    }

    @Test
    public void deletingAnAddressTheServerNoLongerHasSaysItFailed() {
        login();
        EditAddrActivity edit = editSaved();
        // The address is removed from the stub book after the editor has opened, so the delete
        // request names an address the server no longer has.
        book().remove(0);
        edit.findViewById(R.id.header_right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbtn).performClick();
        StubApp.await(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed delete leaves the editor open.
        assertFalse(edit.isFinishing());
    }

    // the address book

    @Test
    public void addressBookInSelectModeReturnsThePickedAddress() {
        login();
        ManageAddrActivity manage = start(ManageAddrActivity.class, new Intent(app, ManageAddrActivity.class)
                .putExtra("ManagerEnter", 1).putExtra("selectAddrId", 5001L));
        RecyclerView list = manage.findViewById(R.id.ma_recy);
        StubApp.await(() -> list.getChildCount() == 1);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ma_select).getVisibility());
        list.getChildAt(0).performClick();
        // Tapping the row sets the result to the address's id and the full serialized address.
        Intent result = shadowOf(manage).getResultIntent();
        assertEquals(5001L, result.getLongExtra("addrId", -1));
        assertEquals("国贸大厦", ((UserAddr) result.getSerializableExtra("userAddr")).getBuilding());
    }

    @Test
    public void addressBookTakesNoMoreThanTenAddresses() {
        // Adds nine copies with ids 5102 to 5110, none of them default, so the book holds ten
        // addresses.
        for (int i = 2; i <= 10; i++) {
            JsonObject more = book().get(0).getAsJsonObject().deepCopy();
            more.addProperty("addrId", 5100 + i);
            more.addProperty("isDefault", false);
            book().add(more);
        }
        login();
        ManageAddrActivity manage = start(ManageAddrActivity.class, new Intent(app, ManageAddrActivity.class).putExtra("ManagerEnter", 2));
        RecyclerView list = manage.findViewById(R.id.ma_recy);
        StubApp.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        manage.findViewById(R.id.ma_add).performClick();
        assertEquals("最多只能保存10个地址", ShadowToast.getTextOfLatestToast());
        // At ten addresses the add button shows the limit toast and starts no editor.
        assertNull(shadowOf(manage).getNextStartedActivity());
    }

    // the city lookup

    @Test
    public void savedAddressWithOnlyItsCityCodeOpensTheSelectionPageInThatCity() {
        // The saved address keeps only its city code, so the name must come from the city list.
        book().get(0).getAsJsonObject().remove("cityName");
        login();
        MainActivity main = startMain();
        // Also waits until the app's city list is loaded, since the name is looked up there.
        StubApp.await(() -> StoreSelection.getInstance().isStoreSelected() && !EatApplication.getInstance().appGlobal.cities.isEmpty());
        // The header title in the main screen's first fragment opens the selection page.
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.header_title).performClick();
        SelectAddrActivity select = start(SelectAddrActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("北京市", text(select, R.id.search_city));
    }

    @Test
    public void cityPickerReturnsTheLocatedCityWithItsCode() {
        fix(22.5431, 114.0579, "深圳市", "福田区深南大道", "市民中心");
        SelectAddrParams params = SelectAddrParams.newInstance();
        params.enterType = 4;
        SelectAddrActivity select = start(SelectAddrActivity.class, new Intent(app, SelectAddrActivity.class).putExtra("selectParams", params));
        // Letting the selection page finish its Shenzhen fix first gives the city picker a located
        // city to show.
        StubApp.await(() -> select.findViewById(R.id.location_curpos_result).getTag() != null);

        Activity picker = start(SelectCityActivity.class, new Intent(app, SelectCityActivity.class));
        TextView located = picker.findViewById(R.id.city_cur);
        assertEquals("深圳市", located.getText().toString());
        located.performClick();
        StubApp.await(picker::isFinishing);
        assertEquals("深圳市", shadowOf(picker).getResultIntent().getStringExtra("cityName"));
        // The picker returns the located city's name with its code 440300 and then finishes.
        assertEquals(440300L, shadowOf(picker).getResultIntent().getLongExtra("cityCode", -1));
    }
}
