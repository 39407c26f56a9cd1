/*
 * Handles the reply to the saved-address request that BDLocationManager sends when locating fails
 * for a logged-in user. It drops addresses whose store id is not valid, then fills the manager's
 * shared address picker dialog, creating it on first use, and asks the manager to show it. With no
 * usable address, or when the request fails, it reports locate failure through the manager's
 * callback. The loading dialog is hidden on both paths.
 */
package com.norberel.eat.location.manager;

import com.norberel.common.log.Logger;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.Status;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.addrselect.AddrListAdapter;
import com.norberel.eat.location.addrselect.AddrSelectDialog;

import java.util.List;

import retrofit2.Call;

final class AddrListLoader implements IRequestListener {

    final BDLocationManager manager;

    AddrListLoader(BDLocationManager manager) {
        this.manager = manager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Call call, Object retObj, Status status) {
        List<UserAddr> addrs = (List<UserAddr>) retObj;
        Logger.verbose(BDLocationManager.TAG, "handleGetUserAddrs");
        manager.hideLoading();
        if (addrs != null && !addrs.isEmpty()) {
            // 去掉门店无效的地址
            for (int i = addrs.size() - 1; i >= 0; i--) {
                UserAddr addr = addrs.get(i);
                if (addr == null || !addr.isValidStoreId()) {
                    addrs.remove(i);
                }
            }
        } else {
            // Turning an empty list into null lets the single check below send both null and empty
            // lists to the failure callback.
            addrs = null;
        }

        if (status.isSuccess() && addrs != null && !addrs.isEmpty()) {
            if (manager.activity != null && !manager.activity.isFinishing()) {
                if (manager.addrPicker == null) {
                    manager.addrPicker = new AddrSelectDialog(manager.activity);
                    manager.addrPicker.listener = manager.pickerListener;
                }
                AddrSelectDialog picker = manager.addrPicker;
                picker.addresses = AddrSelectDialog.filterValid(addrs);
                if (picker.addresses != null && !picker.addresses.isEmpty()) {
                    // With one address it is chosen at once through the list's item click, so the
                    // user is not asked to choose.
                    if (picker.addresses.size() == 1) {
                        // 只有一个地址时直接选中
                        picker.listView.performItemClick(picker.listView, 0, 0L);
                    } else {
                        picker.listView.setAdapter(new AddrListAdapter(picker.mContext, addrs));
                    }
                } else {
                    picker.cancelButton.performClick();
                }
            }
            // Called even when the activity is finishing; showAddrPicker checks pickerPending and
            // the dialog state itself.
            manager.showAddrPicker();
        } else if (manager.callback != null) {
            manager.callback.onLocateFailed();
        }

    }

    @Override
    public void onFailed(Call call, Status status, Throwable t) {
        Logger.verbose(BDLocationManager.TAG, "handleGetUserAddrs");
        manager.hideLoading();
        if (manager.callback != null) {
            manager.callback.onLocateFailed();
        }

    }
}
