/*
 * Hosts the sign-in screen. onCreate puts a SignFragment in R.id.base_activity_content, and later
 * screen changes come through openFragment, which creates the requested fragment class by
 * reflection and replaces the container content with push animations. The addToBackStack argument decides
 * whether the change joins the back stack. startIntent forwards to startActivity. The
 * fragmentManager field links onCreate and openFragment, so onCreate must run first.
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
import com.melnoto.ui.fragment.other.SignFragment;

/**
 *  签到界面
 */
public class SignActivity extends BaseActivity implements Navigator {
    private FragmentManager fragmentManager;
    /**
     * Never reassigned, so animations are always on and, with usePushAnimation, always the push
     * set.
     */
    private boolean animationEnabled = true;
    /**
     * Holds the SignFragment currently placed by onCreate or by openFragment.
     */
    private SignFragment signFragment;

    private boolean usePushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS is only available on API 19 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();
        // The initial SignFragment gets no arguments, and the launching intent's extras are not
        // read.
        signFragment = new SignFragment();
        //默认添加一个SignFragment
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base_activity_content, signFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackStack, TransitionType transitionType, Bundle extras, Class<? extends Fragment> fragmentClass) {

        try {
            boolean isSign = false;
            // A missing or non-public no-argument constructor ends in one of the catch blocks
            // below, with no transaction committed.
            Fragment fragment = fragmentClass.newInstance();

            // isSign marks the preset type. The reflected SignFragment is stored in the field and
            // committed.
            if (fragment instanceof SignFragment) {
                signFragment = (SignFragment) fragment;
                isSign = true;
            }

            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (true == animationEnabled) {
                    if (true == usePushAnimation) {
                        // The arguments are enter, exit, pop-enter and pop-exit animations in that
                        // order.
                        transaction.setCustomAnimations(
                                R.anim.push_right_ins, R.anim.push_left_outs,
                                R.anim.push_left_ins, R.anim.push_right_outs);
                    } else {
                        transaction.setCustomAnimations(
                                R.anim.slide_left_in, R.anim.slide_left_out,
                                R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }

                if (isSign) {
                    //替换预存的Fragment
                    transaction.replace(R.id.base_activity_content, signFragment, signFragment.toString());
                } else {
                    transaction.replace(R.id.base_activity_content, fragment, fragment.toString());
                }

                // Back-stack entry only when addToBackStack is true, so Back can undo the replace. A null
                // addToBackStack fails on unboxing.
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
