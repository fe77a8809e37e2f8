/*
 * Hosts a Flappy Bird round: it inflates the layout, wires the GameView and buttons, and switches
 * among start, playing and game-over screens through setGameState. While playing, frameLoop runs
 * on a worker HandlerThread and every 17 ms posts redrawRunnable to mainHandler, so drawing stays
 * on the main thread. GameView reports score changes and the end of a round through its Callback,
 * and both are forwarded to the main thread. showGameOver stops the loop first, then builds the
 * result screen half a second later. onCreate must run before any of this, because it creates the
 * worker handler and the sounds used by every later step.
 */
package com.elverix.gluon.feature.othergames.flappybird;

import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.gluon.R;
import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.feature.othergames.GameStore;
import com.elverix.gluon.feature.othergames.host.BaseGameFragment;
import com.elverix.gluon.feature.othergames.host.GameActionListener;
import com.elverix.gluon.feature.othergames.host.GameNavigator;

public final class FlappyBirdFragment extends BaseGameFragment {

    private FrameLayout topScoreContainer;
    private FrameLayout highScoreContainer;
    private TextView topScoreText;
    private TextView highScoreText;
    private TextView winTitleText;
    private TextView winScoreText;
    private TextView goldText;
    private ImageView closeButton;
    private View startLayout;
    private GameView gameView;
    private View gameOverLayout;
    private View playButton;
    private View backButton;
    /**
     * Bound to the HandlerThread looper started in onCreate; onDestroy quits that looper, after
     * which anything posted here is no longer run.
     */
    private Handler workerHandler;
    /**
     * Best score shown during a run: loaded from ScoreStore when Play is pressed, then raised live
     * by updateScore whenever the current score passes it.
     */
    private int highScore;
    private SoundPool soundPool;
    private int hitSoundId;
    private int pointSoundId;
    private int dieSoundId;
    private int wingSoundId;
    /**
     * Uses the looper of the thread that constructs the fragment; redraws, score updates and the
     * delayed game-over work all run through it.
     */
    private Handler mainHandler = new Handler();
    /**
     * Kept as one shared instance so that cancelCallbacks can remove pending redraws by identity.
     */
    private Runnable redrawRunnable = new Runnable() {
        @Override
        public final void run() {
            FlappyBirdFragment.this.gameView.postInvalidate();
        }
    };
    // Reschedules itself on the worker thread and asks the main thread to redraw every 17 ms.
    private Runnable frameLoop = new Runnable() {
        @Override
        public final void run() {
            FlappyBirdFragment.this.mainHandler.post(FlappyBirdFragment.this.redrawRunnable);
            FlappyBirdFragment.this.workerHandler.removeCallbacks(this);
            FlappyBirdFragment.this.workerHandler.postDelayed(this, 17L);
        }
    };
    /**
     * Screen state written only by setGameState; the close button reads it to decide whether it
     * may act.
     */
    int gameState;
    /**
     * Notified of the finished round from showGameOver, and only when it is not null.
     */
    GameActionListener listener;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.activity_othergame_flappybird, viewGroup, false);
    }

    /**
     * Stops the frame loop and plays the hit sound at once, then waits 500 ms before showing
     * results, so the die sound and result screen come after the hit sound.
     */
    public final void showGameOver() {
        cancelCallbacks();
        this.soundPool.play(this.hitSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                int loadBestScore;
                int parseInt;
                String msg;
                loadBestScore = ScoreStore.loadBestScore(GluonApplication.instance);
                // The round's score is read back from the on-screen text that updateScore keeps
                // current; that text must be a plain integer, or Integer.valueOf throws
                // NumberFormatException.
                parseInt = Integer.valueOf(FlappyBirdFragment.this.topScoreText.getText().toString());
                msg = GluonApplication.instance.getString(R.string.game_over);
                // Only a strictly higher score counts as a record: with a stored best of 12 and a
                // result of 15, 15 is written and the title becomes the congratulations text; a
                // result of 12 keeps the game-over title.
                if (loadBestScore < parseInt) {
                    GluonApplication.instance.getSharedPreferences("flappy_bird", 0).edit().putInt("key_score", parseInt).apply();
                    msg = GluonApplication.instance.getString(R.string.congratulations);
                }
                // The gold shown is derived from the score alone, through
                // GameStore.goldForPlayTimeFlappy.
                FlappyBirdFragment.this.goldText.setText(String.valueOf(GameStore.goldForPlayTimeFlappy(parseInt)));
                FlappyBirdFragment.this.winTitleText.setText(msg);
                FlappyBirdFragment.this.setGameState(3);
                FlappyBirdFragment.this.soundPool.play(FlappyBirdFragment.this.dieSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
                if (FlappyBirdFragment.this.listener != null) {
                    FlappyBirdFragment.this.listener.onGameOver(false, parseInt);
                }
            }
        }, 500L);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A dedicated worker thread named after this class carries the frame timer, so its 17 ms
        // scheduling never waits on the main thread.
        HandlerThread handlerThread = new HandlerThread(getClass().getName());
        handlerThread.start();
        this.workerHandler = new Handler(handlerThread.getLooper());
        // Up to three sounds can play at once on stream type 3, AudioManager.STREAM_MUSIC; the
        // four effects are loaded once here and unloaded in onDestroy.
        this.soundPool = new SoundPool(3, 3, 0);
        this.hitSoundId = this.soundPool.load(getActivity(), R.raw.fb_hit, 1);
        this.pointSoundId = this.soundPool.load(getActivity(), R.raw.fb_point, 2);
        this.dieSoundId = this.soundPool.load(getActivity(), R.raw.fb_die, 2);
        this.wingSoundId = this.soundPool.load(getActivity(), R.raw.fb_wing, 2);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.workerHandler != null) {
            // Quitting the looper ends the worker thread; any frameLoop still queued is dropped
            // with it.
            this.workerHandler.getLooper().quit();
        }
        if (this.soundPool != null) {
            this.soundPool.unload(this.hitSoundId);
            this.soundPool.unload(this.pointSoundId);
            this.soundPool.unload(this.dieSoundId);
            this.soundPool.unload(this.wingSoundId);
            this.soundPool.release();
        }
    }

    /**
     * Removes both halves of the loop: pending redraws on the main thread and the next frame on
     * the worker.
     */
    private void cancelCallbacks() {
        this.mainHandler.removeCallbacks(this.redrawRunnable);
        this.workerHandler.removeCallbacks(this.frameLoop);
        // A frame already running on the worker may repost itself, so remove it again there.
        this.workerHandler.post(new Runnable() {
            @Override
            public final void run() {
                FlappyBirdFragment.this.workerHandler.removeCallbacks(FlappyBirdFragment.this.frameLoop);
            }
        });
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.gameView = (GameView) findView(R.id.game_view);
        this.topScoreContainer = (FrameLayout) findView(R.id.flTopScore);
        this.topScoreText = (TextView) findView(R.id.tv_view_score);
        this.highScoreContainer = (FrameLayout) findView(R.id.flTopHighScore);
        this.highScoreText = (TextView) findView(R.id.tv_view_high_score);
        this.startLayout = findView(R.id.layout_start);
        this.gameOverLayout = findView(R.id.flGameOver);
        // Consuming every touch on the game-over overlay keeps taps from reaching the GameView
        // underneath, where they would trigger flaps.
        this.gameOverLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.playButton = findView(R.id.btn_play);
        this.backButton = findView(R.id.go_home);
        this.winScoreText = (TextView) findView(R.id.tvScore);
        this.winTitleText = (TextView) findView(R.id.tvWin);
        this.goldText = (TextView) findView(R.id.tvGlod);
        this.closeButton = (ImageView) findView(R.id.iv_close);
        this.gameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                return FlappyBirdFragment.this.onFlapTouch(view, motionEvent);
            }
        });
        // GameView may call back from any thread, so both events are posted to mainHandler before
        // they touch views or sounds.
        this.gameView.setCallback(new GameView.Callback() {
            @Override
            public final void onScoreChanged(int score) {
                FlappyBirdFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        FlappyBirdFragment.this.updateScore(score);
                    }
                });
            }

            @Override
            public final void onGameOver() {
                FlappyBirdFragment.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        FlappyBirdFragment.this.showGameOver();
                    }
                });
            }
        });
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Play resets the bird to mid-height with zero velocity, clears the pipes and the
                // score, and seeds one pipe before the frame loop starts, so the first frame draws
                // a fresh board.
                FlappyBirdFragment.this.setGameState(2);
                GameView gameView = FlappyBirdFragment.this.gameView;
                gameView.birdY = gameView.playHeight / 2.0f;
                gameView.birdVelocity = 0.0f;
                gameView.spawnCounter = 0;
                gameView.pipes.clear();
                gameView.score = 0;
                gameView.spawnPipe();
                // A score of 0 plays no point sound, because updateScore plays it only for
                // positive scores.
                FlappyBirdFragment.this.updateScore(0);
                FlappyBirdFragment.this.workerHandler.post(FlappyBirdFragment.this.frameLoop);
                // The stored best is loaded after updateScore(0); since 0 never exceeds it, the
                // high-score text is then set straight from storage.
                FlappyBirdFragment.this.highScore = ScoreStore.loadBestScore(FlappyBirdFragment.this.getContext());
                FlappyBirdFragment.this.highScoreText.setText(String.valueOf(FlappyBirdFragment.this.highScore));
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                GameNavigator gameNavigator = FlappyBirdFragment.this.navigator;
                // With one entry or fewer on the navigator stack there is nothing to go back to,
                // so the whole activity finishes; otherwise the top entry is popped and the new
                // top fragment is shown.
                if (gameNavigator.stack.size() <= 1) {
                    gameNavigator.activity.finish();
                    return;
                }
                gameNavigator.stack.pop();
                if (gameNavigator.stack.size() > 0 && gameNavigator.stack.peek() != null) {
                    gameNavigator.navigateTo(gameNavigator.stack.peek().fragment);
                }
            }
        });
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Close only acts on the start screen (1) and the game-over screen (3); during
                // play (2) setGameState also hides the button.
                if ((FlappyBirdFragment.this.gameState == 3 || FlappyBirdFragment.this.gameState == 1) && FlappyBirdFragment.this.getActivity() != null) {
                    FlappyBirdFragment.this.getActivity().onBackPressed();
                }
            }
        });
        setGameState(1);
    }

    private boolean onFlapTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_DOWN (0) flaps; other actions return false, so the event is not consumed.
        if (motionEvent.getAction() == 0) {
            GameView gameView = this.gameView;
            // Negative velocity moves the bird upward; the 4 dp impulse is converted through
            // GameView.dpToPx, so on a density-2 screen it becomes -8.
            gameView.birdVelocity = -gameView.dpToPx(4.0f);
            this.soundPool.play(this.wingSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
            return true;
        }
        return false;
    }

    // 1 = start screen, 2 = playing, 3 = game over
    private void setGameState(int i) {
        this.gameState = i;
        // Visibility codes are View.VISIBLE (0) and View.GONE (8); each state shows exactly one of
        // the start screen, the score bars or the game-over overlay.
        switch (this.gameState) {
            case 1:
                this.gameOverLayout.setVisibility(8);
                this.startLayout.setVisibility(0);
                this.topScoreContainer.setVisibility(8);
                this.highScoreContainer.setVisibility(8);
                this.closeButton.setVisibility(0);
                return;
            case 2:
                this.gameOverLayout.setVisibility(8);
                this.startLayout.setVisibility(8);
                this.topScoreContainer.setVisibility(0);
                this.highScoreContainer.setVisibility(0);
                this.closeButton.setVisibility(8);
                return;
            case 3:
                this.gameOverLayout.setVisibility(0);
                this.startLayout.setVisibility(8);
                this.topScoreContainer.setVisibility(8);
                this.highScoreContainer.setVisibility(8);
                this.closeButton.setVisibility(0);
                return;
            default:
                return;
        }
    }

    private void updateScore(int i) {
        String valueOf = String.valueOf(i);
        this.topScoreText.setText(valueOf);
        this.winScoreText.setText("Score：" + String.valueOf(valueOf));
        // Positive scores play the point sound, so resetting the display to 0 stays silent.
        if (i > 0) {
            this.soundPool.play(this.pointSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
        // Raises the displayed best as soon as the run passes it: with highScore 7, a score of 8
        // shows 8 at once, while the stored best changes only in showGameOver.
        if (i > this.highScore) {
            this.highScore = i;
            this.highScoreText.setText(String.valueOf(this.highScore));
        }
    }
}
