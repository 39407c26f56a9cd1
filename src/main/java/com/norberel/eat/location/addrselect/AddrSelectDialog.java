/*
 * A dialog that lists a user's addresses and lets them pick one. Picking a row saves that address
 * and its store as the current location, tells the listener, then closes; the close and cancel
 * buttons both close it and report a cancel. Callers fill the public addresses list before calling
 * show; the dialog sets no adapter on its list view itself.
 */
package com.norberel.eat.location.addrselect;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norberel.eat.R;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.locate.LocationUtils;
import com.norberel.eat.location.state.LocationUpdater;

import java.util.List;

public final class AddrSelectDialog extends Dialog {

    public Context mContext;

    public ListView listView;
    public View cancelButton;
    private View closeButton;

    public List<UserAddr> addresses;

    public AddrSelectListener listener;

    public interface AddrSelectListener {
        void onAddrSelected(UserAddr addr);

        void onCancel();
    }

    public AddrSelectDialog(Context context) {
        super(context, R.style.dialog_commonbg);
        this.mContext = context;

        // The back key and outside taps are both disabled, so the buttons and row picks are the
        // dialog's own ways to close.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.view_useraddr_select_layout);
        // 地址列表
        this.listView = findViewById(R.id.us_list);
        // 取消
        this.cancelButton = findViewById(R.id.us_cancel);
        // 关闭
        this.closeButton = findViewById(R.id.us_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onCancel();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onCancel();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map to the addresses list by position, so the list must match whatever
                // adapter the list view was given.
                if (null != addresses) {
                    UserAddr addr = addresses.get(position);
                    // The store info is built from the address's own store id and name.
                    LocationUpdater.saveStoreAndAddr(LocationUtils.addrToStoreInfo(addr), addr, false);
                    if (null != listener) {
                        listener.onAddrSelected(addr);
                    }
                    dismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        // With zero or one address there is nothing to choose, so the dialog stays hidden; a null
        // list is treated the same way.
        if (addresses == null || addresses.isEmpty() || addresses.size() <= 1) {
            return;
        }
        super.show();
    }

    /**
     * 过滤掉没有商店id的地址
     */
    public static List<UserAddr> filterValid(List<UserAddr> addresses) {
        // Walks backwards so removing index i does not shift entries still to be checked; the
        // passed list is changed in place and also returned.
        for (int i = addresses.size() - 1; i >= 0; i--) {
            UserAddr userAddr = addresses.get(i);
            if (userAddr == null || !userAddr.isValidStoreId()) {
                addresses.remove(i);
            }
        }
        return addresses;
    }

}
