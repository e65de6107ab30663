/*
 * A LinearLayout that keeps only one of its CompoundButtons checked, even when they sit inside
 * nested layouts. onFinishInflate walks the inflated tree depth-first and attaches one shared
 * listener to each button; when a button becomes checked, that listener unchecks the rest and then
 * reports the checked button's id.
 */
package com.melnoto.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选按钮组：与 RadioGroup 相同，只是单选按钮可以放在嵌套的布局中。
 * 按钮按布局中出现的顺序编号。
 */
public class FlowRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FlowRadioGroup group, int checkedId);
    }

    /**
     * Buttons in depth-first layout order, which is the index getButton uses; buttons added after
     * inflation are not in it.
     */
    private List<CompoundButton> buttons = new ArrayList<CompoundButton>();
    private OnCheckedChangeListener onCheckedChangeListener;

    private CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking another button below re-enters this listener with isChecked false, and
            // this return keeps that call from reporting again or looping.
            if (!isChecked) {
                return;
            }
            // 取消其它按钮的选中状态
            for (CompoundButton button : buttons) {
                if (button != buttonView && button.isChecked()) {
                    button.setChecked(false);
                }
            }
            if (onCheckedChangeListener != null) {
                // Reports the view id, not the index in buttons; a button without an id reports
                // View.NO_ID.
                onCheckedChangeListener.onCheckedChanged(FlowRadioGroup.this, buttonView.getId());
            }
        }
    };

    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Collects buttons only after the XML children exist; a group built in code has none here.
        collectButtons(this);
    }

    private void collectButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton) {
                CompoundButton button = (CompoundButton) child;
                button.setOnCheckedChangeListener(childListener);
                buttons.add(button);
            } else if (child instanceof ViewGroup) {
                collectButtons((ViewGroup) child);
            }
        }
    }

    public CompoundButton getButton(int index) {
        return buttons.get(index);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }
}
