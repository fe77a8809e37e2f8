/*
 * Runs the 2048 game in an activity whose layout is built in code: a full-size G2048View, a close
 * image and a title text stacked in a FrameLayout. Board, undo board, scores and game states are
 * written to default SharedPreferences in onSaveInstanceState and read back in onCreate only when
 * the saved Bundle carries the hasState flag. D-pad keys become moves, and back presses confirm a
 * quit while a game is active. onGameOver turns the score into gold, reports it through GameStore
 * and shows a result overlay added to the window's decor view.
 */
package com.elverix.gluon.feature.othergames.g2048;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.uc.gluon.R;
import com.elverix.gluon.base.BaseActivity;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.dialog.CenterTipsDialog;
import com.elverix.gluon.common.dialog.TwoButtonDialogBuilder;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.common.util.NetworkUtils;
import com.elverix.gluon.common.util.ResourceUtils;
import com.elverix.gluon.common.widgets.ToastUtils;
import com.elverix.gluon.feature.game.SoundPlayer;
import com.elverix.gluon.feature.othergames.GameStore;
import com.elverix.gluon.feature.othergames.host.GameActionListener;
import com.elverix.gluon.feature.othergames.host.GameBridge;

public class G2048Activity extends BaseActivity implements View.OnClickListener, GameActionListener {
    private G2048View gameView;

    private TextView homeButton;
    private View gameOverView;
    private TextView winTitleText;
    private TextView scoreText;
    private TextView goldText;
    private int earnedGold;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // GameBridge is set up before the view is created.
        GameBridge.setup(this);

        gameView = new G2048View(this);
        gameView.setGameActionListener(this);


        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The save_state preference is copied onto the view before any state is restored.
        gameView.saveState = defaultSharedPreferences.getBoolean("save_state", false);
        // The Bundle carries only the flag; the board itself comes from default SharedPreferences,
        // which onSaveInstanceState writes with commit.
        if (bundle != null && bundle.getBoolean("hasState")) {
            gameView.game.effects.clear();
            SharedPreferences d = PreferenceManager.getDefaultSharedPreferences(this);
            for (int i = 0; i < gameView.game.grid.cells.length; i++) {
                for (int i2 = 0; i2 < gameView.game.grid.cells[0].length; i2++) {
                    // A missing key reads as -1 and leaves the cell as the new view made it; a
                    // stored 0 empties the cell and a positive value becomes a Tile, so "1 2" = 8
                    // puts an 8 at row 1, column 2.
                    int i3 = d.getInt(i + " " + i2, -1);
                    if (i3 > 0) {
                        gameView.game.grid.cells[i][i2] = new Tile(i, i2, i3);
                    } else if (i3 == 0) {
                        gameView.game.grid.cells[i][i2] = null;
                    }
                    int i4 = d.getInt("undo" + i + " " + i2, -1);
                    if (i4 > 0) {
                        gameView.game.grid.undoCells[i][i2] = new Tile(i, i2, i4);
                    } else if (i4 == 0) {
                        gameView.game.grid.undoCells[i][i2] = null;
                    }
                }
            }
            // Each scalar falls back to the view's current value when its key is absent.
            gameView.game.score = d.getLong("score", gameView.game.score);
            gameView.game.highScoreTemp = d.getLong("high score temp", gameView.game.highScoreTemp);
            gameView.game.undoScore = d.getLong("undo score", gameView.game.undoScore);
            gameView.game.canUndo = d.getBoolean("can undo", gameView.game.canUndo);
            gameView.game.gameState = d.getInt("game state", gameView.game.gameState);
            gameView.game.undoGameState = d.getInt("undo game state", gameView.game.undoGameState);
        }


        FrameLayout frameLayout = new FrameLayout(this);

