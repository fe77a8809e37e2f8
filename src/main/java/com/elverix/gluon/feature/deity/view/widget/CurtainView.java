/*
 * Plays an opening sequence in which two curtain images slide off opposite sides while eight
 * copies of one bitmap drop from the top, fading in on staggered timers. Sizes, gate positions and
 * both animators are built in the first onSizeChanged with a non-zero size. An openGate call made
 * before that is stored and replayed there. progressAnimator drives the shared progress value in
 * seconds and redraws on each tick, so onDraw derives every star's alpha and offset from progress
 * alone. After opening, a click replays the stars on a schedule moved 0.8 s earlier.
 */
package com.elverix.gluon.feature.deity.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uc.gluon.R;
import com.elverix.gluon.common.util.DensityUtil;
import com.elverix.gluon.common.util.FileLogger;

public class CurtainView extends RelativeLayout {

    /**
     * 开门动画时长
     */
    private final long openDuration = 2000;

    /**
     * 是否已开始开门动画
     */
    public boolean opened;
    /**
     * 布局完成前调用了开门，等待布局完成后执行
     */
    private boolean pendingOpen;
    /**
     * 等待执行时缓存的图片资源id
     */
    private int pendingResId;
    /**
     * Decoded in openGate and drawn for every star; onDraw only reaches it once opened is set and
     * layout has produced a non-zero cellWidth.
     */
    public Bitmap curtainBitmap;
    /**
     * Set by the first onSizeChanged with a non-zero size. Until then gatePositions, bitmapRect
     * and both animators are null, so the touch, click and open paths check this flag first.
     */
    public boolean laidOut;
    public AnimatorSet openAnimator;
    public ImageView leftCurtain;
    public ImageView rightCurtain;
    public float rightStartX = 0;
    public float leftStartX = 0;
    /**
     * 每个星星点相对于父容器的左边距
     */
    private float[] gatePositions = null;
    /**
     * 星星点的正方形边长
     */
    private float cellWidth;
    /**
     * 每个星星点出现的开始时间和结束渐变的时间
     */
    float[][] frameTimes = new float[][]{
            new float[]{1.5f, 4.0f},
            new float[]{0.8f, 3.3f},
            new float[]{2.0f, 4.5f},
            new float[]{1.5f, 4.0f},
            new float[]{1.0f, 3.5f},
            new float[]{2.5f, 5.0f},
            new float[]{1.5f, 4.0f},
            new float[]{1.8f, 4.3f}
    };
    /**
     * 星星渐变的时长
     */
    private float fadeRange = 2.5f;
    /**
     * Elapsed seconds of the star animation, from 0 up to the animator's end value; onDraw places
     * the stars from this value alone.
     */
    float progress = 0;
    /**
     * In seconds; it equals the latest end time in the opening table (5.0), so the last star
     * finishes its fade as the animator stops.
     */
    float totalDuration = 5f;

    /**
     * 当前星星点的纵向偏移
     */
    float bitmapY;
    private RectF bitmapRect;
    private Paint paint = new Paint();
    public ValueAnimator progressAnimator;
    /**
     * Scratch value reused for each star within one onDraw pass.
     */
    private int alpha = 255;

    public CurtainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this the stars would never be painted.
        setWillNotDraw(false);
        LayoutInflater.from(getContext()).inflate(R.layout.view_curtain_layout, this);
        leftCurtain = (ImageView) findViewById(R.id.curtain_left);
        rightCurtain = (ImageView) findViewById(R.id.curtain_right);

        // 星星点区域之外的触摸事件直接消费掉
        setOnTouchListener((View v, MotionEvent event) -> {
            // The laidOut check comes first so gatePositions is never read before it exists.
            // Returning true consumes any touch left of the first gate or right of the last gate's
            // left edge, so it never reaches the click listener.
            if (laidOut && (gatePositions[0] > event.getX() || event.getX() > gatePositions[gatePositions.length - 1])) {
                return true;
            }
            return false;
        });

