/*
 * Runs the login-choice screen. onCreate puts a SplashFragment into R.id.base_activity_content.
 * openFragment then lets fragments move to another fragment class, created by reflection, with
 * push animations and an optional back-stack entry. startIntent passes intents to startActivity.
 * Both fragment paths go through the fragmentManager assigned in onCreate, which must happen
 * before any openFragment call.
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
import com.melnoto.ui.fragment.login.SplashFragment;

/**
 * 登录选择页
 */
public class SplashActivity extends BaseActivity implements Navigator {
    private FragmentManager fragmentManager;
    /**
     * With usePushAnimation, this flag is private and set only here, so every transition uses the
     * push animations.
     */
    private boolean animationEnabled = true;
    /**
     * Holds the SplashFragment most recently put in the container.
     */
    private SplashFragment splashFragment;

    private boolean usePushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status bar flag is applied only on API 19 or newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();
        // This first SplashFragment is created without arguments, and intent extras are not passed
        // on.
        splashFragment = new SplashFragment();
        //默认添加一个SplashFragment
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base_activity_content, splashFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackStack, TransitionType transitionType, Bundle extras, Class<? extends Fragment> fragmentClass) {
        try {
            boolean isSplash = false; //是否是预存类型的Fragment
            // Reflection needs a public no-argument constructor. The two checked failures are
            // caught and printed, and the screen stays as it is.
            Fragment fragment = fragmentClass.newInstance();

            // For SplashFragment requests, the reflected instance is stored in the field and used
            // for the replace.
            if (fragment instanceof SplashFragment) {
                splashFragment = (SplashFragment) fragment;
                isSplash = true;
            }

            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (true == animationEnabled) {
                    if (true == usePushAnimation) {
                        // The enter, exit, pop-enter and pop-exit animations, so popping the stack
                        // mirrors the push.
                        transaction.setCustomAnimations(
                                R.anim.push_right_ins, R.anim.push_left_outs,
                                R.anim.push_left_ins, R.anim.push_right_outs);
                    } else {
                        transaction.setCustomAnimations(
                                R.anim.slide_left_in, R.anim.slide_left_out,
                                R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }

                if (isSplash) {
                    //替换预存的Fragment
                    transaction.replace(R.id.base_activity_content, splashFragment, splashFragment.toString());
                } else {
                    transaction.replace(R.id.base_activity_content, fragment, fragment.toString());
                }

                // addToBackStack true adds the transaction to the back stack so Back returns to the
                // previous fragment. A null addToBackStack throws on unboxing.
                if (addToBackStack) {
                    transaction.addToBackStack(null);
                }
                transaction.commit();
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
