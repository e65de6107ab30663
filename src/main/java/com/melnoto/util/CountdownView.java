/*
 * A TextView that counts down to an end time measured on SystemClock.elapsedRealtime, so
 * wall-clock changes do not shift it. start sets the end and runs tick at once; tick redraws and
 * reposts itself until zero, and attaching or detaching the view resumes or cancels the posted
 * tick.
 */
package com.melnoto.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the time left as mm:ss (HH:mm:ss from one hour up) and counts it down once a second.
 */
public class CountdownView extends TextView {

    public interface OnCountdownListener {
        void onCountdownFinish(CountdownView countdownView);
    }

    private long endTime; // 结束时刻 (elapsedRealtime)

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left < 0) {
                left = 0;
            }
            show(left);
            if (left > 0) {
                // Waits only the remainder to the next whole second, so the text changes on the
                // boundary: with 2300 ms left it shows 00:03 and posts again after 300 ms.
                postDelayed(this, left % 1000 == 0 ? 1000 : left % 1000);
            }
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始倒计时
     *
     * @param millis 剩余毫秒数
     */
    public void start(long millis) {
        removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + millis;
        tick.run();
    }

    private void show(long millis) {
        // Rounds up to whole seconds so 00:00 appears only at the end; 3661000 ms gives 01:01:01
        // and 59999 ms gives 01:00.
        long seconds = (millis + 999) / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            setText(String.format("%02d:%02d:%02d", h, m, s));
        } else {
            setText(String.format("%02d:%02d", m, s));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only when time is left; a finished or never-started view keeps its text.
        if (endTime > SystemClock.elapsedRealtime()) {
            removeCallbacks(tick);
            tick.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-posting tick so a detached view does not keep rescheduling it.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
