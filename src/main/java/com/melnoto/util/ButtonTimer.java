/*
 * A Button counting down in one-second steps by reposting itself, showing seconds left and copying
 * them to APP.countdownRemaining. Call setTimes before start; at zero it restores text and colour,
 * re-enables itself and sets APP.countdownFinished to 1.
 */
package com.melnoto.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.melnoto.APP;
import com.melnoto.R;

public class ButtonTimer extends Button implements Runnable {
    private long times;
    private boolean running = false;

    public ButtonTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimes(long times){
        this.times = times;
    }


    /**
     * Decrements before display, so setTimes(60) then start shows 59 at once; a zero count stays 0
     * and finishes on the first run.
     */
    private void tick() {
        this.times -= 1;
        if(times<0)
            times = 0;
        APP.countdownRemaining = times;
    }

    public boolean isRunning(){
        return running;
    }

    public void start() {
        this.running = true;
        this.run();
    }

    @Override
    public void run() {
        if(this.running) {
            tick();
            if(this.times != 0L) {
                setText(times+getResources().getString(R.string.general_miao));
                this.setBackgroundResource(R.color.gray_font);
            } else {
                APP.countdownFinished = 1;
                this.setBackgroundResource(R.color.colorAccent);
                setText(R.string.general_regist_code);
                this.setEnabled(true);
                this.running = false;
            }
            // After finishing, the next repost sees running false and only removes callbacks.
            this.postDelayed(this, 1000L);
        } else {
            this.removeCallbacks(this);
        }
    }
}
