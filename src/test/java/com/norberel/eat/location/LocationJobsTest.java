/*
 * Drives each location and address job end to end under Robolectric, starting the same screen the
 * app would start. Each test first arranges its inputs through the base class: a fix, a logged-in
 * member, or edits to the stub server's address book. Only then does it start activities, because
 * the screens read that state while starting. A result that passes between two screens is
 * delivered by hand with receiveResult, so every hand-off must follow the order: start, click,
 * read the result intent, deliver it. The assertions read views, started intents, the shared
 * StoreSelection and LocationStore singletons, and the server's book, polled with StubApp.await
 * because views change only after the lookups the screens start have answered.
 */
package com.norberel.eat.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norberel.eat.MainActivity;
import com.norberel.eat.R;
import com.norberel.eat.global.StoragePaths;
import com.norberel.eat.home.HomeFrament;
import com.norberel.eat.location.photo.Photo;
import com.norberel.eat.location.photo.PhotosActivity;
import com.norberel.eat.location.photo.RejectionActivity;
import com.norberel.eat.location.city.SelectCityActivity;
import com.norberel.eat.location.domain.SelectAddrParams;
import com.norberel.eat.location.edit.EditAddrActivity;
import com.norberel.eat.location.locate.LocationUtils;
import com.norberel.eat.location.manage.ManageAddrActivity;
import com.norberel.eat.location.select.SelectAddrActivity;
import com.norberel.eat.location.state.LocationStore;
import com.norberel.eat.location.state.StoreSelection;
import com.norberel.stubserver.StubApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The location and address jobs, each from where the app starts it. */
public class LocationJobsTest extends LocationTestBase {

    /**
     * The intent is built as the other screens build it: a fresh SelectAddrParams carrying only
     * enterType under the "selectParams" key. The tests here pass 4, the value the main screen's
     * failed bar sends; the edit screen sends 2 when it asks for a building.
     */
    private SelectAddrActivity selectAddr(int enterType) {
        SelectAddrParams params = SelectAddrParams.newInstance();
        params.enterType = enterType;
        return start(SelectAddrActivity.class, new Intent(app, SelectAddrActivity.class).putExtra("selectParams", params));
    }

    @Test
    public void fixOnStartSelectsTheStoreOfItsArea() {
        // The fix must be set before MainActivity starts. No member is logged in, so the store can
        // come only from the located point.
        fix(31.2353, 121.5055, "上海市", "浦东新区世纪大道100号", "世纪大道");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        StubApp.await(() -> StoreSelection.getInstance().isStoreSelected());

        // An addrId of -1 shows that no saved address was involved. Compare 5001 in the rules
        // test, where a logged-in member's address matches the fix.
        assertEquals(201, StoreSelection.getInstance().storeId);
        assertEquals(-1, LocationStore.getInstance().addrId);
        // the home hears of it and shows the located place
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(home instanceof HomeFrament);
        // The header shows the fix's last argument, the place name, rather than the city or the
        // street.
        StubApp.await(() -> "世纪大道".equals(((TextView) home.getView().findViewById(R.id.header_title)).getText().toString()));
    }

    @Test
    public void failedLocationBarOpensSelectionOrSettings() throws Exception {
        // No fix() call here, so location fails, and the main screen shows its failed bar.
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        View select = main.findViewById(R.id.loc_select);
        // The wait checks the bar that contains loc_select, because the button itself may count as
        // shown only once its parent is.
        StubApp.await(() -> ((View) select.getParent()).isShown());
        File[] logs = StoragePaths.getErrorLogDir().listFiles();
        // The failure is also written to the first file in the error log directory, and that file
        // must contain the failure text.
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("定位失败"));

        select.performClick();
        // getNextStartedActivity consumes the intent, so the call after the next click sees only
        // the settings intent.
        Intent selection = shadowOf(main).getNextStartedActivity();
        assertEquals(4, ((SelectAddrParams) selection.getSerializableExtra("selectParams")).enterType);
        main.findViewById(R.id.loc_auto).performClick();
        // The auto-locate button opens the system settings screen by its action, not by a
        // component.
        assertEquals("android.settings.SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void addressSelectionChecksThePointsAndThePickSetsTheStore() {
        fix(31.2420, 121.5080, "上海市", "浦东新区陆家嘴环路1000号", "陆家嘴");
        SelectAddrActivity select = selectAddr(4);

        // the located point lies in the Pudong store's area; the places nearby are checked too
        TextView status = select.findViewById(R.id.location_curpos_status);
        // The status line appears only after the located point has been checked against the
        // delivery areas. The text asserted next is the in-area label; the rules test shows the
        // out-of-range one.
        StubApp.await(() -> status.getVisibility() == View.VISIBLE);
        assertEquals("当前位置", status.getText().toString());
        assertEquals("陆家嘴", ((TextView) select.findViewById(R.id.location_curpos_result)).getText().toString());
        ListView nearby = select.findViewById(R.id.location_nearby_list);
        // The nearby list gets its adapter only once the nearby places have been checked as well.
        StubApp.await(() -> nearby.getAdapter() != null);

        // a keyword search in the city: places inside a delivery area first, the others greyed
        ((EditText) select.findViewById(R.id.search_input)).setText("路");
        ListView results = select.findViewById(R.id.search_result_list);
        StubApp.await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 7);
        // getView with a null convertView builds a fresh row, detached from the list, whose click
        // listener still acts on the page.
        View first = results.getAdapter().getView(0, null, results);
        assertTrue(first.findViewById(R.id.search_item_ll).isEnabled());
        // The last result lies outside every area, so its row is disabled. The first lies inside
        // one, so a click goes through.
        assertFalse(results.getAdapter().getView(6, null, results).findViewById(R.id.search_item_ll).isEnabled());

