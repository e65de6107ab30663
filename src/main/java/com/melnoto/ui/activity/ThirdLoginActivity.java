/*
 * Hosts third-party login binding. onCreate shows a BinDingLoginFragment that receives the
 * launching intent's extras in R.id.base_activity_content. openFragment lets fragments replace it
 * with another fragment class built by reflection, using push animations and, when addToBackStack is true,
 * a back-stack entry. startIntent passes intents to startActivity. The fragmentManager set in
 * onCreate is reused by openFragment, so the two calls must happen in that order.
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
import com.melnoto.ui.fragment.login.BinDingLoginFragment;

/**
 * 第三登录界面
 */
public class ThirdLoginActivity  extends BaseActivity implements Navigator {

    private FragmentManager fragmentManager;
    /**
     * This flag and usePushAnimation are never changed after initialisation, so the push
     * animations are always used.
     */
    private boolean animationEnabled = true;
    /**
     * Holds the BinDingLoginFragment last placed by onCreate or openFragment.
     */
    private BinDingLoginFragment bindingLoginFragment;

    private boolean usePushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status bar flag needs API 19 or above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();
        bindingLoginFragment = new BinDingLoginFragment();
        // The third-party login data comes in as intent extras. A null from getExtras leaves the
        // fragment with no arguments.
        bindingLoginFragment.setArguments(getIntent().getExtras());
        //默认添加一个BinDingLoginFragment
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base_activity_content, bindingLoginFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackStack, TransitionType transitionType, Bundle extras, Class<? extends Fragment> fragmentClass) {

        try {
            boolean isBindingLogin = false; //是否是预存类型的Fragment
            // Reflection fails without a public no-argument constructor. The exception is caught,
            // printed, and the current fragment stays.
            Fragment fragment = fragmentClass.newInstance();

            // For the preset type, the reflected BinDingLoginFragment is stored in the field and
            // committed.
            if (fragment instanceof BinDingLoginFragment) {
                bindingLoginFragment = (BinDingLoginFragment) fragment;
                isBindingLogin = true;
            }

            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (true == animationEnabled) {
                    if (true == usePushAnimation) {
                        // Enter, exit, pop-enter and pop-exit animations, so a pop plays the
                        // mirrored push.
                        transaction.setCustomAnimations(
                                R.anim.push_right_ins, R.anim.push_left_outs,
                                R.anim.push_left_ins, R.anim.push_right_outs);
                    } else {
                        transaction.setCustomAnimations(
                                R.anim.slide_left_in, R.anim.slide_left_out,
                                R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }

                if (isBindingLogin) {
                    //替换预存的Fragment
                    transaction.replace(R.id.base_activity_content, bindingLoginFragment, bindingLoginFragment.toString());
                } else {
                    transaction.replace(R.id.base_activity_content, fragment, fragment.toString());
                }

                // A true addToBackStack adds the replace to the back stack so Back returns to the previous
                // fragment. A null addToBackStack throws NullPointerException on unboxing.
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
