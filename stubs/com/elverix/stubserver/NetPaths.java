/*
 * Stand-in server paths of the HTTP/upload part: user/update (profile with or without an avatar
 * file) and post/imgupload (a moment's image). Stored files are served at GameServer.fileUrl.
 */
package com.elverix.stubserver;

import org.json.JSONObject;

public final class NetPaths {

    public static void register(GameServer s) {
        s.route("user/update", req -> {
            JSONObject user = s.user(req.userId());
            if (req.param("username") != null) {
                user.put("username", req.param("username"));
            }
            if (req.param("gender") != null) {
                user.put("gender", req.intParam("gender", 0));
            }
            GameServer.Upload avatar = req.files.get(req.param("filekey", "avatar"));
            if (avatar != null) {
                user.put("avatar", s.putFile("avatar_" + req.userId() + "_" + avatar.fileName, avatar.bytes));
            }
            return new JSONObject().put("user", user);
        });
        s.route("post/imgupload", req -> {
            GameServer.Upload image = req.files.get("post_img");
            if (image == null) {
                throw new GameServer.ApiError(0, "no post_img");
            }
            String name = "post_" + System.nanoTime() + "_" + image.fileName;
            return new JSONObject().put("post_img_url", s.putFile(name, image.bytes));
        });
    }
}
