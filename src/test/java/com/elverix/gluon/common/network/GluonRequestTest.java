/*
 * Checks GluonRequest against routes registered on the local GameServer. The echo route returns
 * the received params, plus an "order" array of their key names, and sets next to 3. Other routes
 * throw ApiError or write raw envelopes to reach each status branch. Method 1 is expected to add
 * common params and a sign, and method 0 to send keys sorted without a sign. Answer records what
 * either callback received and on which thread.
 */
package com.elverix.gluon.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.utils.HashUtils;
import com.elverix.framework.utils.PayloadUtils;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.stubserver.GameServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GluonRequestTest {
    private final GameServer server = GameServer.start();

    @Before
    public void setUp() {
        // Every request in these tests runs with the user id set to "42".
        UserManager.getInstance().setUserId("42");
        // The route returns a copy of the params with "order" added, listing the key names in the
        // order the server saw them.
        server.route("net/test/echo", req -> {
            req.next = 3;
            return new JSONObject(req.params).put("order", new JSONArray(req.params.keySet()));
        });
    }

    @Test
    public void apiCallAnswersOutputAndNextOnTheMainThread() throws Exception {
        Answer answer = new Answer();
        // The answer arrives later on the main looper; the loop idles it for up to 500 rounds of
        // 10 ms, about 5 seconds, until a callback has run.
        request(0, "net/test/echo", answer, "a", "1").sendOnMainThread();
        for (int i = 0; i < 500 && answer.thread == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(Looper.getMainLooper().getThread(), answer.thread);
        assertEquals(1, answer.code);
        assertEquals("1", new JSONObject(answer.output).getString("a"));
        assertEquals(3, answer.next);
    }

    @Test
    public void envelopeBranches() throws Exception {
        server.route("net/test/expired", req -> {
            // An ApiError reaches onSuccess with code -7 and the message "expired" as output, and
            // status listeners also see -7.
            throw new GameServer.ApiError(-7, "expired");
        });
        // Raw routes write the envelope directly: status 2 with data, status 0 with data, status 1
        // without data, and a body that is not JSON.
        server.routeRaw("net/test/status2", req -> "{\"status\":2,\"data\":\"" + PayloadUtils.encode("{}") + "\"}");
        server.routeRaw("net/test/plain0", req -> "{\"status\":0,\"data\":\"" + PayloadUtils.encode("{\"output\":\"plain\"}") + "\"}");
        server.routeRaw("net/test/nodata", req -> "{\"status\":1}");
        server.routeRaw("net/test/text", req -> "not json");
        List<Integer> seen = new ArrayList<>();
        GluonRequest.addStatusListener(seen::add);

        Answer expired = send(0, "net/test/expired");
        assertEquals(-7, expired.code);
        assertEquals("expired", expired.output);
        assertTrue(seen.contains(-7));
        Answer noData = send(0, "net/test/nodata");
        assertEquals(1, noData.code);
        assertNull(noData.output);
        // Status 2 reaches onError as 2. Status 0 and a non-JSON body both give -1, and an unknown
        // route gives the HTTP 404. Listeners heard -7 but not 2.
        assertEquals(2, send(0, "net/test/status2").errorCode);
        assertEquals(-1, send(0, "net/test/plain0").errorCode);
        assertEquals(-1, send(1, "net/test/text").errorCode);
        assertEquals(404, send(0, "net/test/missing").errorCode);
        assertFalse(seen.contains(2));
    }

    @Test
    public void postCarriesTheCommonParamsAndTheirSign() throws Exception {
        // The sign is rebuilt from every returned key except sign and order. TreeMap sorts the
        // keys, the pairs are joined as k=v& with a trailing &, the fixed secret is appended, and
        // the whole string is hashed by HashUtils.hash. For example, {a:1, b:2} becomes "a=1&b=2&"
        // plus the secret.
        JSONObject got = new JSONObject(send(1, "net/test/echo", "text", "a b").output);
        assertEquals("a b", got.getString("text"));
        assertTrue(got.has("uuid") && got.has("appver") && got.has("network_type"));
        Map<String, String> signed = new TreeMap<>();
        for (Iterator<String> it = got.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("sign") && !k.equals("order")) {
                signed.put(k, got.getString(k));
            }
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> kv : signed.entrySet()) {
            query.append(kv.getKey()).append('=').append(kv.getValue()).append('&');
        }
        assertEquals(HashUtils.hash(query + "YOUR_SIGN_SECRET"), got.getString("sign"));
    }

    @Test
    public void getSendsParamsInKeyOrderWithoutSign() throws Exception {
        // zz is given before aa, yet the order starts with aa and rises strictly, so the GET
        // params are sent in key order.
        JSONObject got = new JSONObject(send(0, "net/test/echo", "zz", "2", "aa", "1").output);
        JSONArray order = got.getJSONArray("order");
        assertEquals("aa", order.getString(0));
        for (int i = 1; i < order.length(); i++) {
            assertTrue(order.getString(i - 1).compareTo(order.getString(i)) < 0);
        }
        assertEquals("zz", order.getString(order.length() - 1));
        assertFalse(got.has("sign"));
    }

    /**
     * The varargs are read as alternating key and value; an odd count throws
     * ArrayIndexOutOfBoundsException at params[i + 1].
     */
    private static GluonRequest request(int method, String path, Answer answer, String... params) {
        GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(method)
                .setUrl(ApiUrlBuilder.buildApiUrl(path));
        builder.params = new RequestParams();
        for (int i = 0; i < params.length; i += 2) {
            builder.params.put(params[i], params[i + 1]);
        }
        return builder.setCallback(answer).build();
    }

    private static Answer send(int method, String path, String... params) {
        Answer answer = new Answer();
        // Callers read the Answer as soon as send returns, so these tests expect send to deliver
        // its callback before returning.
        request(method, path, answer, params).send();
        return answer;
    }

    static final class Answer implements RequestCallback {
        /**
         * Integer.MIN_VALUE marks a callback that never ran: code keeps it after onError, and
         * errorCode keeps it after onSuccess.
         */
        int code = Integer.MIN_VALUE;
        int errorCode = Integer.MIN_VALUE;
        String output;
        int next;
        Thread thread;

        @Override
        public void onSuccess(int errorCode, String op, int next, Map<String, Object> extras) {
            this.code = errorCode;
            this.output = op;
            this.next = next;
            this.thread = Thread.currentThread();
        }

        @Override
        public void onError(int errorCode, Exception exception, Map<String, Object> extras) {
            this.errorCode = errorCode;
            this.thread = Thread.currentThread();
        }
    }
}
