/*
 * Hosts the Flappy Bird game fragment in a full-screen activity and turns the end of a game into
 * rewards. onCreate builds a GameNavigator, which replaces the content view, then pushes the
 * fragment inside its own FrameLayout and applies the fragment's window mode. The fragment reports
 * back through onGameOver because the activity registers itself as its listener. Back presses
 * either finish at once or ask for confirmation. The gold computed at game over is kept in a field
 * so onDestroy can warn when it was earned offline.
 */
package com.elverix.gluon.feature.othergames.flappybird;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.uc.gluon.R;
import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.CenterTipsDialog;
import com.elverix.gluon.common.dialog.TwoButtonDialogBuilder;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.NetworkUtils;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.game.SoundPlayer;
import com.elverix.gluon.feature.othergames.GameStore;
import com.elverix.gluon.feature.othergames.host.GameActionListener;
import com.elverix.gluon.feature.othergames.host.GameNavigator;

public class FlappyBirdActivity extends BaseActivity implements GameActionListener {

    private GameNavigator fragmentHost;

    private FlappyBirdFragment fragment;

    /**
     * Gold earned in the finished game; stays 0 until onGameOver computes it, and onDestroy reads
     * it again.
     */
    private int gold;
    /**
     * Makes onGameOver act only once per activity instance, so repeated reports cannot grant gold
     * twice.
     */
    private boolean gameOverHandled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentHost = new GameNavigator(this);

        FlappyBirdFragment fragment = this.fragment = new FlappyBirdFragment();
        // Must be set before navigateTo below, which reads containerMode; 65538 makes applyMode
        // choose full-screen mode.
        fragment.containerMode = 65538;

        if (fragment.navigator != null) {
            fragment.navigator.applyMode(65538);
        }

        fragment.listener = this;
        fragment.navigator = fragmentHost;

        FrameLayout frameLayout = new FrameLayout(fragmentHost.activity);
        // The fragment transaction adds the fragment by this container's id, so the layout needs
        // an id before it is pushed; its hash code serves as one.
        frameLayout.setId(frameLayout.hashCode());

        if (!fragmentHost.stack.isEmpty()) {
            fragmentHost.stack.peek();
        }

        fragmentHost.stack.addFragment(new GameNavigator.StackEntry(frameLayout, fragment));

        fragmentHost.navigateTo(fragment);
    }

    @Override
    public void onBackPressed() {
        // When the fragment's gameState is 3 the activity closes without asking; in any other
        // state the player confirms through the dialog.
        boolean gameOver = fragment.gameState == 3;
        boolean confirmedQuit = gameOver;

        if (confirmedQuit) {
            finish();
            return;
        }

        TwoButtonDialogBuilder dialogBuilder = new TwoButtonDialogBuilder(this);

        CenterTipsDialog.ButtonOption leftOption = new CenterTipsDialog.ButtonOption();
        leftOption.text = GluonApplication.instance.getString(R.string.g_no);
        leftOption.listener = FlappyBirdActivity::dismissDialog;

        CenterTipsDialog.ButtonOption rightOption = new CenterTipsDialog.ButtonOption();
        rightOption.text = GluonApplication.instance.getString(R.string.g_yes);
        // Yes only dismisses the dialog and calls the fragment's showGameOver; the activity itself
        // is not finished here.
        rightOption.listener = this::onQuitConfirmed;

        CenterTipsDialog dialog = (CenterTipsDialog) dialogBuilder.setMessageRes(R.string.othergame_dialog_quitgame_msg)
                .setLeftOption(leftOption)
                .setRightOption(rightOption)
                .setTitle(R.string.othergame_dialog_quitgame_title).get();

        dialog.show();
    }

    private static void dismissDialog(CenterTipsDialog dialog, Object o) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void onQuitConfirmed(CenterTipsDialog dialog, Object o) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        fragment.showGameOver();
    }

    @Override
    public final void onGameOver(boolean success, long score) {
        // Logs the gold from before this call, which is 0 the first time.
        FileLogger.debug("FlappyBirdActivity", "onGameOver score = " + score + ", gold = " + gold);

        if (gameOverHandled) {
            return;
        }

        gameOverHandled = true;

        // GameStore derives the gold from the score; nothing is played, reported or stored when
        // the result is 0 or less.
        gold = GameStore.goldForPlayTimeFlappy(score);
        if (gold > 0) {
            new SoundPlayer(this).getWinPlayer().start();

            GameStore.reportAction(2, gold);
            GameStore.addFlappybirdGold(gold);
        }

        // The score is reported whenever it is positive, even if it earned no gold.
        if (score > 0) {
            GameStore.reportAmount(2, score);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The toast appears only when gold was earned in this activity and the device is offline
        // at destroy time.
        if (gold > 0 && !NetworkUtils.isNetworkConnected()) {
            ToastUtils.showResource(R.string.othergame_addgold_neterror);
        }
    }
}
