/*
 * Pairs the service presenter with its view. The view receives its presenter through the onResult
 * call from ResultCallback.
 */
package com.norberel.eat.personal.reverse.service;

import com.norberel.common.mvp.ResultCallback;

public interface ReverseServiceContract {
    interface Presenter extends com.norberel.common.mvp.Presenter<ReverseServiceView> {
    }

    interface ReverseServiceView extends ResultCallback<Presenter> {
    }
}
