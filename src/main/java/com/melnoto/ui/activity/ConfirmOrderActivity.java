package com.melnoto.ui.activity;

import android.support.v4.app.Fragment;

import com.melnoto.ui.fragment.pay.ConfirmOrderFragment;

/**
 * 确认订单: hosts ConfirmOrderFragment; "order" and "cart_id" arrive as intent extras.
 */
public class ConfirmOrderActivity extends GeneralActivity {

    @Override
    protected Fragment firstFragment() {
        return new ConfirmOrderFragment();
    }
}