        first.findViewById(R.id.search_item_ll).performClick();
        // Picking the result selects its area's store, records the keyword as the newest history
        // entry, and closes the page. All three are checked because the click does all of them at
        // once.
        assertEquals(201, StoreSelection.getInstance().storeId);
        assertEquals("路", LocationUtils.loadSearchHistory(select).get(0).getKeyword());
        assertTrue(select.isFinishing());
    }

    @Test
    public void cityPickerReturnsTheTappedCityWithItsCode() {
        Activity picker = start(SelectCityActivity.class, new Intent(app, SelectCityActivity.class));
        GridView grid = picker.findViewById(R.id.city_gridv);
        StubApp.await(() -> grid.getAdapter() != null);
        // The grid holds 3 cities, and the second row is the one clicked.
        assertEquals(3, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("上海市", ((TextView) row.findViewById(R.id.sc_city)).getText().toString());

        row.findViewById(R.id.sc_city).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("上海市", result.getStringExtra("cityName"));
        // The code comes back as a long extra. The -1 default would show if the extra were missing
        // or of another type.
        assertEquals(310100L, result.getLongExtra("cityCode", -1));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void addressBookMarksInvalidAddressesAndDeletesAfterConfirm() {
        // The copy repeats the saved address, so it differs only in id, store and default flag.
        // With storeId 0 it is the row that must be marked invalid.
        JsonObject far = book().get(0).getAsJsonObject().deepCopy();
        far.addProperty("addrId", 5009);
        far.addProperty("storeId", 0);
        far.addProperty("isDefault", false);
        // The book is changed before the screen starts, because the screen loads it while
        // starting.
        book().add(far);
        login();
        // ManagerEnter 2 with selectAddrId -1 opens the book for managing rather than picking,
        // with no row preselected.
        ManageAddrActivity manage = start(ManageAddrActivity.class, new Intent(app, ManageAddrActivity.class)
                .putExtra("ManagerEnter", 2).putExtra("selectAddrId", -1L));
        RecyclerView list = manage.findViewById(R.id.ma_recy);
        // The default address stays first in the list and the copy second, so children 0 and 1 are
        // the valid and invalid rows.
        StubApp.await(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ma_invalid).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ma_invalid).getVisibility());

        // A long click asks for confirmation. Only the dialog's right button sends the delete.
        list.getChildAt(1).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_rightbtn).performClick();
        // Both the server's book and the list must drop to 1. The surviving 5001 shows that the
        // invalid copy was the one removed.
        StubApp.await(() -> book().size() == 1 && list.getChildCount() == 1);
        assertEquals(5001, book().get(0).getAsJsonObject().get("addrId").getAsLong());
    }

    @Test
    public void newAddressTakesTheBuildingPickedOnTheMapAndGetsItsStore() {
        login();
        // EditEnter 1 opens an empty form for a new address. LocationRulesTest opens a saved one
        // with 2 and a userAddr extra.
        EditAddrActivity edit = start(EditAddrActivity.class, new Intent(app, EditAddrActivity.class).putExtra("EditEnter", 1));
        ((EditText) edit.findViewById(R.id.edit_name)).setText("李四");
        ((EditText) edit.findViewById(R.id.edit_mobile)).setText("13912345678");
        ((EditText) edit.findViewById(R.id.edit_addr)).setText("A座1802");
        // The home tag is what later appears as the saved label.
        edit.findViewById(R.id.addr_tag_home).performClick();

        // the building is picked on the address selection page, which hands it back
        edit.findViewById(R.id.edit_building).performClick();
        // The edit screen starts selection for a result, and enterType 2 marks it as a building
        // pick.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(2, ((SelectAddrParams) pick.getSerializableExtra("selectParams")).enterType);
        // The fix is set only now, because the selection page started next is the screen that
        // locates.
        fix(31.2420, 121.5080, "上海市", "浦东新区陆家嘴环路1000号", "陆家嘴");
        // The exact intent the edit screen sent is reused, so that receiveResult below matches it.
        SelectAddrActivity select = start(SelectAddrActivity.class, pick);
        View here = select.findViewById(R.id.location_curpos_result);
        // The current-position row is enabled and tagged only once the point has passed the area
        // check. Clicking earlier would return nothing.
        StubApp.await(() -> here.isEnabled() && here.getTag() != null);
        here.performClick();
        // The selection page's result intent is handed to the edit screen as its answer to the
        // pick.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("陆家嘴", ((TextView) edit.findViewById(R.id.edit_building)).getText().toString());

        // Submitting sends the form and finishes the screen only after the server has saved it,
        // which is why the test waits for isFinishing.
        edit.findViewById(R.id.edit_submit).performClick();
        StubApp.await(edit::isFinishing);
        // The new address is appended after the existing one, at index 1. It carries the city from
        // the fix and store 201 from the area check, not anything typed.
        JsonObject saved = book().get(1).getAsJsonObject();
        assertEquals("李四", saved.get("consigneeName").getAsString());
        assertEquals("家", saved.get("addressLabel").getAsString());
        assertEquals("上海市", saved.get("cityName").getAsString());
        assertEquals(201, saved.get("storeId").getAsLong());
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("editSucc", false));
    }

    /** The device's media store: two Camera pictures and a screenshot; a camera shot adds a row. */
    public static final class MediaStoreStandIn extends ContentProvider {
        /**
         * Returning true makes the provider usable as soon as Robolectric creates it.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_data", "latitude", "longitude", "bucket_display_name", "bucket_id", "mime_type"});
            rows.addRow(new Object[]{"/sdcard/DCIM/Camera/cake1.jpg", null, null, "Camera", "1", "image/jpeg"});
            rows.addRow(new Object[]{"/sdcard/DCIM/Camera/cake2.png", null, null, "Camera", "1", "image/png"});
            // The screenshot row is added only when the caller passes no selection arguments. A
            // query filtered by arguments sees just the two Camera pictures.
            if (args == null) {
                rows.addRow(new Object[]{"/sdcard/Pictures/shot.png", null, null, "Screenshots", "2", "image/png"});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // An insert reports its new row as the given URI with "3" appended. Nothing is stored,
            // and later queries stay the same.
            return Uri.withAppendedPath(uri, "3");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update affect no rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void rejectionAddsPhotosPickedFromTheMediaStoreOrTakenWithTheCamera() {
        // The provider is registered under the media authority, so MediaStore URIs reach it.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        RejectionActivity rejection = start(RejectionActivity.class, new Intent(app, RejectionActivity.class));
        RecyclerView tiles = rejection.findViewById(R.id.rs_recy);
        // Before any pick there is only one tile, the one that opens the picker.
        assertEquals(1, tiles.getChildCount());
        tiles.getChildAt(0).findViewById(R.id.rf_photo_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(rejection).getNextStartedActivityForResult();
        // The tile starts PhotosActivity for a result, and the same intent is reused to start it.
        assertEquals(PhotosActivity.class.getName(), pick.intent.getComponent().getClassName());

        // the Camera pictures of the media store, after the camera tile
        PhotosActivity photos = start(PhotosActivity.class, pick.intent);
        RecyclerView grid = photos.findViewById(R.id.photos_recy);
        // 3 items means the camera tile plus the two Camera pictures, so the photo page queries
        // with selection arguments and the screenshot stays out.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Child 2 is the second Camera picture, because child 0 is the camera tile.
        grid.getChildAt(2).findViewById(R.id.photos_checkbox).performClick();
        // The header action confirms the checked photos and puts them in the result.
        photos.findViewById(R.id.header_right_action).performClick();
        Intent picked = shadowOf(photos).getResultIntent();
        assertEquals("/sdcard/DCIM/Camera/cake2.png", ((List<Photo>) picked.getSerializableExtra("photos")).get(0).path);
        shadowOf(rejection).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // Delivering the pick adds one tile for the chosen photo.
        StubApp.await(() -> tiles.getChildCount() == 2);

        // a photo taken through the camera comes back alone
        PhotosActivity camera = start(PhotosActivity.class, pick.intent);
        ((RecyclerView) camera.findViewById(R.id.photos_recy)).getChildAt(0).findViewById(R.id.photos_img).performClick();
        // Tapping the camera tile starts a capture with an output URI instead of picking.
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture result carries no data, because the camera writes to the output URI. The
        // page then returns that URI's string as the path of a single photo.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(output.toString(), ((List<Photo>) shadowOf(camera).getResultIntent().getSerializableExtra("photos")).get(0).path);
    }
}
