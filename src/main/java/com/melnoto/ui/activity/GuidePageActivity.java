/*
 * Reuses GeneralActivity's setup and shows GuidePageFragment first, with the intent extras as its
 * arguments.
 */
package com.melnoto.ui.activity;

import android.support.v4.app.Fragment;

import com.melnoto.ui.fragment.login.GuidePageFragment;

/**
 * 首次启动引导页
 */
public class GuidePageActivity extends GeneralActivity {

    @Override
    protected Fragment firstFragment() {
        return new GuidePageFragment();
    }
}
