/*
 * Counts down by posting one Runnable on the view's handler once a second. start resets the count
 * and cancels any pending tick, and detaching from the window cancels it too. The finished flag is
 * the single switch between the two states: onDraw draws the ring and number until it is set, then
 * only the close word, and the click listener ignores taps until then.
 */
package com.adsdk.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A round countdown: it shows the seconds left with a progress ring, counting down on the main
 * looper; at zero it shows "Close" and tells its finished listener. Once finished, a tap goes to
 * the skip listener. Its content description says what it shows.
 */
public class CountdownSkipView extends View {

    public interface OnCountdownFinishedListener {
        void onCountdownFinished();
    }

    public interface OnSkipClickListener {
        void onSkipClick();
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int totalSeconds;
    private int secondsLeft;
    private boolean finished;
    private OnCountdownFinishedListener finishedListener;
    private OnSkipClickListener skipListener;
    /**
     * Held in a field so removeCallbacks finds the same instance that was posted; a fresh method
     * reference each time would not match it.
     */
    private final Runnable tick = this::tick;

    public CountdownSkipView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        iconPaint.setTextAlign(Paint.Align.CENTER);
        progressPaint.setStyle(Paint.Style.STROKE);
        // 4 dp in pixels, for example 8 px at density 2; onDraw also uses it as the ring's inset.
        progressPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        setTextColor(Color.WHITE);
        setIconColor(Color.WHITE);
        setOnClickListener(v -> {
            if (finished && skipListener != null) {
                skipListener.onSkipClick();
            }
        });
    }

    /**
     * Resets secondsLeft too but posts nothing; a countdown already running carries on from the
     * new value.
     */
    public void setTotalSeconds(int seconds) {
        totalSeconds = seconds;
        secondsLeft = seconds;
        setContentDescription(String.valueOf(seconds));
        invalidate();
    }

    public void setTextSize(float px) {
        textPaint.setTextSize(px);
    }

    /**
     * The size of the close word that replaces the count.
     */
    public void setIconSize(int px) {
        iconPaint.setTextSize(px);
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setIconColor(int color) {
        iconPaint.setColor(color);
    }

    public void setOnCountdownFinishedListener(OnCountdownFinishedListener listener) {
        finishedListener = listener;
    }

    public void setOnSkipClickListener(OnSkipClickListener listener) {
        skipListener = listener;
    }

    public void start() {
        // Removing any pending tick first keeps two tick chains from running at once when start is
        // called again.
        removeCallbacks(tick);
        secondsLeft = totalSeconds;
        finished = false;
        // The first tick comes a second later, so the full count stays on screen for one second.
        postDelayed(tick, 1000);
    }

    private void tick() {
        // With totalSeconds 3 the ticks show 2 and 1, then reach 0 and finish three seconds after
        // start. A total of 0 or less gives a count at or below zero on the first tick, which
        // finishes at once.
        secondsLeft--;
        setContentDescription(String.valueOf(secondsLeft));
        invalidate();
        if (secondsLeft > 0) {
            postDelayed(tick, 1000);
            return;
        }
        finished = true;
        // The content description switches to the close word so accessibility matches what onDraw
        // now draws.
        setContentDescription("Close");
        if (finishedListener != null) {
            finishedListener.onCountdownFinished();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops pending ticks so the view is not invalidated, nor the listener called, after it
        // leaves the window; a re-attached view stays where it stopped until start is called.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth();
        // Insetting by the stroke width keeps the ring's stroke inside the view's bounds.
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        float cx = getWidth() / 2f;
        if (finished) {
            // Centers the text vertically: with height 100, ascent -30 and descent 8, the baseline
            // is (100 + 30 - 8) / 2 = 61.
            canvas.drawText("Close", cx, (getHeight() - iconPaint.ascent() - iconPaint.descent()) / 2f, iconPaint);
            return;
        }
        // Fraction of the circle left, for example 3 of 5 seconds sweeps 216 degrees; a zero total
        // draws no arc rather than dividing by zero.
        float sweep = totalSeconds == 0 ? 0 : 360f * secondsLeft / totalSeconds;
        // -90 starts the arc at the top, and a positive sweep runs clockwise.
        canvas.drawArc(ring, -90, sweep, false, progressPaint);
        canvas.drawText(String.valueOf(secondsLeft), cx,
                (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