        TextView textView = new TextView(this);
        textView.setTextSize(48.0f);
        textView.setText("2048");
        textView.setTextColor(getResources().getColor(R.color.g2048_text_black));
        // -2 is WRAP_CONTENT, so the title text takes only the space it needs, with 12 dp margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.leftMargin = (int) dpToPx(12.0f);
        layoutParams.topMargin = (int) dpToPx(12.0f);

        AppCompatImageView imageView = new AppCompatImageView(this);
        int dpToPx = (int) dpToPx(5.0f);
        imageView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
        imageView.setImageResource(R.drawable.game_close);

        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams((int) dpToPx(40.0f), (int) dpToPx(40.0f));
        // Gravity 5 is Gravity.RIGHT, which places the 40 dp close button at the top right, 24 dp
        // down.
        layoutParams2.gravity = 5;
        layoutParams2.rightMargin = (int) dpToPx(12.0f);
        layoutParams2.topMargin = (int) dpToPx(24.0f);

        // Children are added in drawing order: the game view fills the frame and the close button
        // and title are drawn over it.
        frameLayout.addView(gameView, -1, -1);
        frameLayout.addView(imageView, layoutParams2);
        frameLayout.addView(textView, layoutParams);
        setContentView(frameLayout);

        imageView.setOnClickListener(view2 -> {
            onCloseClicked(view2);
        });
    }

    private void onCloseClicked(View view) {
        onBackPressed();
    }

    /**
     * Converts using the system display metrics rather than this activity's resources.
     */
    private static float dpToPx(float f) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, Resources.getSystem().getDisplayMetrics());
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The menu key is consumed so that it does nothing.
        if (i == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        // Direction codes passed to move are 0 up, 1 right, 2 down and 3 left.
        if (i == KeyEvent.KEYCODE_DPAD_DOWN) {
            gameView.game.move(2);
            return true;
        } else if (i == KeyEvent.KEYCODE_DPAD_UP) {
            gameView.game.move(0);
            return true;
        } else if (i == KeyEvent.KEYCODE_DPAD_LEFT) {
            gameView.game.move(3);
            return true;
        } else if (i == KeyEvent.KEYCODE_DPAD_RIGHT) {
            gameView.game.move(1);
            return true;
        } else {
            return super.onKeyDown(i, keyEvent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Every cell is written, empty ones as 0, so a restore can tell an empty cell from a key
        // that was never saved.
        bundle.putBoolean("hasState", true);
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Tile[][] cells = gameView.game.grid.cells;
        Tile[][] undoCells = gameView.game.grid.undoCells;
        edit.putInt("width", cells.length);
        edit.putInt("height", cells.length);
        for (int i = 0; i < cells.length; i++) {
            for (int i2 = 0; i2 < cells[0].length; i2++) {
                if (cells[i][i2] != null) {
                    edit.putInt(i + " " + i2, cells[i][i2].value);
                } else {
                    edit.putInt(i + " " + i2, 0);
                }
                if (undoCells[i][i2] != null) {
                    edit.putInt("undo" + i + " " + i2, undoCells[i][i2].value);
                } else {
                    edit.putInt("undo" + i + " " + i2, 0);
                }
            }
        }
        edit.putLong("score", gameView.game.score);
        edit.putLong("high score temp", gameView.game.highScoreTemp);
        edit.putLong("undo score", gameView.game.undoScore);
        edit.putBoolean("can undo", gameView.game.canUndo);
        edit.putInt("game state", gameView.game.gameState);
        edit.putInt("undo game state", gameView.game.undoGameState);
        // commit writes synchronously, so the values are stored before the activity can be torn
        // down.
        edit.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Back finishes at once when the result overlay is visible or the game is not active;
     * otherwise it asks for confirmation first.
     */
    @Override
    public void onBackPressed() {
        View view = gameOverView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            finish();
        } else if (gameView.game.isActive()) {
            TwoButtonDialogBuilder dialogBuilder = new TwoButtonDialogBuilder(this);
            CenterTipsDialog.ButtonOption buttonOption = new CenterTipsDialog.ButtonOption();
            buttonOption.text = GluonApplication.instance.getString(R.string.g_no);
            // No only closes the dialog; Yes goes through confirmQuit, which ends the round with
            // the current score.
            buttonOption.listener = (tipsDialog, obj) -> {
                dismissDialog(tipsDialog, obj);
            };
            CenterTipsDialog.ButtonOption buttonOption2 = new CenterTipsDialog.ButtonOption();
            buttonOption2.text = GluonApplication.instance.getString(R.string.g_yes);
            buttonOption2.listener = (tipsDialog, obj) -> {
                confirmQuit(tipsDialog, obj);
            };
            ((CenterTipsDialog) dialogBuilder.setMessageRes(R.string.othergame_dialog_quitgame_msg).setLeftOption(buttonOption).setRightOption(buttonOption2).setTitle(R.string.othergame_dialog_quitgame_title).get()).show();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shows a toast when gold was earned this session and no network is connected at destroy
        // time.
        if (earnedGold > 0 && !NetworkUtils.isNetworkConnected()) {
            ToastUtils.showResource(R.string.othergame_addgold_neterror);
        }
    }

    private static void dismissDialog(CenterTipsDialog e1, Object obj) {
        if (e1.isShowing()) {
            e1.dismiss();
        }
    }

    private void confirmQuit(CenterTipsDialog e1, Object obj) {
        if (e1.isShowing()) {
            e1.dismiss();
        }
        // Quitting counts as a loss with the score reached so far, so it still earns gold and
        // shows the result overlay; a further back press then finishes, since the overlay is
        // visible.
        onGameOver(false, gameView.game.score);
    }

    @Override
    public final void onGameOver(boolean isWin, long j) {
        // earnedGold is overwritten on each call, so onDestroy sees only the most recent result.
        earnedGold = GameStore.goldForPlayTime2048(j);
        FileLogger.debug("G2048Activity", "onGameOver isWin=" + isWin + ", score = " + j + ", gold = " + earnedGold);
        // Zero gold skips the win sound and the gold reporting, and a zero score skips the score
        // report.
        if (earnedGold > 0) {
            new SoundPlayer(this).getWinPlayer().start();
            GameStore.reportAction(1, earnedGold);
            GameStore.addG2048Gold(earnedGold);
        }
        if (j > 0) {
            GameStore.reportAmount(1, j);
        }

        final int i = earnedGold;
        // The overlay is inflated once and added to the decor view so that it covers the whole
        // window, close button included; later calls reuse it and only refresh its texts.
        if (gameOverView == null) {
            LayoutInflater from = LayoutInflater.from(this);
            View inflate = from.inflate(R.layout.layout_othergame_over, null);
            gameOverView = inflate;
            // The overlay consumes every touch, so the board underneath cannot be played while it
            // is visible.
            inflate.setOnTouchListener((view, motionEvent) -> onIgnoreTouch(view, motionEvent));
            winTitleText = (TextView) gameOverView.findViewById(R.id.tvWin);
            scoreText = (TextView) gameOverView.findViewById(R.id.tvScore);
            goldText = (TextView) gameOverView.findViewById(R.id.tvGlod);
            homeButton = (TextView) gameOverView.findViewById(R.id.go_home);
            homeButton.setOnClickListener(this);

            ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
            viewGroup.addView(gameOverView, -1, -1);
        }

        if (isWin) {
            winTitleText.setText(GluonApplication.instance.getString(R.string.congratulations));
            winTitleText.setTextColor(ResourceUtils.getColorById(R.color.app_main_color));
        } else {
            winTitleText.setText(GluonApplication.instance.getString(R.string.game_over));
            winTitleText.setTextColor(ResourceUtils.getColorById(R.color.red_dot));
        }
        scoreText.setText("Score：" + String.valueOf(j));
        goldText.setText(String.valueOf(i));
        gameOverView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.go_home) {
            finish();
        }
    }

    private static boolean onIgnoreTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
