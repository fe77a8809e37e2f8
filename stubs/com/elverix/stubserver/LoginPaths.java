/*
 * Stand-in server paths of the login part: user/vercode (asks for an SMS code; the code it "sends"
 * is kept in state "login.code.<phone>", a phone listed in state "login.blacklist" (a Set) gets
 * 4002), user/login for login types 0 (phone + code, -8 when wrong; a phone of no account that a
 * signed-in account sends, with its user_id and token, is bound to that account), 1 (phone + password hash, -11
 * when wrong; a phone without a password gets this one), 8 (token: the user of the common params
 * user_id and token, -7 when the token is not the user's), 10 (guest, one per device: its dmpid) and 20
 * (Facebook, one per open_id), answering output.user as GameJsonParser.parseUser reads it, and the
 * gateway's getDmpId. Users live in the core's shared users map (GameServer.user), each created
 * with FarmPaths.newUser's record and starting farm; passwords in state "login.pwd.<user id>".
 */
package com.elverix.stubserver;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class LoginPaths {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1000001);
    private static final Random RANDOM = new Random();

    public static void register(GameServer s) {
        s.route("user/vercode", req -> {
            synchronized (s) {
                String phone = req.param("phone", "");
                JSONObject user = find(s, "phone", phone);
                JSONObject flags = new JSONObject()
                        .put("is_new", user == null ? 1 : 0)
                        .put("has_pwd", user != null && s.state.containsKey("login.pwd." + user.optString("user_id")) ? 1 : 0);
                if (blacklist(s).contains(phone)) {
                    // The client reads the flags of a refused request from its message.
                    throw new GameServer.ApiError(4002, new JSONObject().put("output", flags).toString());
                }
                s.state.put("login.code." + phone, String.format("%04d", RANDOM.nextInt(10000)));
                return flags;
            }
        });
        s.route("user/login", req -> {
            synchronized (s) {
                JSONObject user;
                boolean created = false;
                switch (req.intParam("login_type", -1)) {
                    case 0: {
                        String phone = req.param("phone", "");
                        Object code = s.state.get("login.code." + phone);
                        if (code == null || !code.equals(req.param("vercode"))) {
                            throw new GameServer.ApiError(-8, "wrong code");
                        }
                        s.state.remove("login.code." + phone);
                        user = find(s, "phone", phone);
                        JSONObject signedIn = s.users.get(req.param("user_id", ""));
                        if (user == null && signedIn != null && signedIn.optString("token").equals(req.param("token"))) {
                            user = signedIn.put("phone", phone);
                        } else if (user == null) {
                            user = create(s, "phone", phone);
                            created = true;
                        }
                        break;
                    }
                    case 1: {
                        String phone = req.param("phone", "");
                        user = find(s, "phone", phone);
                        if (user == null) {
                            user = create(s, "phone", phone);
                            created = true;
                        }
                        String key = "login.pwd." + user.optString("user_id");
                        Object pwd = s.state.get(key);
                        if (pwd == null) {
                            s.state.put(key, req.param("pwd", ""));
                        } else if (!pwd.equals(req.param("pwd"))) {
                            throw new GameServer.ApiError(-11, "wrong password");
                        }
                        break;
                    }
                    case 8: {
                        user = s.users.get(req.param("user_id", ""));
                        if (user == null || !user.optString("token").equals(req.param("token"))) {
                            throw new GameServer.ApiError(-7, "token expired");
                        }
                        FarmPaths.user(s, user.getString("user_id"));   // its stamina grown
                        return new JSONObject().put("user", new JSONObject(user.toString()).put("is_new", 0));
                    }
                    case 10: {
                        String device = req.param("dmpid", "");
                        device = device.isEmpty() ? req.param("uuid", "") : device;
                        user = device.isEmpty() ? null : find(s, "guest_uuid", device);
                        if (user == null) {
                            user = create(s, "guest_uuid", device.isEmpty() ? UUID.randomUUID().toString() : device);
                            created = true;
                        }
                        break;
                    }
                    case 20: {
                        String openId = req.param("open_id", "");
                        if (openId.isEmpty()) {
                            throw new GameServer.ApiError(0, "no open_id");
                        }
                        user = find(s, "open_id", openId);
                        if (user == null) {
                            user = create(s, "open_id", openId);
                            created = true;
                        }
                        break;
                    }
                    default:
                        throw new GameServer.ApiError(0, "unknown login_type");
                }
                FarmPaths.user(s, user.getString("user_id"));   // its stamina grown
                // Every login hands out a new token; an older one then expires.
                user.put("token", UUID.randomUUID().toString()).put("login_type", req.intParam("login_type", 0));
                return new JSONObject().put("user", new JSONObject(user.toString()).put("is_new", created ? 1 : 0));
            }
        });
        s.routeRaw("gateway/v1/ucenter/getDmpId", req -> new JSONObject()
                .put("data", "dmp-" + Integer.toHexString(req.param("androidId", "").hashCode())).toString());
    }

    @SuppressWarnings("unchecked")
    private static Set<String> blacklist(GameServer s) {
        Object set = s.state.get("login.blacklist");
        return set instanceof Set ? (Set<String>) set : Collections.<String>emptySet();
    }

    private static JSONObject find(GameServer s, String key, String value) {
        for (Iterator<JSONObject> it = s.users.values().iterator(); it.hasNext(); ) {
            JSONObject user = it.next();
            if (value.equals(user.optString(key, null))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject create(GameServer s, String key, String value) throws Exception {
        String id = String.valueOf(NEXT_ID.getAndIncrement());
        return FarmPaths.newUser(s, id).put("short_id", id).put(key, value).put("username", "");
    }
}
