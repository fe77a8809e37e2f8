/*
 * Stand-in server paths of moments, the Me tab, friends and contacts: post/getinfo, post/addpost,
 * post/addlike, post/addcomment (post/imgupload is NetPaths'), user/getfriendlist, user/isfarmavb,
 * user/search, user/detail (FarmPaths' answer plus the caller's relation to the user),
 * message/sendfriendrequest, message/acceptfriendrequest, message/getfriendrequest,
 * message/potentialfriends, message/getpotentialList and rank/minigame.
 *
 * It keeps in GameServer.state the friendships ("social.friends": uid -> set of uids), the friend
 * requests ("social.requests": list of {from, to, message, create_time, status}), the posts
 * ("social.posts", newest last, each with its likers) and the wall visitors ("social.visitors":
 * wall owner -> visitor uids). A user's relation to the caller is 3 friends, 1 request sent by the
 * caller, 2 request received by the caller, else 0. Rankings are the ones rank/uminigameranking
 * stored ("ranking.<game_type>.<uid>"). A farm can be reaped when one of its lands holds a crop.
 * A request, a like, a comment or reply, a message on another user's wall each give the receiver
 * a message (MessagePaths.notify); an accepted request's message shows it accepted.
 * Tests add users with GameServer.user and relations with befriend() / request().
 */
