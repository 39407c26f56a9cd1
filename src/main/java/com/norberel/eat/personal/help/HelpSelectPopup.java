/*
 * A popup that lists stores and starts a phone call to the number of the one tapped. The owner
 * supplies data through setStores and listens through callback. Tapping either a row or cancel
 * slides the popup out first and then notifies callback.
 */
package com.norberel.eat.personal.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.norberel.base.BaseActivity;
import com.norberel.eat.R;
import com.norberel.eat.location.domain.OutStoreInfo;
import com.norberel.eat.widget.BasePopupWindow;

import java.util.List;

public final class HelpSelectPopup extends BasePopupWindow {

    private ListView listView;
    private TextView cancelView;

    public HelpSelectPopup(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected View createContentView(BaseActivity activity) {
        return View.inflate(activity, R.layout.view_help_select_pop, null);
    }

    @Override
    protected void initViews() {
        // The popup is focusable and touchable, with a fully transparent background drawable, so
        // the inflated layout supplies all the visuals.
        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    protected void bindContentView(View contentView) {
        listView = contentView.findViewById(R.id.help_select_list);
        cancelView = contentView.findViewById(R.id.help_select_cancel);
    }

    @Override
    protected void initListeners() {

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOut();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check skips dialing when stores is null or shorter than the tapped
                // position. The popup still closes and onItemSelected still fires.
                if (stores != null && stores.size() > position) {
                    callPhone(activity, stores.get(position).getTelephone());
                }
                slideOut();
                if (callback != null) {
                    callback.onItemSelected();
                }
            }
        });
    }

    private StoreListAdapter adapter;

    private List<OutStoreInfo> stores;

    /**
     * Needs listView from bindContentView. The first call creates the adapter; later calls swap
     * the adapter's list and redraw, so a null list shows zero rows.
     */
    public void setStores(List<OutStoreInfo> list) {
        stores = list;
        if (adapter == null) {
            adapter = new StoreListAdapter(activity, list);
            listView.setAdapter(adapter);
        } else {
            adapter.stores = list;
            adapter.notifyDataSetChanged();
        }
    }

    interface Callback {
        void onItemSelected();

        void onCancel();
    }

    public static void callPhone(Context context, String number) {
        // ACTION_CALL dials directly and needs the CALL_PHONE permission; without it,
        // startActivity throws SecurityException. NEW_TASK lets a context that is not an activity
        // start the intent.
        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An optional listener; each click handler checks it for null before calling it.
     */
    Callback callback;
}
