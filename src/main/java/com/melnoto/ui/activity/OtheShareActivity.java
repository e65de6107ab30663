/*
 * Shows another user's share posts: onCreate places an OtherShareFragment, created without
 * arguments, into the base_activity_content container. openFragment, the Navigator callback,
 * builds the requested fragment class by reflection, attaches extras, applies the push animations
 * and can record the swap on the back stack. startIntent hands intents to startActivity.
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
import com.melnoto.ui.fragment.other.OtherShareFragment;

/**
 * 他人晒单
 *
 */
public class OtheShareActivity extends BaseActivity implements Navigator {

    // fragments
    private FragmentManager fragmentManager;

    /**
     * Points at the OtherShareFragment most recently created for the container; openFragment
     * replaces it whenever that class is requested again.
     */
    private OtherShareFragment shareFragment;

    // 动画
    private boolean animateTransition = true;
    // 进入的动画
    private boolean pushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag is only applied on API 19 and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();

        shareFragment = new OtherShareFragment();
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.base_activity_content, shareFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackStack,
                                 Navigator.TransitionType animation, Bundle extras, Class<? extends Fragment> cls) {
        try {
            // Reflective construction: a fragment class without a usable no-argument constructor
            // ends in one of the catches, which only print the trace.
            Fragment fragment = cls.newInstance();

            boolean isShare = false;

            if (fragment instanceof OtherShareFragment) {
                shareFragment = (OtherShareFragment) fragment;
                isShare = true;
            }

            // replace or push next fragment
            if (fragment != null) {
                // Extras are optional; with null the new fragment keeps no arguments.
                if (extras != null) {
                    fragment.setArguments(extras);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();

                if (true == animateTransition) {
                    if (true == pushAnimation) {
                        // Enter and exit play on this replace; the pop pair plays if Back later
                        // reverses it.
                        ft.setCustomAnimations(R.anim.push_right_ins,
                                R.anim.push_left_outs, R.anim.push_left_ins,
                                R.anim.push_right_outs);
                    } else {
                        ft.setCustomAnimations(R.anim.slide_left_in,
                                R.anim.slide_left_out, R.anim.slide_right_in,
                                R.anim.slide_right_out);
                    }
                }

                // The tag comes from the placed instance's own toString, so looking the fragment
                // up by tag needs that same instance's string.
                if (isShare)
                    ft.replace(R.id.base_activity_content, shareFragment,
                            shareFragment.toString());
                else

                    ft.replace(R.id.base_activity_content, fragment,
                            fragment.toString());

                // Leaving out the back stack entry means Back cannot return to the fragment being
                // replaced.
                if (addToBackStack) {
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
