/*
 * Presenter for editing a user address, bound to its view by attachView, which must run before
 * create or any action since each dereferences view. create shows the receivable-city list, taken
 * from the app-wide cache when non-empty or else fetched, then shows the original address, or none
 * for types 1 and 3. updateAddr sends only what changed, using sentinels for the rest; createAddr
 * sends the whole edited address; deleteAddr goes through a confirmation in LocationUtils. Every
 * request is enqueued under TAG, which destroy() uses to cancel those still pending.
 */
package com.norberel.eat.location.edit;

import android.content.Context;
import android.text.TextUtils;

import com.norberel.common.analytics.Analytics;
import com.norberel.common.network.IRequestListener;
import com.norberel.common.network.RequestResult;
import com.norberel.common.network.SRetrofit;
import com.norberel.common.network.Status;
import com.norberel.eat.EatApplication;
import com.norberel.eat.R;
import com.norberel.eat.global.net.SRequestFactory;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.domain.UserAddr;
import com.norberel.eat.location.locate.LocationUtils;

import java.util.List;

import retrofit2.Call;

/**
 * 地址编辑
 */
public final class EditAddrPresenterImpl implements EditAddrContract.EditAddrPresenter {

    /**
     * Used for validation, string resources, analytics and the delete confirmation.
     */
    Context mContext;

    /**
     * Null until attachView sets it.
     */
    EditAddrContract.EditAddrView view;

    /**
     * Tag of the enqueued calls, used to cancel them.
     */
    public final static String TAG = "EditAddrPresenterImpl";

    @Override
    public final void attachView(EditAddrContract.EditAddrView v) {
        this.view = v;
    }

    public EditAddrPresenterImpl(Context c) {
        this.mContext = c;
    }

    @Override
    public final void create() {
        // A null or empty cached list both fall through to the network request; a non-empty one
        // skips the request and the progress indicator.
        List<OutCitiesInfo> saved = EatApplication.getInstance().appGlobal.cities;
        if (null != saved && !saved.isEmpty()) {
            view.showCities(saved);
            // Types 1 and 3 open with no prefilled address; every other type shows the original
            // one.
            if (isMunicipalityType(view.getAddrType())) {
            	view.showAddr(null);
            } else {
            	view.showAddr(view.getOriginalAddr());
            }
        } else {
            view.showProgress();
            enqueueCall(SRequestFactory.createPersonal().getCanRecvCityList(),
                    new IRequestListener<List<OutCitiesInfo>>() {
                        @Override
                        public void onSuccess(Call<RequestResult<List<OutCitiesInfo>>> call, List<OutCitiesInfo> data, Status status) {
                            view.hideProgress();
                            // A non-success status or null data only hides progress, so neither
                            // cities nor an address are shown.
                            if (status.isSuccess() && data != null) {
                                view.showCities(data);
                                if (isMunicipalityType(view.getAddrType())) {
                                	view.showAddr(null);
                                } else {    
                                	view.showAddr(view.getOriginalAddr());
                                }
                            }
                        }
                        @Override
                        public void onFailed(Call<RequestResult<List<OutCitiesInfo>>> call, Status status, Throwable t) {
                        	String errTip = status.getFirstMsg();
                            // Falls back to the server-busy string when the status carries no
                            // message.
                            String err = TextUtils.isEmpty(errTip) ? mContext.getString(R.string.server_busy_please_retry) : errTip;
                            view.showToast(err);
                            view.hideProgress();
                        }
                    });
        }
    }

    /**
     * E.g. 1 and 3 give true, 0 and 2 give false.
     */
    static boolean isMunicipalityType(int addrType) {
    	return addrType == 1 || addrType == 3;
    }
    
