/*
 * Shows a detail fragment and serves as the Navigator for fragments inside it. onCreate puts an
 * LndianaDetailFragment, given the launching intent's extras, into R.id.base_activity_content.
 * openFragment later builds any requested fragment class by reflection and swaps it into the same
 * container, optionally on the back stack so Back restores the previous screen.
 */
package com.melnoto.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.other.LndianaDetailFragment;

public class LndianaDetailActivity extends BaseActivity implements Navigator {
    private LndianaDetailFragment detailFragment;
    private FragmentManager fragmentManager;
    /**
     * Both flags start true and nothing in this class changes them, so openFragment always uses
     * the push animations.
     */
    private boolean useAnimation = true;
    private boolean pushStyle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar is set only on API 19 (KITKAT) and later; the mask argument
        // limits the change to that one flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        fragmentManager = getSupportFragmentManager();
        detailFragment = new LndianaDetailFragment();
        detailFragment.setArguments(getIntent().getExtras());
        // Only a first creation commits it; a re-creation after a configuration change keeps the
        // fragments the fragment manager restored.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base_activity_content, detailFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackstack, TransitionType type, Bundle extras, Class<? extends Fragment> fragmentClass) {
        try {
            Boolean isRepeat = false;
            // Needs a public no-argument constructor; otherwise the exception is printed and
            // nothing is committed.
            Fragment fragment = fragmentClass.newInstance();
            // A request for the activity's own fragment type keeps the reflective instance, with
            // its extras, in detailFragment and commits it.
            if (fragment instanceof LndianaDetailFragment) {
                detailFragment = (LndianaDetailFragment) fragment;
                isRepeat = true;
            }
            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (true == useAnimation) {
                    if (true == pushStyle) {
                        // The order is enter, exit, pop-enter, pop-exit, so Back after a
                        // back-stack entry plays push_left_ins and push_right_outs.
                        ft.setCustomAnimations(R.anim.push_right_ins, R.anim.push_left_outs, R.anim.push_left_ins, R.anim.push_right_outs); // 推的动画
                    } else {
                        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }
                if (isRepeat) {
                    ft.replace(R.id.base_activity_content, detailFragment, detailFragment.toString());
                } else {
                    ft.replace(R.id.base_activity_content, fragment, fragment.toString());
                }

                if (addToBackstack) {
                    ft.addToBackStack(null);
                }
                ft.commit();
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void startIntent(Intent intent) {
        startActivity(intent);
    }
}
