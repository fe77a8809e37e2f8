package com.elverix.gluon.feature.othergames.g2048;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elverix.gluon.feature.othergames.host.GameActionListener;

/**
 * Draws the score, the best score, the undo button and the 4x4 board of game, and turns swipes
 * into moves (0 up, 1 right, 2 down, 3 left). Runs the tile effects while any are left.
 */
public class G2048View extends View {

    private static final int[] TILE_COLORS = {0xFFEEE4DA, 0xFFEDE0C8, 0xFFF2B179, 0xFFF59563,
            0xFFF67C5F, 0xFFF65E3B, 0xFFEDCF72, 0xFFEDCC61, 0xFFEDC850, 0xFFEDC53F, 0xFFEDC22E};

    public final GameModel game;
    /**
     * Read from the "save_state" preference by the host.
     */
    public boolean saveState;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final RectF scoreBox = new RectF();
    private final RectF bestBox = new RectF();
    private final RectF undoButton = new RectF();
    private final float density;
    private float boardLeft;
    private float boardTop;
    private float cellSize;
    private float gap;
    private float downX;
    private float downY;
    private boolean swiped;
    private long lastFrame;

    public G2048View(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        setFocusable(true);
        paint.setTextAlign(Paint.Align.CENTER);
        game = new GameModel(context, this);
        game.newGame();
    }

    public void setGameActionListener(GameActionListener listener) {
        game.listener = listener;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        float margin = 12 * density;
        float headerTop = 84 * density;
        float boxWidth = (width - 4 * margin) / 3;
        float boxHeight = 52 * density;
        scoreBox.set(margin, headerTop, margin + boxWidth, headerTop + boxHeight);
        bestBox.set(scoreBox.right + margin, headerTop, scoreBox.right + margin + boxWidth, headerTop + boxHeight);
        undoButton.set(bestBox.right + margin, headerTop, width - margin, headerTop + boxHeight);
        float top = headerTop + boxHeight + margin;
        float boardSize = Math.max(0, Math.min(width - 2 * margin, height - top - margin));
        gap = boardSize / 34;
        cellSize = (boardSize - 5 * gap) / 4;
        boardLeft = (width - boardSize) / 2;
        boardTop = top;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiped = false;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!swiped && Math.max(Math.abs(dx), Math.abs(dy)) >= 24 * density) {
                    swiped = true;
                    if (Math.abs(dx) > Math.abs(dy)) {
                        game.move(dx > 0 ? 1 : 3);
                    } else {
                        game.move(dy > 0 ? 2 : 0);
                    }
                } else if (!swiped && event.getAction() == MotionEvent.ACTION_UP
                        && undoButton.contains(event.getX(), event.getY())) {
                    game.revertUndoState();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        game.effects.update(lastFrame == 0 ? 0 : now - lastFrame);
        lastFrame = now;
        canvas.drawColor(0xFFFAF8EF);

        drawBox(canvas, scoreBox, "SCORE", String.valueOf(game.score), 0xFFBBADA0);
        drawBox(canvas, bestBox, "BEST", String.valueOf(game.highScoreTemp), 0xFFBBADA0);
        drawBox(canvas, undoButton, "UNDO", "↶", game.canUndo ? 0xFF8F7A66 : 0xFFD6CDC4);

        float boardSize = 4 * cellSize + 5 * gap;
        paint.setColor(0xFFBBADA0);
        rect.set(boardLeft, boardTop, boardLeft + boardSize, boardTop + boardSize);
        canvas.drawRoundRect(rect, gap, gap, paint);
        paint.setColor(0x59EEE4DA);
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                cellRect(row, column, 1);
                canvas.drawRoundRect(rect, gap / 2, gap / 2, paint);
            }
        }
        Tile[][] cells = game.grid.cells;
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                if (cells[row][column] != null) {
                    drawTile(canvas, cells[row][column], row, column);
                }
            }
        }
        if (game.effects.consumeChange()) {
            postInvalidateOnAnimation();
        } else {
            lastFrame = 0;
        }
    }

    private void drawTile(Canvas canvas, Tile tile, int row, int column) {
        float fromRow = row;
        float fromColumn = column;
        float scale = 1;
        for (TimedItem item : game.effects.itemGrid[row][column]) {
            float progress = (float) Math.min(1, item.getProgress());
            if (item.value == GameModel.EFFECT_SPAWN) {
                scale = progress;
            } else if (item.value == GameModel.EFFECT_MOVE) {
                fromRow = item.data[0] + (row - item.data[0]) * progress;
                fromColumn = item.data[1] + (column - item.data[1]) * progress;
            } else if (item.value == GameModel.EFFECT_MERGE && item.elapsed >= item.startTime) {
                scale = 1 + 0.2f * (float) Math.sin(Math.PI * progress);
            }
        }
        if (scale <= 0) {
            return;
        }
        cellRect(fromRow, fromColumn, scale);
        int index = Math.min(TILE_COLORS.length - 1, Integer.numberOfTrailingZeros(tile.value) - 1);
        paint.setColor(TILE_COLORS[Math.max(0, index)]);
        canvas.drawRoundRect(rect, gap / 2, gap / 2, paint);
        String text = String.valueOf(tile.value);
        paint.setColor(tile.value <= 4 ? 0xFF776E65 : Color.WHITE);
        paint.setTextSize(cellSize * scale * (text.length() <= 2 ? 0.5f : 1.4f / text.length()));
        canvas.drawText(text, rect.centerX(), rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
    }

    private void cellRect(float row, float column, float scale) {
        float left = boardLeft + gap + column * (cellSize + gap);
        float top = boardTop + gap + row * (cellSize + gap);
        float inset = cellSize * (1 - scale) / 2;
        rect.set(left + inset, top + inset, left + cellSize - inset, top + cellSize - inset);
    }

    private void drawBox(Canvas canvas, RectF box, String label, String value, int color) {
        paint.setColor(color);
        canvas.drawRoundRect(box, 6 * density, 6 * density, paint);
        paint.setColor(0xFFEEE4DA);
        paint.setTextSize(12 * density);
        canvas.drawText(label, box.centerX(), box.top + box.height() * 0.38f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(20 * density);
        canvas.drawText(value, box.centerX(), box.top + box.height() * 0.82f, paint);
    }
}
