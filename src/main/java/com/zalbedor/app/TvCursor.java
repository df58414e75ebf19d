/*
 * Draws a pointer circle that is moved by pixel offsets, kept inside the view, and turned into
 * synthetic touchscreen taps sent to a root ViewGroup. A position of -1 means unset; center, move
 * and click place the pointer mid-view once the view has a size. Each move or click calls poke,
 * which restores full opacity and schedules a fade that only runs if no newer poke came within
 * 4000 ms.
 */
package com.zalbedor.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

final class TvCursor extends View {
    private final float radius;
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    float x = -1;
    float y = -1;
    private long lastMove;
    private final Runnable fade = new Runnable() {
        @Override public void run() {
            // A newer poke resets lastMove, so this stale-timer check keeps the pointer visible.
            if (SystemClock.uptimeMillis() - lastMove >= 4000)
                animate().alpha(0).setDuration(400);
        }
    };

    TvCursor(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 11 * density;
        fill.setColor(Color.argb(200, 255, 255, 255));
        ring.setColor(Color.parseColor("#1B65A7"));
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(3 * density);
        setClickable(false);
        setFocusable(false);
    }

    void center() {
        // Before layout the width is zero, so x stays -1 and the next call or onSizeChanged
        // retries centering.
        if (getWidth() == 0) return;
        x = getWidth() / 2f;
        y = getHeight() / 2f;
        poke();
    }

    /**
     * Returns the vertical overshoot for scrolling; with height 1080, y 1070 and dy 30, newY is
     * 1100, scroll is 21 and y becomes 1079.
     */
    int move(int dx, int dy) {
        if (x < 0) center();
        float newX = x + dx;
        float newY = y + dy;
        int scroll = 0;
        if (newY < 0) {
            scroll = (int) newY;
            newY = 0;
        }
        if (newY > getHeight() - 1) {
            scroll = (int) (newY - getHeight() + 1);
            newY = getHeight() - 1;
        }
        x = Math.max(0, Math.min(getWidth() - 1, newX));
        y = newY;
        poke();
        return scroll;
    }

    void poke() {
        lastMove = SystemClock.uptimeMillis();
        animate().cancel();
        setAlpha(1f);
        invalidate();
        removeCallbacks(fade);
        postDelayed(fade, 4100);
    }

    void click(ViewGroup root) {
        if (x < 0) center();
        poke();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        down.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(down);
        down.recycle();
        // The up event shares the down time and position, ending 60 ms later, so receivers see a
        // tap.
        MotionEvent up = MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, y, 0);
        up.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(up);
        up.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-centers when the pointer is unset or lies outside the new size.
        if (x < 0 || x >= w || y >= h) center();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (x < 0) return;
        canvas.drawCircle(x, y, radius, fill);
        canvas.drawCircle(x, y, radius, ring);
    }
}
