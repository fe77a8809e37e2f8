/*
 * Draws and simulates the game in a single View. Every onDraw call renders the bird and pipes,
 * then advances them one step, spawns pipes on a frame counter and checks for death. Game speed is
 * therefore tied to how often the view is redrawn, and nothing here schedules the next draw.
 * onSizeChanged sets the playable area, centres the bird and adds the first pipe. Collisions and
 * scoring are reported through Callback.
 */
package com.elverix.gluon.feature.othergames.flappybird;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.uc.gluon.R;
import com.elverix.gluon.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 游戏 view
 *
 */
public class GameView extends View {
    private float viewWidth; // view width
    float playHeight; // view playable height which excluding banner height
    int score = 0; // game score
    float birdY = 0; // bird's y
    float birdVelocity = 0; // bird's velocity, <0 moving up, >0 moving down, =0 static
    private float gravity = 0.7f; //gravity
    int spawnCounter = 0; // pipe spawn counter
    private float pipeWidth;
    /**
     * Each entry is a pipe pair: x is the pair's centre and y is the height of the bottom pipe
     * measured up from playHeight; the top pipe ends gapHeight above it.
     */
    List<Vector2D> pipes = new ArrayList<>();
    private float pipeSpeed = 3;
    private int birdWidth;
    private int birdHeight;
    private float gapHeight;
    /**
     * Frames between spawns, compared with spawnCounter in onDraw, so a pipe appears every
     * spawnInterval + 1 frames.
     */
    private int spawnInterval;

    private Paint paint;
    private static final int PIPE_COLOR = Color.parseColor("#C75B39");

    private Bitmap birdBitmap;
    private Callback callback;

    public int getScore() {
        return score;
    }

    private GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        setKeepScreenOn(true);
        pipeSpeed = dpToPx(1);
        pipeWidth = dpToPx(50);
        birdWidth = (int) dpToPx(40);
        birdHeight = (int) dpToPx(40);
        gapHeight = (int) dpToPx(120);
        if (DensityUtil.getScreenWidth() > 0) {
            // Screens taller than 1.85 times their width get 70dp instead of 50dp. The dp value in
            // pixels is used as a frame count: 70dp at density 3 gives 210, and with pipeSpeed at
            // 3 px per frame the pipes end up 633 px apart.
            if ((DensityUtil.getScreenHeight() * 1.0 / DensityUtil.getScreenWidth()) > 1.85) {
                spawnInterval = (int) dpToPx(70);
            } else {
                spawnInterval = (int) dpToPx(50);
            }
        } else {
            spawnInterval = (int) dpToPx(50);
        }

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(PIPE_COLOR);
        paint.setAntiAlias(true);
        birdBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.fb_bird)).getBitmap();
        birdBitmap = Bitmap.createScaledBitmap(birdBitmap, birdWidth, birdHeight, false);

        setWillNotDraw(false);
    }

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    final float dpToPx(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, getResources().getDisplayMetrics());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw bird
        float birdCenterX = viewWidth / 2;
        float birdLeft = birdCenterX - birdWidth / 2.0F;
        float birdTop = birdY - birdHeight / 2.0F;
        canvas.drawBitmap(birdBitmap, birdLeft, birdTop, null);

        // draw pipes and remove out of view pipe
        List<Vector2D> disappearedPipeList = new ArrayList<>();
        for (Vector2D pipe : pipes) {
            // Pipes whose right edge has passed x 0 are collected here and removed after the loop,
            // because removing from the list while iterating it would throw
            // ConcurrentModificationException.
            if (pipe.x + pipeWidth / 2 < 0) {
                disappearedPipeList.add(pipe);
            } else {
                // top
                canvas.drawRect(pipe.x - pipeWidth / 2, 0,
                        pipe.x + pipeWidth / 2, playHeight - pipe.y - gapHeight, paint);
                // bottom
                canvas.drawRect(pipe.x - pipeWidth / 2, playHeight - pipe.y,
                        pipe.x + pipeWidth / 2, playHeight, paint);
            }
        }
        for (Vector2D pipe : disappearedPipeList) {
            pipes.remove(pipe);
        }

        // update event
        birdY += birdVelocity;
        // Position moves before velocity grows, so a bird with velocity 0 stays still for one
        // frame; gravity is 0.7 px per frame per frame and is not scaled by density.
        birdVelocity += gravity;

        // update pipes
        for (Vector2D pipe : pipes) {
            pipe.x -= pipeSpeed;
        }
        // spawn pipe interval
        if (spawnCounter == spawnInterval) {
            spawnPipe();
            spawnCounter = 0;
        } else {
            spawnCounter++;
        }

        // The callback fires on every draw in which the bird is dead, not only on the first.
        if (!isBirdAlive()) {
            if (callback != null) {
                callback.onGameOver();
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewWidth = getMeasuredWidth();
        // padding bottom banner height
        playHeight = getMeasuredHeight() - dpToPx(100);

        // init bird y
        birdY = playHeight / 2;

        // Needs viewWidth and playHeight set above; each size change adds one more pipe just past
        // the right edge.
        spawnPipe();
    }

    private boolean isBirdAlive() {
        // check collision
        for (Vector2D pipe : pipes) {
            // A pipe is checked only while its centre is within pipeWidth / 2 + 50 px of the
            // bird's centre x. Inside that window the bird must stay more than 25 px below the top
            // pipe and more than 25 px above the bottom pipe.
            if (pipe.x >= (viewWidth / 2) - pipeWidth / 2 - 50 && pipe.x <= (viewWidth / 2) + pipeWidth / 2 + 50) {
                if (birdY <= playHeight - pipe.y - gapHeight + 25 || birdY >= playHeight - pipe.y - 25) {
                    return false;
                }
                // Scores once per pipe, on the frame before the pipe's next move takes it left of
                // the window; the break stops scanning further pipes for this frame.
                if (pipe.x - pipeSpeed < (viewWidth) / 2 - pipeWidth / 2 - 50) {
                    score++;
                    if (callback != null) {
                        callback.onScoreChanged(score);
                    }
                    break;
                }
            }
        }

        // check top bottom
        return !(birdY < 50) && !(birdY > playHeight - 50);
    }

    final void spawnPipe() {
        Random random = new Random();
        float topHeight = dpToPx(60);
        // Keeps both pipes at least 60dp tall: at density 2 with playHeight 1000, topHeight is 120
        // and gapHeight 240, so the bottom height is 120 plus a random share of 520 px.
        float gap = (playHeight - 2 * topHeight - gapHeight) * random.nextFloat();
        pipes.add(new Vector2D(viewWidth + pipeWidth / 2, topHeight + gap));
    }

    /**
     * 游戏回调函数
     *
     * 1. 游戏结束
     * 2. 通过管道加 1 分
     */
    public interface Callback {
        void onGameOver();

        void onScoreChanged(int score);
    }
}
