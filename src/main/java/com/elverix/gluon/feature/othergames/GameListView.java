/*
 * Builds the game list screen, owns its adapter, and gates each game launch behind a daily
 * free-play allowance. The presenter fills the adapter from buildGameList. A row tap lands in
 * onGameClicked, which compares the stored last-play day with today's server date and reads the
 * remaining count from GameStore. When no free play is left it opens a pay dialog, and a
 * successful payment launches the same game.
 */
package com.elverix.gluon.feature.othergames;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.util.DateUtils;
import com.elverix.gluon.common.util.IntentBuilder;
import com.elverix.gluon.common.util.ServerTime;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.game.SoundPlayer;
import com.elverix.gluon.feature.game.pay.PayGoldDialog;
import com.elverix.gluon.feature.othergames.flappybird.FlappyBirdActivity;
import com.elverix.gluon.feature.othergames.g2048.G2048Activity;

import java.util.ArrayList;
import java.util.List;

public final class GameListView extends FrameLayout implements View.OnClickListener {

    private Activity activity;

    private RecyclerView recyclerView;

    GameListAdapter adapter;

    public GameListView(Activity activity) {
        super(activity);
        this.activity = activity;
        // Inflates the layout into this FrameLayout, so the find calls below search the inflated
        // children.
        inflate(activity, R.layout.activity_othergames_list, this);

        recyclerView = findViewById(R.id.recyclerView);

        findViewById(R.id.iv_back).setOnClickListener(this::onBackClicked);

        final Context context = getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(false);
        adapter = new GameListAdapter();
        // Row taps come back here; the adapter holds only this reference.
        adapter.itemClickListener = this::onGameClicked;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
        }
    }

    private void onBackClicked(View view) {
        // The view's context is the activity passed to super, so this cast finishes that screen.
        Activity activity = (Activity) getContext();
        activity.finish();
    }

    /**
     * With the default maximum of 3, the first tap on a new day stores today and leaves 2. The
     * next two taps leave 1 and then 0, and the fourth tap that day opens the pay dialog. Names
     * other than the two known games do nothing.
     */
    private void onGameClicked(GameItem game) {
        if (game.name.equals("2048")) {
            String lastDay = GameStore.getG2048LastDay();
            int freeTime = GameStore.getG2048FreeTime();
            String today = DateUtils.formatDate(ServerTime.now());
            boolean canPlay;
            // An empty stored day means the game was never played. A different day starts a fresh
            // allowance, and this tap itself uses one play.
            if (TextUtils.isEmpty(lastDay) || !lastDay.equals(today)) {
                canPlay = true;
                GameStore.setG2048LastDay(today);
                GameStore.setG2048FreeTime(GameStore.getMaxFreeTime() - 1);
            } else if (freeTime > 0) {
                canPlay = true;
                GameStore.setG2048FreeTime(freeTime - 1);
            } else {
                canPlay = false;
            }
            if (canPlay) {
                new IntentBuilder.Builder()
                        .setTarget(game.activityClass)
                        .start();
            } else {
                showPayDialog(game);
            }
        } else if (game.name.equals("Flappybird")) {
            String lastDay = GameStore.getFlappybirdLastDay();
            int freeTime = GameStore.getFlappybirdFreeTime();
            String today = DateUtils.formatDate(ServerTime.now());
            boolean canPlay;
            if (TextUtils.isEmpty(lastDay) || !lastDay.equals(today)) {
                canPlay = true;
                GameStore.setFlappybirdLastDay(today);
                GameStore.setFlappybirdFreeTime(GameStore.getMaxFreeTime() - 1);
            } else if (freeTime > 0) {
                canPlay = true;
                GameStore.setFlappybirdFreeTime(freeTime - 1);
            } else {
                canPlay = false;
            }
            if (canPlay) {
                new IntentBuilder.Builder()
                        .setTarget(game.activityClass)
                        .start();
            } else {
                showPayDialog(game);
            }
        }
    }

    /**
     * Rebuilt on every call, so the score column reflects the latest gold values; list order is
     * the display order.
     */
    static List<GameItem> buildGameList() {
        List<GameItem> list = new ArrayList<>();

        GameItem g2048 = new GameItem();
        g2048.name = "2048";
        g2048.activityClass = G2048Activity.class;
        g2048.highScore = GameStore.getG2048Gold();
        g2048.bgRes = R.drawable.shape_game_2048_bg;
        g2048.iconRes = R.drawable.icon_2048;
        list.add(g2048);

        GameItem flappy = new GameItem();
        flappy.name = "Flappybird";
        flappy.activityClass = FlappyBirdActivity.class;
        flappy.highScore = GameStore.getFlappybirdGold();
        flappy.bgRes = R.drawable.shape_game_flappybird_bg;
        flappy.iconRes = R.drawable.icon_flappybird;
        list.add(flappy);

        return list;
    }

    private void showPayDialog(GameItem game) {
        PayGoldDialog payGoldDialog = new PayGoldDialog(getContext());
        // The price is fixed here and written to both the dialog's cost field and its button
        // label.
        int price = 50;
        payGoldDialog.goldCost = price;
        payGoldDialog.payButton.setText("Pay " + price);
        // The game id is chosen from the name; an unrecognised name leaves the dialog's default.
        if (game.name.equals("2048")) {
            payGoldDialog.gameId = 1;
        } else if (game.name.equals("Flappybird")) {
            payGoldDialog.gameId = 2;
        }
        String format = GluonApplication.instance.getString(R.string.othergame_pay_dialog_msg);
        // The message format receives the daily free-play maximum first, then the price.
        String msg = String.format(format, GameStore.getMaxFreeTime(), price);
        payGoldDialog.messageView.setText(msg);
        // The lambda captures the tapped game, so the result handler knows which activity to open.
        payGoldDialog.resultListener = succ -> onPayResult(game, succ);
        payGoldDialog.show();
    }

    /**
     * On success it plays a sound and launches the game without touching the free-play counters;
     * on failure it shows the network error toast.
     */
    private void onPayResult(GameItem game, boolean succ) {
        if (succ) {
            new SoundPlayer(activity).playLose();
            new IntentBuilder.Builder()
                    .setTarget(game.activityClass)
                    .start();
        } else {
            ToastUtils.showResource(R.string.network_error);
        }
    }

}
