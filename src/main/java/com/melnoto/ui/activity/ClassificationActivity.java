/*
 * Reuses GeneralActivity's hosting and navigation and only swaps the first fragment for
 * ClassificationFragment, which still gets the intent extras as arguments.
 */
package com.melnoto.ui.activity;

import android.support.v4.app.Fragment;

import com.melnoto.ui.fragment.other.ClassificationFragment;

/**
 * Hosts ClassificationFragment in base_activity_content: 商品分类.
 */
public class ClassificationActivity extends GeneralActivity {

    @Override
    protected Fragment firstFragment() {
        return new ClassificationFragment();
    }
}
