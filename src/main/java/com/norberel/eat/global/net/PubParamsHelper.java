/*
 * Makes per-call copies of SRetrofit's default network parameters and sets the base URL, the
 * shared parameters that PubParams builds for a given store, or both on the copy rather than on
 * the default object.
 */
package com.norberel.eat.global.net;

import com.norberel.common.network.Params;
import com.norberel.common.network.SRetrofit;
import com.norberel.eat.EatApplication;

import java.util.Map;

public class PubParamsHelper {


    public static Params copyPubParams(long storeId) {
        // The copy keeps the default base URL and gets shared parameters built for storeId, where
        // -1 means no store.
        Params curParams = SRetrofit.get().getDefaultParam().copy();
        Map<String, String> pubParams = new PubParams().build(EatApplication.getInstance(), storeId);
        curParams.setPubParams(pubParams);

        return curParams;
    }

    /**
     * This overload keeps the default's shared parameters and only changes the base URL.
     */
    public static Params copyPubParams(String baseUrl) {
        Params curParams = SRetrofit.get().getDefaultParam().copy();
        curParams.baseUrl(baseUrl);

        return curParams;
    }

    public static Params copyPubParams(String baseUrl, long storeId) {
        Params curParams = SRetrofit.get().getDefaultParam().copy();
        curParams.baseUrl(baseUrl);

        // Parameters are rebuilt on each call, so the current login state and session id at call
        // time decide the token and session entries.
        Map<String, String> pubParams = new PubParams().build(EatApplication.getInstance(), storeId);
        curParams.setPubParams(pubParams);

        return curParams;
    }

}
