/*
 * Builds Retrofit service proxies for the personal, location, store, global and pay APIs. Each
 * no-argument factory asks HostConfig at call time whether the host uses HTTPS, then builds the
 * service from the matching HTTPS or HTTP Retrofit held by SRetrofit. A change in that setting
 * therefore affects only services created after it. The overloads that take Params skip the
 * HostConfig check and build from SRetrofit.createRetrofit with the given public parameters
 * instead. JPushEatReceiver shows the usual use: callers take a Call from the service and hand it
 * to SRetrofit.enqueue.
 */
package com.norberel.eat.global.net;

import com.norberel.common.network.Params;
import com.norberel.common.network.SRetrofit;
import com.norberel.eat.global.HostConfig;

public class SRequestFactory {

    public static PersonalApiService createPersonal() {
        // The scheme is read on every call and not cached, so each new service follows the current
        // HostConfig setting.
        PersonalApiService service = HostConfig.isHttps() ?
                SRetrofit.get().httpsRetrofit().create(PersonalApiService.class)
                : SRetrofit.get().httpRetrofit().create(PersonalApiService.class);
        return service;
    }

    public static LocationApiService createLocation() {
        LocationApiService service = HostConfig.isHttps() ?
                SRetrofit.get().httpsRetrofit().create(LocationApiService.class)
                : SRetrofit.get().httpRetrofit().create(LocationApiService.class);
        return service;
    }

    public static StoreApiService createStore() {
        StoreApiService storeApiService = HostConfig.isHttps() ?
                SRetrofit.get().httpsRetrofit().create(StoreApiService.class)
                : SRetrofit.get().httpRetrofit().create(StoreApiService.class);
        return storeApiService;
    }

    /**
     * Unlike createStore(), this ignores HostConfig. Whether HTTP or HTTPS is used depends only on
     * the Retrofit that createRetrofit builds from publicParams.
     */
    public static StoreApiService createStore(Params publicParams) {
        StoreApiService storeApiService = SRetrofit.get().createRetrofit(publicParams).create(StoreApiService.class);
        return storeApiService;
    }

    public static GlobalApiService createGlobal() {
        GlobalApiService globalApiService = HostConfig.isHttps() ?
                SRetrofit.get().httpsRetrofit().create(GlobalApiService.class)
                : SRetrofit.get().httpRetrofit().create(GlobalApiService.class);
        return globalApiService;
    }

    public static PayApiService createPay() {
        PayApiService payApiService = HostConfig.isHttps() ?
                SRetrofit.get().httpsRetrofit().create(PayApiService.class)
                : SRetrofit.get().httpRetrofit().create(PayApiService.class);
        return payApiService;
    }

    /**
     * Same pattern as the Params overload of createStore: HostConfig is not consulted.
     */
    public static PayApiService createPay(Params publicParams) {
        PayApiService payApiService = SRetrofit.get().createRetrofit(publicParams).create(PayApiService.class);
        return payApiService;
    }

    public static PersonalApiService createPersonal(Params publicParams) {
        PersonalApiService personalApiService = SRetrofit.get().createRetrofit(publicParams).create(PersonalApiService.class);
        return personalApiService;
    }
}