        setOnClickListener((View view)  -> {
            // A replay runs only after openGate has run and only while the star animation is idle,
            // so a click never restarts it midway.
            if (opened && laidOut) {
                if (!progressAnimator.isRunning()) {
                    // Every start and end time is 0.8 s earlier than in the opening schedule, e.g.
                    // {1.5, 4.0} becomes {0.7, 3.2}, so the first star appears at once.
                    frameTimes = new float[][]{
                            new float[]{0.7f, 3.2f},
                            new float[]{0.0f, 2.5f},
                            new float[]{1.2f, 3.7f},
                            new float[]{0.7f, 3.2f},
                            new float[]{0.2f, 2.7f},
                            new float[]{1.7f, 4.2f},
                            new float[]{0.7f, 3.2f},
                            new float[]{1.0f, 3.5f}
                    };
                    // The run is shortened by the same 0.8 s, to 4.2 s, which is the latest end
                    // time in the replay table; progress stays in seconds.
                    progressAnimator.setFloatValues(totalDuration - 0.8f);
                    progressAnimator.setDuration((long) ((totalDuration - 0.8) * 1000));
                    progressAnimator.start();
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Everything is built once; later size changes keep the first measurements.
        if (w == 0 || h == 0 || laidOut) {
            return;
        }

        laidOut = true;
        gatePositions = new float[frameTimes.length];
        // 根据宽度计算星星点正方形的边长
        cellWidth = (w - 2 * DensityUtil.dpToPx(getContext(), 48)) / 5.375f;
        // Gates step by 5/8 of a cell, so neighbours overlap. With margin m = 48 dp, the last of
        // the eight gates starts at m + 7 × 0.625 × cell = m + 4.375 cell and ends at m + 5.375
        // cell = w − m, which is why the width is divided by 5.375. Example: w = 1080 px and m =
        // 144 px give cell ≈ 147.3 px and step ≈ 92.1 px.
        float bitmapOffset = (5 * cellWidth) / 8.0f;
        float gatesX = DensityUtil.dpToPx(getContext(), 48);

        // 确定每个星星点左边距的位置
        for (int i = 0; i < frameTimes.length; i++) {
            gatePositions[i] = gatesX;
            gatesX += bitmapOffset;
        }

        bitmapRect = new RectF(0, 0, cellWidth, cellWidth);
        // The left curtain moves left by the full width, and the right curtain moves right by the
        // width plus its own x, so both end outside the view.
        ObjectAnimator leftX = ObjectAnimator.ofFloat(leftCurtain, View.TRANSLATION_X, -w);
        ObjectAnimator rightX = ObjectAnimator.ofFloat(rightCurtain, View.TRANSLATION_X, w + rightCurtain.getX());
        openAnimator = new AnimatorSet();
        openAnimator.playTogether(leftX, rightX);
        openAnimator.setDuration(openDuration);

        // The duration in ms is totalDuration × 1000, so the animated value tracks elapsed
        // seconds.
        progressAnimator = ValueAnimator.ofFloat(totalDuration).setDuration((long) (totalDuration * 1000));
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Each run starts from zero rather than from the previous run's final value.
                progress = 0;
            }
        });

        progressAnimator.addUpdateListener((ValueAnimator animation) -> {
            progress = (float) animation.getAnimatedValue();
            // Every tick redraws, because onDraw derives all star state from progress.
            invalidate();
        });

        // Replays an openGate that arrived before layout, using the resource id it stored.
        if (pendingOpen) {
            // opened was already set by the early call and must be cleared, or openGate would
            // return at once.
            opened = false;
            openGate(pendingResId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 只有当动画开启了，且size有值，及边长计算完成后才进入此逻辑
        if (!opened || getWidth() == 0 || getHeight() == 0 || frameTimes.length == 0 || cellWidth == 0) {
            return;
        }

        // progress小于最早的开始时间时还不需要绘制星星
        if (progress < earliestStart()) {
            return;
        }
        // 绘制过程，还未出现的星星不需要绘制
        for (int i = 0; i < frameTimes.length; i++) {
            // Stars whose start time has not been reached are skipped. Stars past their end time
            // are still drawn, fully opaque at the bottom, so they stay visible after the animator
            // stops.
            if (progress < frameTimes[i][0]) {
                continue;
            }

            // 每次进来初始化默认透明度和平移坐标
            alpha = 255;
            // This is the resting place, with the bitmap's bottom edge on the view's bottom edge.
            bitmapY = getHeight() - cellWidth;
            // During the fade, alpha and offset scale by the same fraction (progress − start) /
            // fadeRange, so the star drops from the top as it appears. Example: star 0 (start 1.5)
            // at progress 2.75 gives a fraction of 0.5, alpha 127 and y halfway down. fadeRange
            // equals end − start in every row, so the fraction reaches 1 exactly at the end time.
            if (progress < frameTimes[i][1]) {
                // 渐变过程，即星星逐渐出现的过程
                alpha = (int) ((progress - frameTimes[i][0]) / fadeRange * 255);
                bitmapY = (progress - frameTimes[i][0]) / fadeRange * bitmapY;
            }

            // 透明度和平移坐标
            paint.setAlpha(alpha);
            // save and restore keep each star's translation from adding up across the loop.
            canvas.save();
            canvas.translate(gatePositions[i], bitmapY);
            // A null source rect draws the whole bitmap scaled into the cell-sized square.
            canvas.drawBitmap(curtainBitmap, null, bitmapRect, paint);
            canvas.restore();
        }
    }

    /**
     * Returns the smallest start time: 0.8 for the opening table and 0.0 for the replay. It
     * expects at least one row, which onDraw checks before calling.
     */
    private float earliestStart() {
        float min = frameTimes[0][0];
        for (float[] row : frameTimes) {
            min = Math.min(min, row[0]);
        }
        return min;
    }

    /**
     * 开始动画
     */
    public void openGate(int bitmapResId) {
        FileLogger.info("CurtainView", "openGate() called inStart=" + opened);
        if (opened) {
            return;
        }

        // Set before the layout check so repeated early calls also return; onSizeChanged clears it
        // before replaying.
        opened = true;
        if (!laidOut) {
            pendingResId = bitmapResId;
            pendingOpen = true;
            return;
        }

        curtainBitmap = BitmapFactory.decodeResource(getResources(), bitmapResId);
        leftStartX = leftCurtain.getX();
        rightStartX = rightCurtain.getX();
        openAnimator.start();
        // Restores the opening schedule, which a replay click may have replaced.
        frameTimes = new float[][]{
                new float[]{1.5f, 4.0f},
                new float[]{0.8f, 3.3f},
                new float[]{2.0f, 4.5f},
                new float[]{1.5f, 4.0f},
                new float[]{1.0f, 3.5f},
                new float[]{2.5f, 5.0f},
                new float[]{1.5f, 4.0f},
                new float[]{1.8f, 4.3f}
        };
        // 绘制星星的动画
        progressAnimator.setFloatValues(totalDuration);
        progressAnimator.setDuration((long) (totalDuration * 1000));
        progressAnimator.start();
    }
}
