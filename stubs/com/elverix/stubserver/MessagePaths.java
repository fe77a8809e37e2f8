/*
 * Stand-in server paths of the messages tab and push: newmessage/get and the push-collect URL
 * (gateway/v1/push/collect).
 *
 * Messages are kept per receiver in GameServer.state ("messages.<uid>": newest first). Other paths
 * add them with add(server, toUid, type, content), or notify() for what one user did to another
 * (type 1 a friend request, 2 a steal from the farm, 5 a like, comment or wall message: the
 * push's moments type, which the tab shows as its text and time); message_time is the server's
 * clock in milliseconds unless the content brings one. newmessage/get answers a page of 20 older than the
 * message_timestamp cursor (all when it is empty), with max_cursor = the last time sent and
 * next = 1 while older messages remain. Uploaded push tokens are kept in "push.tokens" (the
 * decoded regIds, in upload order).
 */
package com.elverix.stubserver;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class MessagePaths {
    public static final int REQUEST = 1;
    public static final int FARM = 2;
    public static final int MOMENTS = 5;
    private static final int PAGE_SIZE = 20;
    private static final AtomicLong sequence = new AtomicLong();

    public static void register(GameServer s) {
        s.route("newmessage/get", req -> {
            List<JSONObject> all = messages(s, req.userId());
            String cursor = req.param("message_timestamp", "");
            JSONArray page = new JSONArray();
            int i = 0;
            synchronized (all) {
                if (!cursor.isEmpty()) {
                    long before = Long.parseLong(cursor);
                    while (i < all.size() && all.get(i).getLong("message_time") >= before) {
                        i++;
                    }
                }
                for (; i < all.size() && page.length() < PAGE_SIZE; i++) {
                    page.put(all.get(i));
                }
                req.next = i < all.size() ? 1 : 0;
            }
            JSONObject out = new JSONObject().put("message_list", page);
            out.put("max_cursor", page.length() == 0 ? cursor
                    : String.valueOf(page.getJSONObject(page.length() - 1).getLong("message_time")));
            return out;
        });
        s.routeRaw("gateway/v1/push/collect", req -> {
            String token = new String(Base64.decode(req.param("regIds", ""), Base64.DEFAULT),
                    StandardCharsets.UTF_8);
            tokens(s).add(token);
            return "{\"status\":1}";
        });
    }

    /** Adds a message of the given type for toUid, keeping the list newest first; returns it. */
    public static JSONObject add(GameServer s, String toUid, int type, JSONObject content) {
        long time = content.optLong("message_time", System.currentTimeMillis());
        try {
            JSONObject message = new JSONObject()
                    .put("message_type", type)
                    .put("message_time", time)
                    .put("message_idx", String.valueOf(sequence.incrementAndGet()))
                    .put("message_content", content);
            List<JSONObject> all = messages(s, toUid);
            synchronized (all) {
                int at = 0;
                while (at < all.size() && all.get(at).getLong("message_time") > time) {
                    at++;
                }
                all.add(at, message);
            }
            return message;
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Tells toUid what fromUid did ("<name> <what>"), with fromUid's user fields as the messages tab
     * reads them and the extra fields; nothing when a user acts on their own things.
     */
    public static void notify(GameServer s, String toUid, String fromUid, int type, String what, JSONObject extra)
            throws Exception {
        if (toUid.equals(fromUid)) {
            return;
        }
        JSONObject from = FarmPaths.user(s, fromUid);
        String name = from.optString("username").isEmpty() ? fromUid : from.optString("username");
        JSONObject content = new JSONObject(extra.toString()).put("user_id", fromUid)
                .put("username", from.optString("username")).put("avatar", from.optString("avatar"))
                .put("user_level", from.optInt("user_level")).put("user_info", SocialPaths.userFor(s, fromUid, toUid).toString())
                .put("message", name + " " + what).put("status", 0);
        add(s, toUid, type, content);
    }

    @SuppressWarnings("unchecked")
    public static List<JSONObject> messages(GameServer s, String uid) {
        return (List<JSONObject>) s.state.computeIfAbsent("messages." + uid, k -> new ArrayList<JSONObject>());
    }

    @SuppressWarnings("unchecked")
    public static List<String> tokens(GameServer s) {
        return (List<String>) s.state.computeIfAbsent("push.tokens",
                k -> java.util.Collections.synchronizedList(new ArrayList<String>()));
    }
}
