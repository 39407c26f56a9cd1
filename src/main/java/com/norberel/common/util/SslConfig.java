/*
 * Builds TLS pieces for HTTP clients from shared static settings: the chosen certificate resource,
 * and the API and image host names. createSslSocketFactory trusts only the certificates in the
 * selected BKS keystore, so selectCertificate must run before it to take effect.
 * createTrustManager instead returns the platform default X509 trust manager.
 * createHostnameVerifier allows only the two configured hosts.
 */
package com.norberel.common.util;

import android.content.Context;

import com.norberel.base.AppRes;
import com.norberel.common.log.Logger;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

public class SslConfig {
    private static final String TAG = SslConfig.class.getSimpleName();
    /**
     * The position passed to selectCertificate indexes this array. Positions 0 and 1 hold the same
     * resource.
     */
    private static final int[] sslCertResIds = {AppRes.CertRes.ueaterdev, AppRes.CertRes.ueaterdev, AppRes.CertRes.ueatercom};
    private static int certResId = sslCertResIds[0];
    private static String apiHost = "mapi.service.example";
    private static String imageHost = "image.service.example";

    /**
     * A position at or past the array length falls back to the first entry. A negative position is
     * not checked and throws ArrayIndexOutOfBoundsException.
     */
    public static void selectCertificate(int position) {
        if (sslCertResIds.length <= position) {
            certResId = sslCertResIds[0];
        } else {
            certResId = sslCertResIds[position];
        }
    }

    public static void setApiHost(String host) {
        apiHost = host;
    }

    public static void setImageHost(String host) {
        imageHost = host;
    }

    public static SSLSocketFactory createSslSocketFactory(Context context) {
        SSLSocketFactory ssf = null;
        if(context == null) {
            Logger.error(TAG, "context is null");
            throw new NullPointerException("context is null");
        }
        try {
            SSLContext ctx = SSLContext.getInstance("TLS");//得到一个SSLContext实例。
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The keystore holds the trusted server certificates, so the resulting trust managers
            // accept only chains they vouch for.
            KeyStore tks = KeyStore.getInstance("BKS");

            //从res/raw文件夹下得到证书文件的输入流InputStream
            InputStream is = context.getResources().openRawResource(certResId);
            try {
                //把得到的输入流InputStream传入密钥库
                tks.load(is, "KEYSTORE_PASSWORD".toCharArray());//第二个参数，是证书的密码
            } finally {
                is.close();//最后一定记得把InputStream关闭
            }
            //把密钥库传给TrustManagerFactory类
            tmf.init(tks);
            //用TrustManagerFactory得到的TrustManager初始化SSLContext
            ctx.init(null, tmf.getTrustManagers(), new SecureRandom());
            //从SSLContext得到SSLSocketFactory
            ssf = ctx.getSocketFactory();

        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, e.getMessage());
        }
        // Returns null when any step fails, since the exception is only logged.
        return ssf;
    }

    // Returns the platform default trust manager
    public static X509TrustManager createTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
        // Reached only when initialisation failed or no X509TrustManager was found.
        throw new IllegalStateException("No X509TrustManager available");
    }

    public static HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // The host fields are read on every call, so later setApiHost or setImageHost
                // calls also apply to verifiers already created. A name must match one host
                // exactly and also pass OkHttp's certificate hostname check.
                return (apiHost.equals(s)
                        || imageHost.equals(s))
                        && OkHostnameVerifier.INSTANCE.verify(s, sslSession);
            }
        };
    }
}
