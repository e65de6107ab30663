/*
 * A ViewFlipper that shows one view per CongratulationsAdapter record and flips to the next every
 * FLIP_INTERVAL ms. setAdapter rebuilds the children and stops flipping, so start must be called
 * again after it.
 */
package com.melnoto.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import com.melnoto.ui.adapter.CongratulationsAdapter;

/**
 * 中奖滚动条：每行一条中奖记录，定时向上翻动。
 */
public class LJAdverView extends ViewFlipper {

    private static final int FLIP_INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    private CongratulationsAdapter adapter;

    public LJAdverView(Context context) {
        super(context);
    }

    public LJAdverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(CongratulationsAdapter adapter) {
        this.adapter = adapter;
        stopFlipping();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.createView(this);
            adapter.bindView(view, adapter.getRecord(i));
            addView(view);
        }
    }

    public void start() {
        // With fewer than two records there is nothing to flip to, so flipping is not started.
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        // The incoming view slides up from one full height below into place while the outgoing one
        // slides up by one height, each over ANIM_DURATION ms.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIM_DURATION);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(ANIM_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
        setFlipInterval(FLIP_INTERVAL);
        startFlipping();
    }
}
