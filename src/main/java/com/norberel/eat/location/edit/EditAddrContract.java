/*
 * Contract between the address-editing screen and its presenter: the presenter runs create, update
 * and delete, while the view supplies the address type plus the original and edited addresses, and
 * shows cities, progress, toasts and the saved result.
 */
package com.norberel.eat.location.edit;

import com.norberel.common.mvp.Presenter;
import com.norberel.common.mvp.ResultCallback;
import com.norberel.eat.location.domain.OutCitiesInfo;
import com.norberel.eat.location.domain.UserAddr;

import java.util.List;

public interface EditAddrContract {
    interface EditAddrView extends ResultCallback<EditAddrPresenter> {

        void showAddr(UserAddr addr);

        void showSavedAddr(UserAddr addr);

        void finishEditing();

        void disableSubmit();

        void showProgress();

        void hideProgress();

        /**
         * The presenter treats types 1 and 3 as municipality types.
         */
        int getAddrType();

        UserAddr getOriginalAddr();

        UserAddr getEditedAddr();

        void showCities(List<OutCitiesInfo> cities);

        void showToast(String msg);

        void showToast(int resId);
    }

    interface EditAddrPresenter extends Presenter<EditAddrView> {
        void createAddr();

        void updateAddr();

        void deleteAddr();
    }
}
