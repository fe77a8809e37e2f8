/*
 * Stand-in server paths of the farm screens (the PK panel on a friend's farm): friend/versus.
 * It answers the two players' steal counts against each other, as FarmPaths counts them when a
 * receipt takes a crop from another user's land ("steals.<thief>.<owner>" in GameServer.state).
 */
package com.elverix.stubserver;

import org.json.JSONObject;

public final class MainPaths {

    public static void register(GameServer s) {
        // uid is the other player; the caller is the user the client identifies itself as.
        s.route("friend/versus", req -> {
            String me = req.userId();
            String friend = req.param("uid");
            return new JSONObject().put(me, steals(s, me, friend)).put(friend, steals(s, friend, me));
        });
    }

    static int steals(GameServer s, String thief, String owner) {
        Object count = s.state.get("steals." + thief + "." + owner);
        return count == null ? 0 : (Integer) count;
    }
}