package com.elverix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class SocialPaths {

    public static void register(GameServer s) {
        s.route("post/getinfo", req -> posts(s, req));
        s.route("post/addpost", req -> {
            String picUrls = req.param("pic_urls");
            JSONObject post = post(s, req.userId(), req.param("uid", req.userId()), text(req),
                    picUrls == null || picUrls.isEmpty() ? new String[0] : picUrls.split("\\|"));
            MessagePaths.notify(s, post.getString("own_user_id"), req.userId(), MessagePaths.MOMENTS,
                    "left a message on your wall", new JSONObject());
            return new JSONObject().put("posts", view(post, req.userId()));
        });
        s.route("post/addlike", req -> {
            JSONObject post = post(s, req.param("post_id"));
            synchronized (post) {
                Set<String> likers = set(post.getJSONArray("likers"));
                if (req.intParam("like_status", 0) == 1) {
                    if (likers.add(req.userId())) {
                        MessagePaths.notify(s, post.getString("post_user_id"), req.userId(), MessagePaths.MOMENTS,
                                "liked your post", new JSONObject());
                    }
                } else {
                    likers.remove(req.userId());
                }
                post.put("likers", new JSONArray(likers)).put("like_num", likers.size());
            }
            return null;
        });
        s.route("post/addcomment", req -> {
            String me = req.userId();
            JSONObject post = post(s, req.param("post_id"));
            String target = req.param("uid", "");
            synchronized (post) {
                JSONArray comments = post.getJSONArray("comments");
                JSONObject comment = new JSONObject()
                        .put("comment_id", comments.length() + 1)
                        .put("post_id", post.getString("post_id"))
                        .put("user_id", me)
                        .put("username", FarmPaths.user(s, me).optString("username"))
                        .put("uid", target)
                        .put("uid_username", target.isEmpty() ? "" : FarmPaths.user(s, target).optString("username"))
                        .put("text", text(req))
                        .put("modify_time", System.currentTimeMillis() / 1000);
                comments.put(comment);
                post.put("comment_num", comments.length());
                MessagePaths.notify(s, post.getString("post_user_id"), me, MessagePaths.MOMENTS,
                        "commented on your post", new JSONObject());
                if (!target.isEmpty() && !target.equals(post.getString("post_user_id"))) {
                    MessagePaths.notify(s, target, me, MessagePaths.MOMENTS, "replied to you", new JSONObject());
                }
                return new JSONObject().put("comment", comment);
            }
        });

        s.route("user/getfriendlist", req -> {
            String me = req.userId();
            JSONArray users = new JSONArray();
            for (String friend : friends(s, me)) {
                users.put(userFor(s, friend, me));
            }
            return new JSONObject().put("user", users);
        });
        s.route("user/isfarmavb", req -> {
            JSONArray reapable = new JSONArray();
            for (String uid : req.param("uid_list", "").split(",")) {
                if (!uid.isEmpty() && canReap(s, uid)) {
                    reapable.put(uid);
                }
            }
            return reapable;
        });
        s.route("user/search", req -> {
            String me = req.userId();
            String key = req.param("search_key", "");
            String phone = req.param("ccode", "91") + "-" + key;
            JSONArray users = new JSONArray();
            for (String uid : new ArrayList<>(s.users.keySet())) {
                JSONObject user = s.users.get(uid);
                if (!uid.equals(me) && (key.equals(user.optString("short_id")) || phone.equals(user.optString("phone"))
                        || key.equals(user.optString("username")))) {
                    users.put(userFor(s, uid, me));
                }
            }
            return new JSONObject().put("user", users);
        });
        s.route("user/detail", req -> new JSONObject().put("user", userFor(s, req.param("uid"), req.userId())));

        s.route("message/sendfriendrequest", req -> {
            String me = req.userId();
            String to = req.param("uid");
            int relation = relation(s, to, me);
            if (relation == 2) {
                befriend(s, me, to);
            } else if (relation == 0) {
                request(s, me, to, req.param("message", ""));
            }
            return new JSONObject().put("user", userFor(s, to, me));
        });
        s.route("message/acceptfriendrequest", req -> {
            String me = req.userId();
            String from = req.param("uid");
            if (relation(s, from, me) != 2) {
                throw new GameServer.ApiError(-4, "no friend request");
            }
            befriend(s, me, from);
            return new JSONObject().put("user", userFor(s, from, me));
        });
        s.route("message/getfriendrequest", req -> {
            String me = req.userId();
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject request : requests(s)) {
                if (me.equals(request.getString("to"))) {
                    mine.add(0, request);
                }
            }
            JSONArray answer = new JSONArray();
            for (JSONObject request : page(mine, req)) {
                String from = request.getString("from");
                JSONObject user = FarmPaths.user(s, from);
                answer.put(new JSONObject().put("message", request.optString("message"))
                        .put("status", request.getInt("status"))
                        .put("create_time", request.getLong("create_time"))
                        .put("username", user.optString("username"))
                        .put("user_id", from)
                        .put("user_info", userFor(s, from, me).toString()));
            }
            return answer;
        });
        s.route("message/potentialfriends", req -> {
            String me = req.userId();
            JSONArray users = new JSONArray();
            for (String uid : byPhones(s, req.param("phones", ""), me)) {
                users.put(userFor(s, uid, me));
            }
            return new JSONObject().put("user", users);
        });
        s.route("message/getpotentialList", req -> {
            String me = req.userId();
            JSONArray requested = new JSONArray();
            JSONArray potential = new JSONArray();
            JSONArray related = new JSONArray();
            Set<String> offered = new LinkedHashSet<>();
            for (JSONObject request : requests(s)) {
                if (me.equals(request.getString("to")) && request.getInt("status") == 0
                        && offered.add(request.getString("from"))) {
                    requested.put(userFor(s, request.getString("from"), me));
                }
            }
            for (String uid : byPhones(s, req.param("phones", ""), me)) {
                if (relation(s, uid, me) != 3 && offered.add(uid)) {
                    potential.put(userFor(s, uid, me));
                }
            }
            Set<String> myFriends = friends(s, me);
            for (String friend : myFriends) {
                for (String uid : friends(s, friend)) {
                    if (!uid.equals(me) && !myFriends.contains(uid) && offered.add(uid)) {
                        JSONObject user = userFor(s, uid, me);
                        Set<String> mutual = new LinkedHashSet<>(friends(s, uid));
                        mutual.retainAll(myFriends);
                        related.put(user.put("related_num", mutual.size()));
                    }
                }
            }
            return new JSONObject().put("requested_users", requested).put("potential_users", potential)
                    .put("related_friends", related);
        });

        s.route("rank/minigame", req -> {
            String me = req.userId();
            String prefix = "ranking." + req.param("game_type") + ".";
            List<Map.Entry<String, Object>> scores = new ArrayList<>();
            for (Map.Entry<String, Object> entry : s.state.entrySet()) {
                if (entry.getKey().startsWith(prefix)) {
                    scores.add(entry);
                }
            }
            scores.sort((a, b) -> Integer.compare((Integer) b.getValue(), (Integer) a.getValue()));
            JSONArray board = new JSONArray();
            for (Map.Entry<String, Object> entry : scores) {
                String uid = entry.getKey().substring(prefix.length());
                board.put(new JSONObject().put("user_info", userFor(s, uid, me).toString()).put("score", entry.getValue()));
            }
            Object mine = s.state.get(prefix + me);
            return new JSONObject().put("leaderboard", board).put("user_record", new JSONObject()
                    .put("user_info", userFor(s, me, me).toString()).put("score", mine == null ? 0 : mine));
        });
    }

    /** A post by author on the wall of wallOwner, with its pictures' URLs; the newest one. */
    public static JSONObject post(GameServer s, String author, String wallOwner, String text, String... picUrls)
            throws Exception {
        JSONObject user = FarmPaths.user(s, author);
        JSONArray pictures = new JSONArray();
        for (int i = 0; i < picUrls.length; i++) {
            pictures.put(new JSONObject().put("pic_url", picUrls[i]).put("img_index", i));
        }
        List<JSONObject> posts = postList(s);
        synchronized (posts) {
            JSONObject post = new JSONObject().put("post_id", String.valueOf(posts.size() + 1))
                    .put("post_user_id", author)
                    .put("post_username", user.optString("username"))
                    .put("avatar", user.optString("avatar"))
                    .put("own_user_id", wallOwner)
                    .put("text", text)
                    .put("modify_time", System.currentTimeMillis() / 1000)
                    .put("like_num", 0).put("comment_num", 0)
                    .put("comments", new JSONArray())
                    .put("pic_list", pictures)
                    .put("likers", new JSONArray());
            posts.add(post);
            return post;
        }
    }

    /** Makes a and b friends and marks the requests between them accepted. */
    public static synchronized void befriend(GameServer s, String a, String b) throws Exception {
        friends(s, a).add(b);
        friends(s, b).add(a);
        for (JSONObject request : requests(s)) {
            String from = request.getString("from");
            String to = request.getString("to");
            if ((from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a))) {
                request.put("status", 1);
            }
        }
        for (String[] pair : new String[][]{{a, b}, {b, a}}) {
            List<JSONObject> messages = MessagePaths.messages(s, pair[0]);
            synchronized (messages) {
                for (JSONObject message : messages) {
                    JSONObject content = message.getJSONObject("message_content");
                    if (message.getInt("message_type") == MessagePaths.REQUEST && pair[1].equals(content.optString("user_id"))) {
                        content.put("status", 1);
                    }
                }
            }
        }
        FarmPaths.user(s, a).put("friend_num", friends(s, a).size());
        FarmPaths.user(s, b).put("friend_num", friends(s, b).size());
    }

    /** A friend request from one user to another, pending (status 0). */
    public static synchronized void request(GameServer s, String from, String to, String message) throws Exception {
        requests(s).add(new JSONObject().put("from", from).put("to", to).put("message", message)
                .put("create_time", System.currentTimeMillis() / 1000).put("status", 0));
        MessagePaths.notify(s, to, from, MessagePaths.REQUEST, "wants to be your friend", new JSONObject());
    }

    /** The relation of uid to the viewer: 3 friends, 1 requested by the viewer, 2 requesting the viewer, 0. */
    public static synchronized int relation(GameServer s, String uid, String viewer) throws Exception {
        if (friends(s, viewer).contains(uid)) {
            return 3;
        }
        for (JSONObject request : requests(s)) {
            if (request.getInt("status") == 0) {
                if (request.getString("from").equals(viewer) && request.getString("to").equals(uid)) {
                    return 1;
                }
                if (request.getString("from").equals(uid) && request.getString("to").equals(viewer)) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /** A copy of the user record with the viewer's relation to it. */
    static JSONObject userFor(GameServer s, String uid, String viewer) throws Exception {
        JSONObject user = FarmPaths.user(s, uid);
        synchronized (user) {
            return new JSONObject(user.toString()).put("relation", relation(s, uid, viewer));
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized Set<String> friends(GameServer s, String uid) {
        Map<String, Set<String>> all = (Map<String, Set<String>>) s.state.computeIfAbsent("social.friends",
                k -> new ConcurrentHashMap<String, Set<String>>());
        return all.computeIfAbsent(uid, k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> requests(GameServer s) {
        return (List<JSONObject>) s.state.computeIfAbsent("social.requests",
                k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> postList(GameServer s) {
        return (List<JSONObject>) s.state.computeIfAbsent("social.posts",
                k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    @SuppressWarnings("unchecked")
    private static Set<String> visitors(GameServer s, String owner) {
        Map<String, Set<String>> all = (Map<String, Set<String>>) s.state.computeIfAbsent("social.visitors",
                k -> new ConcurrentHashMap<String, Set<String>>());
        return all.computeIfAbsent(owner, k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
    }

    /** The stored post with this id (its likers, comments and counts). */
    public static JSONObject post(GameServer s, String postId) {
        for (JSONObject post : new ArrayList<>(postList(s))) {
            if (post.optString("post_id").equals(postId)) {
                return post;
            }
        }
        throw new GameServer.ApiError(-4, "no such post");
    }

    /**
     * feed_type 1: the posts on the walls of uid and uid's friends; 0: the posts on uid's wall, and a
     * caller who is not uid is recorded as a visitor. Newest first, paged with next.
     */
    private static Object posts(GameServer s, GameServer.Request req) throws Exception {
        String me = req.userId();
        String uid = req.param("uid", me);
        Set<String> walls = new LinkedHashSet<>();
        walls.add(uid);
        if (req.intParam("feed_type", 0) == 1) {
            walls.addAll(friends(s, uid));
        } else if (me != null && !me.equals(uid)) {
            visitors(s, uid).add(me);
        }
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject post : new ArrayList<>(postList(s))) {
            if (walls.contains(post.optString("own_user_id"))) {
                shown.add(0, post);
            }
        }
        JSONArray posts = new JSONArray();
        for (JSONObject post : page(shown, req)) {
            posts.put(view(post, me));
        }
        JSONArray visitors = new JSONArray();
        for (String visitor : new ArrayList<>(visitors(s, uid))) {
            visitors.put(FarmPaths.user(s, visitor).toString());
        }
        return new JSONObject().put("posts", posts).put("visitors", visitors);
    }

    /** The text of a post or comment, which the client sends URL-encoded. */
    private static String text(GameServer.Request req) throws Exception {
        return URLDecoder.decode(req.param("text", ""), "UTF-8");
    }

    /** One page (page from 1, page_size) of the list; sets req.next to the next page or 0. */
    private static <T> List<T> page(List<T> all, GameServer.Request req) {
        int page = Math.max(1, req.intParam("page", 1));
        int size = Math.max(1, req.intParam("page_size", 20));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        req.next = to < all.size() ? page + 1 : 0;
        return new ArrayList<>(all.subList(from, to));
    }

    /** The post as the viewer sees it: is_liked set, the likers left out. */
    private static JSONObject view(JSONObject post, String viewer) throws Exception {
        synchronized (post) {
            JSONObject copy = new JSONObject(post.toString());
            copy.put("is_liked", set(post.getJSONArray("likers")).contains(viewer) ? 1 : 0);
            copy.remove("likers");
            return copy;
        }
    }

    private static Set<String> set(JSONArray array) {
        Set<String> set = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }

    /** The users (other than me) whose phone is one of the comma-joined phones. */
    private static List<String> byPhones(GameServer s, String phones, String me) {
        Set<String> wanted = new LinkedHashSet<>();
        for (String phone : phones.split(",")) {
            if (!phone.isEmpty()) {
                wanted.add(phone);
            }
        }
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, JSONObject> entry : s.users.entrySet()) {
            if (!entry.getKey().equals(me) && wanted.contains(entry.getValue().optString("phone"))) {
                found.add(entry.getKey());
            }
        }
        return found;
    }

    private static boolean canReap(GameServer s, String uid) {
        JSONObject farm = (JSONObject) s.state.get("farm." + uid);
        if (farm == null) {
            return false;
        }
        synchronized (FarmPaths.class) {
            for (String kind : new String[]{"farm_info", "farm_fs"}) {
                JSONArray lands = farm.optJSONArray(kind);
                for (int i = 0; lands != null && i < lands.length(); i++) {
                    if (lands.optJSONObject(i).has("goods_info")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
