/*
 * Shows a fixed layout with no data loading. The view is inflated on first use and cached; on
 * later calls it is detached from its old parent before it is returned.
 */
package com.melnoto.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnoto.R;
import com.melnoto.ui.base.BaseTitleFragment;

/**
 * 参与开奖Fragment
 */
public class ParticipationFragment extends BaseTitleFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.participation_fragment, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
}
