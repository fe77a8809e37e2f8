/*
 * Loads a card-collection screen and handles its prize actions. onCreateContent or a retry runs
 * loadCards, which takes card definitions from a preferences cache or from the server and then
 * chains fetchUserCards. That step fills in owned counts and prize groups, sorts and groups the
 * cards by type, and pushes both lists to the view with showCards; each failed step calls
 * showNetworkError instead. The view calls back through ViewCallback in two more cases. Drawing a
 * prize for a complete card group opens a dialog and reloads; exchanging a prize group credits
 * gold and items and removes that group from the list.
 */
package com.elverix.gluon.feature.deity.blessing.card;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.uc.gluon.R;
import com.elverix.framework.http.params.RequestParams;
import com.elverix.framework.lifecycle.LifecycleComponent;
import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.audio.AudioPlayer;
import com.elverix.gluon.common.h.PrefsUtil;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.network.RequestCallback;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.feature.game.SoundPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BlessingPresenter extends LifecycleComponent implements BlessingView.ViewCallback {

    public BlessingView view;
    SoundPlayer gameManager;
    private Activity activity;
    /**
     * Card definitions for the current load. Each loadCards clears this list, and fetchUserCards
     * copies it rather than consuming it.
     */
    private List<Card> cards = new ArrayList<>();
    /**
     * Sorted card groups last shown. Each successful fetchUserCards replaces the whole list.
     */
    private List<List<Card>> cardGroups;
    /**
     * Owned count per card id from the last user-card response.
     */
    private SparseIntArray cardCounts;

    public BlessingPresenter(BlessingView view) {
        this.view = view;
        this.activity = (Activity) view.getContext();
        // Plays the reward and win sounds after prize draws and exchanges.
        gameManager = new SoundPlayer(activity);
        cardCounts = new SparseIntArray();
        // Registers this presenter so clicks and retries in the view reach it.
        view.setViewCallback(this);
        cardGroups = new ArrayList<>();
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        loadCards();
    }

    private void loadCards() {
        // Clearing first makes a reload replace the parsed definitions instead of appending a
        // second copy.
        cards.clear();
        // When nothing was saved, the reads return "" and 0, so a first run always fetches.
        // Otherwise the cache is used while it is younger than 5×24×60×60×1000 = 432,000,000 ms,
        // which still fits in an int.
        String cachedCards = readCachedCards();
        // Card definitions are cached for five days
        if (TextUtils.isEmpty(cachedCards) || System.currentTimeMillis() - readCacheTime() >= 5 * 24 * 60 * 60 * 1000) {
            fetchCardsFromServer();
        } else {
            // The cached path skips the definitions request and goes straight to the user's
            // counts.
            cards.addAll(parseCards(cachedCards));
            fetchUserCards();
        }
    }

    private void fetchCardsFromServer() {
        String url = ApiUrlBuilder.buildApiUrl("religion/getcardinfo");
        RequestParams body = new RequestParams();
        GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(0).setUrl(url);
        builder.params = body;
        GluonRequest request = builder.setCallback(new RequestCallback() {
            @Override
            public void onSuccess(int statusCode, String responseData, int playerId, Map<String, Object> kit) {
                // Status 1 with a non-empty body is the only success case; every other outcome
                // shows the error state.
                if (statusCode == 1 && !TextUtils.isEmpty(responseData)) {
                    // The raw body and the save time are stored so the next load within five days
                    // reads from the cache.
                    PrefsUtil.putString(GluonApplication.instance, "religion_card_info", responseData);
                    PrefsUtil.putLong(GluonApplication.instance, "religion_card_info_date", System.currentTimeMillis());
                    // Definitions must be in cards before fetchUserCards runs, because that method
                    // copies this list.
                    cards.addAll(parseCards(responseData));
                    fetchUserCards();
                } else {
                    view.showNetworkError();
                }
            }

            @Override
            public void onError(int errorCode, Exception error, Map<String, Object> kit) {
                view.showNetworkError();
            }
        }).build();
        request.sendOnMainThread();
    }

    private void fetchUserCards() {
        String url = ApiUrlBuilder.buildApiUrl("religion/usercard");
        RequestParams body = new RequestParams();
        GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(0).setUrl(url);
        builder.params = body;
        GluonRequest request = builder.setCallback(new RequestCallback() {
            @Override
            public void onSuccess(int statusCode, String responseData, int playerId, Map<String, Object> kit) {
                if (statusCode == 1 && !TextUtils.isEmpty(responseData)) {
                    try {
                        JSONObject obj = new JSONObject(responseData);
                        List<Card> results = new ArrayList<>();
                        // getJSONArray throws when the key is absent, which lands in the catch and
                        // shows the error state. The prize array uses optJSONArray, so a missing
                        // prize array is tolerated.
                        JSONArray array = obj.getJSONArray("religion_card_info");
                        // Working on a copy keeps the sort from reordering the field list.
                        results.addAll(cards);
                        if (array.length() > 0) {
                            // Counts are rebuilt only when the response lists owned cards; an
                            // empty array leaves each card's count unchanged.
                            cardCounts.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cardObj = array.getJSONObject(i);
                                cardCounts.put(cardObj.optInt("card_info_id"), cardObj.optInt("card_num"));
                            }
                            for (int i = 0; i < results.size(); i++) {
                                // SparseIntArray.get returns 0 for ids absent from the response,
                                // so unowned cards end up with count 0.
                                int count = cardCounts.get(results.get(i).id);
                                results.get(i).count = count;
                            }
                        }
                        List<List<Prize>> prizeGroups = new ArrayList<>();
                        JSONArray prizeArray = obj.optJSONArray("religion_prize");
                        if (prizeArray != null && prizeArray.length() > 0) {
                            for (int i = 0; i < prizeArray.length(); i++) {
                                // Each prize entry becomes one list: its goods (type 1) in order,
                                // then a single coin entry (type 2) last, all sharing the same
                                // prize_id. For example, two goods give a list of three.
                                List<Prize> prizes = new ArrayList<>();
                                JSONObject prizeObj = prizeArray.getJSONObject(i);
                                Prize coin = new Prize();
                                coin.count = prizeObj.optInt("coins");
                                coin.type = 2;
                                coin.prizeId = prizeObj.optString("prize_id");
                                // goodsInfo is required here; a missing array throws and the whole
                                // load shows the error state.
                                JSONArray goodArray = prizeObj.getJSONArray("goodsInfo");
                                if (goodArray.length() > 0) {
                                    for (int j = 0; j < goodArray.length(); j++) {
                                        JSONObject goodObj = goodArray.getJSONObject(j);
                                        Prize good = new Prize();
                                        good.type = 1;
                                        good.itemId = goodObj.optString("goods_id");
                                        good.count = goodObj.optInt("goods_num");
                                        good.prizeId = coin.prizeId;
                                        prizes.add(good);
                                    }
                                }
                                prizes.add(coin);
                                prizeGroups.add(prizes);
                            }
                        }
                        // Sorting by type and then by index makes cards of one type adjacent,
                        // which the grouping loop below depends on.
                        Collections.sort(results, (o1, o2) -> compareCards(o1, o2));
                        // Group the sorted cards by type
                        List<List<Card>> groups = new ArrayList<>();
                        // This local list shadows the cards field.
                        List<Card> cards = new ArrayList<>();
                        for (int i = 0; i < results.size(); i++) {
                            cards.add(results.get(i));
                            // A group closes at the last card or where the next card's type
                            // differs. Types [1,1,2,3,3] give [[1,1],[2],[3,3]], no cards give no
                            // groups, and every group has at least one card.
                            if (i == results.size() - 1 || results.get(i).type != results.get(i + 1).type) {
                                groups.add(cards);
                                cards = new ArrayList<>();
                            }
                        }
                        cardGroups.clear();
                        cardGroups.addAll(groups);
                        view.showCards(prizeGroups, cardGroups);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showNetworkError();
                    }
                    return;
                }

                view.showNetworkError();
            }

            @Override
            public void onError(int errorCode, Exception error, Map<String, Object> kit) {
                view.showNetworkError();
            }
        }).build();
        request.sendOnMainThread();
    }

    /**
     * Builds one Card per entry of religion_card; missing fields fall back to 0 or "" through the
     * opt getters. On malformed JSON, it returns whatever cards were parsed before the failure,
     * possibly none.
     */
    private static List<Card> parseCards(String responseData) {
        List<Card> results = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(responseData);
            JSONArray array = obj.getJSONArray("religion_card");
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject cardObj = array.getJSONObject(i);
                    Card card = new Card();
                    card.id = cardObj.optInt("religion_card_id");
                    card.name = cardObj.optString("card_name");
                    card.type = cardObj.optInt("card_type");
                    card.index = cardObj.optInt("card_index");
                    card.image = cardObj.optString("card_img");
                    results.add(card);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Orders cards by type, then by index within a type. Integer.compare avoids the overflow that
     * subtracting the values could cause.
     */
    private static int compareCards(Card o1, Card o2) {
        if (o1.type == o2.type) {
            return Integer.compare(o1.index, o2.index);
        } else {
            return Integer.compare(o1.type, o2.type);
        }
    }

    private static String readCachedCards() {
        return PrefsUtil.getString(GluonApplication.instance, "religion_card_info", "");
    }

    private static long readCacheTime() {
        return PrefsUtil.getLong(GluonApplication.instance, "religion_card_info_date", 0L);
    }

    @Override
    public void onStartContent() {

    }

    @Override
    public void onStopContent() {

    }

    @Override
    public void onDestroyContent() {

    }

    @Override
    public boolean onLoadingRequested() {
        // Retrying reruns the full load. Returning true tells the view that the retry was handled.
        loadCards();
        return true;
    }

    @Override
    public void onDrawPrize(int type) {
        // A modal loading dialog covers the draw request.
        view.showLoading();
        String url = ApiUrlBuilder.buildApiUrl("religion/getprize");
        RequestParams body = new RequestParams();
        // The draw request names the card type of the complete group that was clicked.
        body.put("card_type", String.valueOf(type));
        GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(0).setUrl(url);
        builder.params = body;
        GluonRequest request = builder.setCallback(new RequestCallback() {
            @Override
            public void onSuccess(int statusCode, String responseData, int playerId, Map<String, Object> kit) {
                // The loading dialog is hidden on any response, before the status is checked.
                view.hideLoading();
                if (statusCode == 1 && !TextUtils.isEmpty(responseData)) {
                    try {
                        List<Prize> prizes = new ArrayList<>();
                        JSONObject obj = new JSONObject(responseData);
                        String prizeId = obj.optString("prize_id");
                        int coins = obj.optInt("coins");
                        // The drawn prize is built in the same shape as a prize group: goods
                        // first, then the coin entry, all with one prizeId.
                        JSONArray prizeArray = obj.getJSONArray("goodsInfo");
                        for (int i = 0; i < prizeArray.length(); i++) {
                            JSONObject prizeObj = prizeArray.getJSONObject(i);
                            Prize prize = new Prize();
                            prize.prizeId = prizeId;
                            prize.itemId = prizeObj.optString("goods_id");
                            prize.count = prizeObj.optInt("goods_num");
                            prize.type = 1;
                            prizes.add(prize);
                        }
                        Prize coin = new Prize();
                        coin.prizeId = prizeId;
                        coin.type = 2;
                        coin.count = coins;
                        prizes.add(coin);
                        PrizeBoxDialog dialog = new PrizeBoxDialog(view.getContext(), prizes);
                        // The dialog reports whether the exchange worked, along with the prize id
                        // that identifies which group to remove.
                        dialog.callback = (result, type) -> onExchangeResult(result, type);
                        dialog.show();
                        // Lazily create the reward sound player
                        SoundPlayer soundPlayer = gameManager;
                        AudioPlayer rewardPlayer;
                        if (soundPlayer.rewardPlayer != null) {
                            rewardPlayer = soundPlayer.rewardPlayer;
                        } else {
                            soundPlayer.rewardPlayer = new AudioPlayer(soundPlayer.activity, R.raw.reward, false);
                            rewardPlayer = soundPlayer.rewardPlayer;
                        }
                        rewardPlayer.start();
                        // Reloads through the same path as a retry, so the shown counts and prize
                        // groups come from fresh responses.
                        if (view.viewCallback != null) {
                            view.viewCallback.onLoadingRequested();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        view.showNetworkError();
                    }
                }
            }

            // On success, removes the group with this prize id from the list and plays the win
            // sound; on failure, the list stays unchanged.
            private void onExchangeResult(boolean result, String prizeId) {
                view.exchangeCards(result, prizeId);
                if (result) {
                    gameManager.getWinPlayer().start();
                }
            }

            @Override
            public void onError(int errorCode, Exception error, Map<String, Object> kit) {
                view.hideLoading();
                view.showNetworkError();
            }
        }).build();
        request.sendOnMainThread();
    }

    @Override
    public void onExchange(List<Prize> prizes) {
        view.showLoading();
        // Rewards are applied locally only after PrizeClaimer reports success.
        PrizeClaimer claimer = new PrizeClaimer();
        claimer.claim(prizes, new PrizeClaimer.ClaimCallback() {
            @Override
            public void onSuccess(String deityPrizeId) {
                view.hideLoading();
                // The game service is looked up per current user id.
                FarmGameService gameService = ObjectRegistry.Holder.get().getWithKey(FarmGameService.class, UserManager.getInstance().getUserId());
                for (int i = 0; i < prizes.size(); i++) {
                    // Type 2 entries are coins credited as gold; every other entry is an item.
                    if (prizes.get(i).type == 2) {
                        gameService.addGold(prizes.get(i).count);
                    } else {
                        // Goods are added one unit at a time; goods_num 3 means three useItem
                        // calls.
                        for (int j = 0; j < prizes.get(i).count; j++) {
                            gameService.useItem(prizes.get(i).itemId);
                        }
                    }
                }

                // Removes the claimed group from the list.
                view.exchangeCards(true, deityPrizeId);
                gameManager.getWinPlayer().start();
            }

            @Override
            public void onFailure(String errorMsg) {
                view.hideLoading();
                // Shows the server's message when one is given, otherwise the generic network
                // error text.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.show(errorMsg);
                } else {
                    ToastUtils.show(GluonApplication.instance.getString(R.string.network_error));
                }
            }
        });
    }
}
