/*
 * Builds Retrofit instances and OkHttp clients from Params and runs RequestResult calls, turning
 * each response into a Status for an IRequestListener. One lazily created instance holds the
 * default Params, the global listener and an SCallManager. The Context and the debug flag are
 * static and are read whenever a client is built or a failure is classified. For asynchronous
 * calls, enqueue registers the call under a tag, and the callback removes it before
 * processOnResponse or processOnFailure chooses onSuccess or onFailed and reports the URL and
 * outcome to the global listener.
 */
package com.norberel.common.network;

import android.content.Context;

import com.norberel.common.log.Logger;
import com.norberel.common.util.NetworkUtils;
import com.norberel.common.util.SslConfig;
import com.norberel.imgcofig.ImageConfig;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SRetrofit {
    private static final int CONNECT_TIMEOUT = 15;
    private static final int READ_TIMEOUT = 15;
    private static final int WRITE_TIMEOUT = 15;
    private static boolean mDebug = true;
    private static Context mContext;
    private static SRetrofit mInstance;
    private Params mParams;
    private SCallManager mCallManager = new SCallManager();
    private IRequestListener.IGlobalRequestListener mGlobalListener;

    private SRetrofit() {}

    /**
     * Synchronized so that concurrent first calls cannot create two instances; every caller shares
     * the same default Params, call manager and global listener.
     */
    public synchronized static SRetrofit get() {
        if (mInstance == null) {
            mInstance = new SRetrofit();
        }
        return mInstance;
    }

    /**
     * Read each time getOkHttpClient runs, so a change affects only clients built afterwards; true
     * adds the body-level logging interceptor.
     */
    public static void setDebug(boolean d) {
        mDebug = d;
    }

    public void setDefaultParam(Params params) {
        mParams = params;
    }

    public Params getDefaultParam() {
        return mParams;
    }

    public void setContext(Context context) {
        // Kept as the application context in a static field; processOnFailure passes it to the
        // network check, and HTTPS clients hand it to SslConfig.
        mContext = context.getApplicationContext();
    }

    /**
     * Requires setDefaultParam first, since mParams is dereferenced here; only the base URL and
     * public params are copied, and it differs from httpsRetrofit only in the mode value given to
     * Params.
     */
    public Retrofit httpRetrofit() {
        return createRetrofit(new Params().baseUrl(mParams.getBaseUrl())
                .httpMode(0)
                .setPubParams(mParams.getPubParams()));
    }

    public Retrofit httpsRetrofit() {
        return createRetrofit(new Params().baseUrl(mParams.getBaseUrl())
                .httpMode(1)
                .setPubParams(mParams.getPubParams()));
    }

    public Retrofit createRetrofit(Params params) {
        return createRetrofit(params, CONNECT_TIMEOUT, READ_TIMEOUT, WRITE_TIMEOUT);
    }

    /**
     * Uses the default Params, so setDefaultParam must come first, and applies the one value in
     * seconds to the connect, read and write timeouts.
     */
    public Retrofit createRetrofit(int timeOut) {
        return createRetrofit(mParams, timeOut, timeOut, timeOut);
    }

    public Retrofit createRetrofit(Params params, int connectTimeOut, int readTimeOut,
                                   int writeTimeOut) {
        // Retrofit asks converter factories in the order added: Gson converts request and response
        // bodies, and string conversions, which GsonConverterFactory does not supply, fall through
        // to the JsonQueryParameters factory.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(params.getResultBaseUrl())
                .client(getOkHttpClient(params.getPubParams(), params.isHttps(), connectTimeOut, readTimeOut, writeTimeOut))
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(new JsonQueryParameters.JsonStringConverterFactory(
                        GsonConverterFactory.create()))
                .build();
        return retrofit;
    }

    public void cancelCalls(Object tag) {
        mCallManager.cancelCalls(tag);
    }

    /**
     * Blocks the calling thread; returns null when the call throws or the body is null, so callers
     * must check the result before reading its Status.
     */
    public <T> RequestResult<T> execute(Call<RequestResult<T>> call) {
        RequestResult<T> requestResult = null;
        try {
            retrofit2.Response<RequestResult<T>> response = call.execute();
            if (response != null) {
                requestResult = response.body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestResult;
    }

    public <T> void enqueue(final Object tag, Call<RequestResult<T>> call, final IRequestListener requestListener) {
        // Registered before enqueueing so that cancelCalls with the same tag can reach it while it
        // is in flight; both callbacks remove it again before any listener runs.
        mCallManager.addCall(tag, call);
        call.enqueue(new Callback<RequestResult<T>>() {

            @Override
            public void onResponse(Call<RequestResult<T>> call, Response<RequestResult<T>> response) {
                mCallManager.removeCall(tag, call);
                processOnResponse(call, response, requestListener);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                mCallManager.removeCall(tag, call);
                processOnFailure(call, t, requestListener);
            }
        });
    }

    public <T> void enqueue(Call<RequestResult<T>> call, final IRequestListener requestListener) {
        enqueue(null, call, requestListener);
    }

    private <T> void processOnResponse(Call<RequestResult<T>> call, Response<RequestResult<T>> response, IRequestListener<T> requestListener) {
        // With no listener the response is only logged, and the global listener is not told
        // either.
        if (requestListener == null) {
            Logger.error(getClass().getSimpleName(), " requestListener == null ");
        } else if (response == null || response.body() == null) {
            Logger.error(getClass().getSimpleName(), " response or body is null , " + response);
            Status status = new Status();
            status.code = Status.CODE_RESPONSE_FAILED;
            if (response != null) {
                status.netCode = response.code();
            }
            requestListener.onFailed(call, status, null);
        } else {
            RequestResult<T> result = response.body();
            Status status = result.getStatus();
            // The server's Status comes from the body; netCode is overwritten with the HTTP status
            // code so listeners see both values.
            status.netCode = response.code();
            // The global listener hears about every parsed response, success or not, before the
            // per-call listener; the URL stays an empty string if it cannot be read.
            if (mGlobalListener != null) {
                String url = "";
                try {
                    if (response != null) {
                        okhttp3.Response resp = response.raw();
                        if (resp != null && resp.request() != null) {
                            if (resp.request().url() != null) {
                                url = resp.request().url().toString();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mGlobalListener.onRequestResult(url, result, null);
            }

            // onSuccess needs both an HTTP success code and a body status code of 0; for example,
            // HTTP 200 with status code 3 goes to onFailed with that status.
            if (response.isSuccessful()) {
                T data = result.data;
                if (status.isSuccess()) {
                    requestListener.onSuccess(call, data, status);
                } else {
                    requestListener.onFailed(call, status, null);
                }
            } else {
                requestListener.onFailed(call, status, null);
            }
        }
    }

    /**
     * Runs for transport errors and cancellations alike; the code is CODE_NONET when NetworkUtils
     * reports no network, otherwise CODE_RESPONSE_FAILED, and the throwable is kept in status.exp.
     */
    private void processOnFailure(Call call, Throwable exp, IRequestListener requestListener) {
        Logger.info("SRetrofit", " onFailure " + exp);
        Status status = new Status();
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            status.code = Status.CODE_RESPONSE_FAILED;
        } else {
            status.code = Status.CODE_NONET;
        }
        status.exp = exp;
        // The per-call listener is notified first; the global listener then receives a null result
        // together with the throwable.
        if (requestListener != null) {
            requestListener.onFailed(call, status, exp);
        }
        if (mGlobalListener != null) {
            String url = "";
            try {
                if (call != null) {
                    Request req = call.request();
                    if (req != null && req.url() != null && req.url().url() != null) {
                        url = req.url().url().toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mGlobalListener.onRequestResult(url, null, exp);
        }
    }

    /**
     * No public params are attached; the HTTPS choice follows ImageConfig, and the default
     * 15-second timeouts apply.
     */
    public OkHttpClient getGlideOkHttpClient() {
        return getOkHttpClient(null, ImageConfig.isHttps());
    }

    private OkHttpClient getOkHttpClient(Map<String, String> pubParams, boolean isHttps) {
        return getOkHttpClient(pubParams, isHttps, CONNECT_TIMEOUT, READ_TIMEOUT, WRITE_TIMEOUT);
    }

    private OkHttpClient getOkHttpClient(Map<String, String> pubParams, boolean isHttps,
                                         int connectTimeOut, int readTimeOut, int writeTimeOut) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(connectTimeOut, TimeUnit.SECONDS);
        builder.readTimeout(readTimeOut, TimeUnit.SECONDS);
        builder.writeTimeout(writeTimeOut, TimeUnit.SECONDS);
        // OkHttp runs application interceptors in the order added, so CommonInterceptor, built
        // from pubParams, acts before the logger and its changes appear in the log.
        CommonInterceptor interceptor = new CommonInterceptor(pubParams);
        builder.addInterceptor(interceptor);
        if (mDebug) {
            builder.addInterceptor(logInterceptor());
        }
        // Only HTTPS clients get the hostname verifier, socket factory and trust manager from
        // SslConfig, which receives the static Context.
        if (isHttps) {
            builder.hostnameVerifier(SslConfig.createHostnameVerifier());
            builder.sslSocketFactory(SslConfig.createSslSocketFactory(mContext), SslConfig.createTrustManager());
            builder.retryOnConnectionFailure(true);
        }
        return builder.build();
    }

    public void registerGlobalListener(IRequestListener.IGlobalRequestListener listener) {
        // Only one global listener is held; registering again replaces it, and
        // unRegisterGlobalListener clears it.
        mGlobalListener = listener;
    }

    public void unRegisterGlobalListener() {
        mGlobalListener = null;
    }

    /**
     * Level BODY logs request and response lines, headers and bodies, and each line is forwarded
     * to Logger.verbose.
     */
    public static HttpLoggingInterceptor logInterceptor() {
        HttpLoggingInterceptor logger = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logger.verbose("RetrofitLog", "retrofitBack = " + message);
            }
        });
        logger.setLevel(HttpLoggingInterceptor.Level.BODY);
        return logger;
    }
}
