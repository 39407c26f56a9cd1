/*
 * Tests SRetrofit end to end against a real HTTP server on loopback. Each test first sets the
 * status and body the server will answer with. request() then builds a Retrofit through SRetrofit
 * with the given public parameters, enqueues one call and polls until the listener has a status.
 * The assertions check both the parsed envelope and the raw query the server recorded.
 */
package com.norberel.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norberel.common.util.Md5Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.http.GET;

/** The request path of the common network layer: public parameters, sign, and the envelope. */
@RunWith(RobolectricTestRunner.class)
public class SRetrofitTest {

    interface Api {
        @GET("mapi/test")
        Call<RequestResult<String>> get();
    }

    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile. It stays
     * null when a request carries no query string.
     */
    private volatile String query;
    private volatile int httpCode;
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which request() reads back through
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which the empty-body test relies
            // on; 0 would announce a chunked body instead.
            exchange.sendResponseHeaders(httpCode, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // SRetrofit is a process-wide singleton, so the application context is set again before
        // every test.
        SRetrofit.get().setContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * A listener that only records. A null status means no callback has arrived yet, and request()
     * polls on exactly that.
     */
    private static class Result implements IRequestListener<String> {
        String data;
        Status status;

        @Override
        public void onSuccess(Call<RequestResult<String>> call, String data, Status status) {
            this.data = data;
            this.status = status;
        }

        @Override
        public void onFailed(Call<RequestResult<String>> call, Status status, Throwable throwable) {
            this.status = status;
        }
    }

    private Result request(Map<String, String> pubParams) throws Exception {
        Params params = new Params().baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .setPubParams(pubParams);
        Api api = SRetrofit.get().createRetrofit(params).create(Api.class);
        Result result = new Result();
        SRetrofit.get().enqueue(api.get(), result);
        // Waits at most 500 × 10 ms, about five seconds. Idling the main looper runs whatever was
        // posted to it, so listener callbacks delivered there can set status.
        for (int i = 0; i < 500 && result.status == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    private static Map<String, String> parse(String query) throws Exception {
        // The TreeMap sorts by key, although the assertions only look values up.
        Map<String, String> map = new TreeMap<>();
        for (String pair : query.split("&")) {
            // The limit of 2 keeps any '=' inside a value intact. Every pair must contain '=', or
            // kv[1] does not exist.
            String[] kv = pair.split("=", 2);
            map.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    @Test
    public void requestCarriesPublicParamsTimestampAndSign() throws Exception {
        httpCode = 200;
        body = "{\"code\":0,\"data\":\"ok\",\"sessionId\":\"s1\"}";
        Map<String, String> pub = new LinkedHashMap<>();
        pub.put("sessionId", "abc");
        pub.put("appVersion", "1.0");
        Result result = request(pub);

        assertEquals("ok", result.data);
        // The envelope's own sessionId reaches the listener through Status, not through data.
        assertEquals("s1", result.status.sessionId);
        Map<String, String> sent = parse(query);
        assertEquals("abc", sent.get("sessionId"));
        assertEquals("1.0", sent.get("appVersion"));
        // sign = MD5 of the parameters in key order, timestamp among them, then the private key
        String expected = Md5Utils.md5("appVersion=1.0&sessionId=abc&timestamp=" + sent.get("timestamp")
                + "&key=" + CommonInterceptor.PRIVATEKEY);
        assertEquals(expected, sent.get("sign"));
    }

    @Test
    public void nonZeroCodeFailsWithTheServerMessages() throws Exception {
        httpCode = 200;
        body = "{\"code\":1010,\"message\":[{\"code\":1010,\"message\":\"会话已过期\",\"params\":{\"field\":\"session\"}}]}";
        // Null public parameters: assertNull(query) below shows that nothing is appended, not even
        // timestamp or sign.
        Result result = request(null);

        assertNull(result.data);
        assertEquals(1010, result.status.code);
        assertEquals("会话已过期", result.status.getFirstMsg());
        // getMessage finds a message by one of its params, here field=session from the body's
        // message array.
        assertEquals(1010, result.status.getMessage("field", "session").code);
        assertNull(query);
    }

    @Test
    public void httpErrorWithoutBodyIsAResponseFailure() throws Exception {
        httpCode = 500;
        body = "";
        Result result = request(null);

        // A 500 with no body has no envelope to parse, so it counts as a response failure that
        // carries the HTTP code as netCode.
        assertTrue(result.status.isResponseFailed());
        assertEquals(500, result.status.netCode);
    }
}
