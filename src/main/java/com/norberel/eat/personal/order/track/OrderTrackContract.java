/*
 * Defines both sides of the order-track screen. The presenter takes the launch params and can
 * reload the track; the view receives the presenter through onResult and shows loading, track or
 * error states.
 */
package com.norberel.eat.personal.order.track;

import com.norberel.common.network.Status;
import com.norberel.eat.global.gotoo.InOrderTrackParams;
import com.norberel.eat.personal.domain.OutOrderTrack;

public interface OrderTrackContract {

    interface Presenter extends com.norberel.common.mvp.Presenter<OrderTrackView> {
        void setParams(InOrderTrackParams params);
        void loadTrack();
    }

    interface OrderTrackView extends com.norberel.common.mvp.ResultCallback<Presenter> {
        void showTrack(OutOrderTrack track);
        void showError(Status status);
        void showLoading();
        void hideLoading();
    }
}
