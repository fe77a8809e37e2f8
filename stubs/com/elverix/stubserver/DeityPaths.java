/*
 * Stand-in server paths of the deity part: religion/leaderboard, religion/religionrecord,
 * religion/getcardinfo, religion/usercard, religion/getprize and religion/receiveprize.
 *
 * It keeps, in GameServer.state, every worship ("deity.worships": uid, religion_id, time, the
 * blessing text and the card it handed out), the blessing cards each user holds
 * ("deity.cards.<uid>": card id -> count) and the prizes drawn and not yet received
 * ("deity.prizes.<uid>"). FarmPaths' worship action calls worship(), which records the worship,
 * hands out the next card of the user's round (card 1, 2 ... 9, 1 ...) and answers the blessing
 * the client shows. A prize takes one card of each of its type and holds seeds and coins, which
 * receiveprize puts into the user's warehouse and gold.
 */
package com.elverix.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class DeityPaths {

    /** Card types: 1 sacred weapons, 2 musical instruments, 3 amulets; CARDS_PER_TYPE each. */
    static final int CARD_TYPES = 3;
    static final int CARDS_PER_TYPE = 3;
    private static final String[] CARD_NAMES = {"Trident", "Discus", "Mace", "Conch", "Flute", "Drum",
            "Rudraksha", "Lotus", "Kalash"};
    private static final long DAY = 24L * 3600 * 1000;

    public static void register(GameServer s) {
        s.route("religion/getcardinfo", req -> {
            JSONArray cards = new JSONArray();
            for (int id = 1; id <= CARD_TYPES * CARDS_PER_TYPE; id++) {
                cards.put(new JSONObject().put("religion_card_id", id).put("card_name", CARD_NAMES[id - 1])
                        .put("card_type", (id - 1) / CARDS_PER_TYPE + 1).put("card_index", (id - 1) % CARDS_PER_TYPE)
                        .put("card_img", cardImage(s, id)));
            }
            return new JSONObject().put("religion_card", cards);
        });
        s.route("religion/usercard", req -> {
            JSONArray held = new JSONArray();
            JSONObject cards = cards(s, req.userId());
            synchronized (cards) {
                for (java.util.Iterator<String> ids = cards.keys(); ids.hasNext(); ) {
                    String id = ids.next();
                    held.put(new JSONObject().put("card_info_id", Integer.parseInt(id)).put("card_num", cards.getInt(id)));
                }
            }
            return new JSONObject().put("religion_card_info", held).put("religion_prize", prizes(s, req.userId()));
        });
        s.route("religion/getprize", req -> {
            int type = req.intParam("card_type", 0);
            if (type < 1 || type > CARD_TYPES) {
                throw new GameServer.ApiError(-4, "no card type " + type);
            }
            JSONObject cards = cards(s, req.userId());
            synchronized (cards) {
                for (int id = (type - 1) * CARDS_PER_TYPE + 1; id <= type * CARDS_PER_TYPE; id++) {
                    if (cards.optInt(String.valueOf(id)) < 1) {
                        throw new GameServer.ApiError(-4, "cards of type " + type + " missing");
                    }
                }
                for (int id = (type - 1) * CARDS_PER_TYPE + 1; id <= type * CARDS_PER_TYPE; id++) {
                    cards.put(String.valueOf(id), cards.getInt(String.valueOf(id)) - 1);
                }
            }
            JSONObject prize = new JSONObject().put("prize_id", "p" + System.nanoTime()).put("coins", 100 * type)
                    .put("goodsInfo", new JSONArray().put(new JSONObject().put("goods_id", String.valueOf(type)).put("goods_num", 2)));
            JSONArray prizes = prizes(s, req.userId());
            synchronized (prizes) {
                prizes.put(prize);
            }
            return prize;
        });
        s.route("religion/receiveprize", req -> {
            JSONArray prizes = prizes(s, req.userId());
            synchronized (prizes) {
                for (int i = 0; i < prizes.length(); i++) {
                    JSONObject prize = prizes.getJSONObject(i);
                    if (prize.getString("prize_id").equals(req.param("prize_id"))) {
                        prizes.remove(i);
                        JSONArray goods = prize.getJSONArray("goodsInfo");
                        for (int j = 0; j < goods.length(); j++) {
                            FarmPaths.addGoods(s, req.userId(), "seed", goods.getJSONObject(j).getString("goods_id"),
                                    goods.getJSONObject(j).getInt("goods_num"));
                        }
                        JSONObject user = FarmPaths.user(s, req.userId());
                        synchronized (user) {
                            user.put("coin", user.optLong("coin") + prize.getInt("coins"));
                        }
                        return new JSONObject();
                    }
                }
            }
            throw new GameServer.ApiError(-4, "no prize " + req.param("prize_id"));
        });
        s.route("religion/religionrecord", req -> {
            JSONArray records = new JSONArray();
            List<JSONObject> all = worships(s);
            synchronized (all) {
                for (int i = all.size() - 1; i >= 0; i--) {
                    if (all.get(i).getString("uid").equals(req.userId())) {
                        records.put(all.get(i).getJSONObject("blessing"));
                    }
                }
            }
            return new JSONObject().put("religion_record", records);
        });
        s.route("religion/leaderboard", req -> {
            int religionId = req.intParam("religion_id", 0);
            int range = req.intParam("range_type", 0);
            long since = range == 1 ? System.currentTimeMillis() - DAY : range == 2 ? System.currentTimeMillis() - 7 * DAY
                    : range == 3 ? System.currentTimeMillis() - 30 * DAY : 0;
            JSONObject counts = new JSONObject();
            List<JSONObject> all = worships(s);
            synchronized (all) {
                for (JSONObject w : all) {
                    if (w.getInt("religion_id") == religionId && w.getLong("time") >= since) {
                        counts.put(w.getString("uid"), counts.optInt(w.getString("uid")) + 1);
                    }
                }
            }
            List<String> uids = new ArrayList<>();
            for (java.util.Iterator<String> ids = counts.keys(); ids.hasNext(); ) {
                uids.add(ids.next());
            }
            uids.sort((a, b) -> counts.optInt(b) - counts.optInt(a));
            JSONArray board = new JSONArray();
            for (String uid : uids) {
                board.put(new JSONObject().put("user_info", FarmPaths.user(s, uid).toString()).put("worship_num", counts.optInt(uid)));
            }
            return new JSONObject().put("leaderboard", board).put("user_record", new JSONObject()
                    .put("user_info", FarmPaths.user(s, req.userId()).toString()).put("worship_num", counts.optInt(req.userId())));
        });
    }

    /**
     * Records a worship of religionId by uid, hands out the user's next card and answers the
     * blessing (religion_text_info, religion_card_info, modify_time) with the religion_id.
     */
    public static JSONObject worship(GameServer s, String uid, int religionId) throws Exception {
        List<JSONObject> all = worships(s);
        int done = 0;
        synchronized (all) {
            for (JSONObject w : all) {
                done += w.getString("uid").equals(uid) ? 1 : 0;
            }
        }
        int cardId = done % (CARD_TYPES * CARDS_PER_TYPE) + 1;
        giveCard(s, uid, cardId, 1);
        long now = System.currentTimeMillis();
        JSONObject blessing = new JSONObject()
                .put("religion_text_info", new JSONObject().put("religion_id", religionId)
                        .put("religion_text", "Your worship is accepted. You receive the " + CARD_NAMES[cardId - 1] + " card."))
                .put("religion_card_info", new JSONObject().put("religion_card_id", cardId).put("card_img", cardImage(s, cardId)))
                .put("modify_time", now / 1000);
        synchronized (all) {
            all.add(new JSONObject().put("uid", uid).put("religion_id", religionId).put("time", now).put("blessing", blessing));
        }
        return new JSONObject(blessing.toString()).put("religion_id", religionId);
    }

    /** Gives uid count more of the card (tests use it to hand out whole sets). */
    public static void giveCard(GameServer s, String uid, int cardId, int count) throws Exception {
        JSONObject cards = cards(s, uid);
        synchronized (cards) {
            cards.put(String.valueOf(cardId), cards.optInt(String.valueOf(cardId)) + count);
        }
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> worships(GameServer s) {
        return (List<JSONObject>) s.state.computeIfAbsent("deity.worships", k -> new ArrayList<JSONObject>());
    }

    static JSONObject cards(GameServer s, String uid) {
        return (JSONObject) s.state.computeIfAbsent("deity.cards." + uid, k -> new JSONObject());
    }

    static JSONArray prizes(GameServer s, String uid) {
        return (JSONArray) s.state.computeIfAbsent("deity.prizes." + uid, k -> new JSONArray());
    }

    /** A small PNG of the card's type colour, served by the stand-in. */
    private static String cardImage(GameServer s, int cardId) throws Exception {
        String name = "card_" + cardId + ".png";
        if (!s.state.containsKey("deity.card_img." + cardId)) {
            BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            Color color = new Color[]{Color.RED, Color.BLUE, Color.ORANGE}[(cardId - 1) / CARDS_PER_TYPE];
            for (int x = 0; x < 32; x++) {
                for (int y = 0; y < 32; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            s.state.put("deity.card_img." + cardId, s.putFile(name, out.toByteArray()));
        }
        return (String) s.state.get("deity.card_img." + cardId);
    }
}