    @Override
    public final void updateAddr() {
        final UserAddr current = view.getEditedAddr();
        final UserAddr saved = view.getOriginalAddr();
        // On a failed check the method returns before disabling submit, so nothing is sent.
        if (!LocationUtils.validateAddr(mContext, current)) {
            return;
        }
        // The phone goes through validatePhone only when it differs from the original, so an
        // unchanged number passes without that check; the original address and both phone strings
        // must be non-null.
        if (!view.getOriginalAddr().getConsigneeMobile()
                .equals(current.getConsigneeMobile())
                && !LocationUtils.validatePhone(current.getConsigneeMobile(), mContext)) {
            return;
        }
        // Builds a diff against saved: unchanged fields carry sentinels, "" for text and -1 or -1L
        // for numbers. E.g. if only the name changed, the request has the new name, -1L for all
        // three codes, "" for building, address and label, and -1 for both coordinates. Country is
        // always -1.
        final UserAddr request = new UserAddr();
        request.setCountry(-1);
        request.setConsigneeName("");
        if (!saved.getConsigneeName().equals(current.getConsigneeName())) {
            request.setConsigneeName(current.getConsigneeName());
        }
        request.setConsigneeMobile("");
        if (!saved.getConsigneeMobile().equals(current.getConsigneeMobile())) {
            request.setConsigneeMobile(current.getConsigneeMobile());
        }
        // Each region name travels with its code: if the code is unchanged, the name is blanked
        // too, even if the names differ.
        if (saved.getProvinceCode() != current.getProvinceCode()) {
            request.setProvinceCode(current.getProvinceCode());
            request.setProvinceName(current.getProvinceName());
        } else {
            request.setProvinceCode(-1L);
            request.setProvinceName("");
        }
        if (saved.getCityCode() != current.getCityCode()) {
            request.setCityCode(current.getCityCode());
            request.setCityName(current.getCityName());
        } else {
            request.setCityCode(-1L);
            request.setCityName("");
        }
        if (saved.getAreaCode() != current.getAreaCode()) {
            request.setAreaCode(current.getAreaCode());
            request.setAreaName(current.getAreaName());
        } else {
            request.setAreaCode(-1L);
            request.setAreaName("");
        }
        request.setBuilding("");
        if (!saved.getBuilding().equals(current.getBuilding())) {
            request.setBuilding(current.getBuilding());
        }
        // Coordinates are compared by exact equality, so even the smallest change sends the new
        // value.
        request.setLatitude(-1);
        if (saved.getLatitude() != current.getLatitude()) {
            request.setLatitude(current.getLatitude());
        }
        request.setLongitude(-1);
        if (saved.getLongitude() != current.getLongitude()) {
            request.setLongitude(current.getLongitude());
        }
        request.setAddress("");
        if (!saved.getAddress().equals(current.getAddress())) {
            request.setAddress(current.getAddress());
        }
        request.setAddressLabel("");
        if (!saved.getAddressLabel().equals(current.getAddressLabel())) {
            request.setAddressLabel(current.getAddressLabel());
        }
        // Default flag and id are always copied from the edited address, changed or not.
        request.setIsDefault(current.isDefault());
        request.setAddrId(current.getAddrId());
        view.disableSubmit();
        view.showProgress();
        enqueueCall(SRequestFactory.createPersonal().updateUserAddr(request),
                new IRequestListener<Object>() {
                    @Override
                    public void onSuccess(Call call, Object data, Status status) {
                        view.hideProgress();
                        if (status.isSuccess()) {
                            view.showToast(R.string.addr_save_update_succ_tip);
                            view.finishEditing();
                            // The full edited address is passed on, not the diff request.
                            view.showSavedAddr(current);
                        } else {
                            view.showToast(R.string.addr_save_update_fail_tip);
                        }
                    }

                    @Override
                    public void onFailed(Call call, Status status, Throwable t) {
                        view.hideProgress();
                        view.showToast(R.string.addr_save_update_fail_tip);
                    }
                });
    }

    @Override
    public final void createAddr() {
        final UserAddr current = view.getEditedAddr();
        if (!LocationUtils.validateAddr(mContext, current)) {
            return;
        }
        // Unlike updateAddr, the phone is always validated here.
        if (!LocationUtils.validatePhone(current.getConsigneeMobile(), mContext)) {
            return;
        }
        view.disableSubmit();
        view.showProgress();
        enqueueCall(SRequestFactory.createPersonal().createUserAddr(current),
                new IRequestListener<Long>() {
                    @Override
                    public void onSuccess(Call<RequestResult<Long>> call, Long storeId, Status status) {
                        view.hideProgress();
                        if (status.isSuccess()) {
                            view.showToast(R.string.addr_save_update_succ_tip);
                            // The id returned by the server is stored as the address's storeId
                            // before the view receives it.
                            current.setStoreId(storeId);
                            view.finishEditing();
                            view.showSavedAddr(current);

                            // The analytics event is logged only after a successful save.
                            Analytics.onEvent(mContext, "MyAddressAddNew", "Save");
                        } else {
                            view.showToast(R.string.addr_save_update_fail_tip);
                        }
                    }

                    @Override
                    public void onFailed(Call call, Status status, Throwable t) {
                        view.hideProgress();
                        view.showToast(R.string.addr_save_update_fail_tip);
                    }
                });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void deleteAddr() {
        // A null edited address makes the call a no-op.
        final UserAddr addr = view.getEditedAddr();
        if (addr != null) {
            final long id = addr.getAddrId();
            view.disableSubmit();
            // Progress shows before the confirmation, and onResult hides it; a null status only
            // hides progress, with no toast.
            view.showProgress();
            LocationUtils.showDeleteConfirm(mContext, id, new LocationUtils.StatusCallback() {
                @Override
                public void onResult(Status s) {
                    view.hideProgress();
                    if (s != null) {
                        if (s.isSuccess()) {
                            view.showToast(R.string.addr_del_succ_tip);
                            view.finishEditing();
                            // The deleted address is handed to showSavedAddr just as a saved one
                            // is.
                            view.showSavedAddr(addr);
                        } else {
                            view.showToast(R.string.addr_del_fail_tip);
                        }
                    }
                }
            });
        }
    }

    /**
     * Tagging every call with TAG is what lets destroy() cancel them as a group.
     */
    private static <T> void enqueueCall(Call<RequestResult<T>> call, IRequestListener callback) {
        SRetrofit.get().enqueue(TAG, call, callback);
    }

    @Override
    public final void destroy() {
        // TAG is a static constant, so this cancels pending calls enqueued by any instance of this
        // presenter, not only this one.
        SRetrofit.get().cancelCalls(TAG);
    }

}
