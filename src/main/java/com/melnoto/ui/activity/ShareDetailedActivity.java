/*
 * Shows the detail view of a shared order. On creation it puts a ShareDetailedFragment, carrying
 * the intent's extras, into R.id.base_activity_content. Fragments then call openFragment to swap
 * in another fragment class with push animations and an optional back-stack entry. startIntent
 * hands intents straight to startActivity. openFragment relies on the fragmentManager field set in
 * onCreate, so onCreate has to run first.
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
import com.melnoto.ui.fragment.detailed.ShareDetailedFragment;

/**
 * 分享晒单详情
 */
public class ShareDetailedActivity extends BaseActivity implements Navigator {
    private FragmentManager fragmentManager;
    /**
     * This flag and usePushAnimation are private and never changed here, so the push animation
     * pair is always chosen.
     */
    private boolean animationEnabled = true;

    /**
     * Holds the ShareDetailedFragment most recently shown by onCreate or openFragment.
     */
    private ShareDetailedFragment shareDetailedFragment;
    private boolean usePushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status flag needs API 19 or later, and lower versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();
        shareDetailedFragment = new ShareDetailedFragment();
        // If the intent carries no extras, getExtras yields null and the fragment has no
        // arguments.
        shareDetailedFragment.setArguments(getIntent().getExtras());
        //默认添加一个ShareDetailedFragment
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base_activity_content, shareDetailedFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackStack, TransitionType transitionType, Bundle extras, Class<? extends Fragment> fragmentClass) {

        try {
            boolean isShareDetailed = false; //是否是ShareDetailedFragment
            // If reflection fails, because the constructor is missing or not public, the caught
            // exception is printed and nothing is committed.
            Fragment fragment = fragmentClass.newInstance();

            // When the requested class is ShareDetailedFragment, the reflected instance is stored
            // in the field and committed.
            if (fragment instanceof ShareDetailedFragment) {
                shareDetailedFragment = (ShareDetailedFragment) fragment;
                isShareDetailed = true;
            }

            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (true == animationEnabled) {
                    if (true == usePushAnimation) {
                        // These are the enter, exit, pop-enter and pop-exit ids, so a back-stack
                        // pop plays the mirrored push.
                        transaction.setCustomAnimations(
                                R.anim.push_right_ins, R.anim.push_left_outs,
                                R.anim.push_left_ins, R.anim.push_right_outs);
                    } else {
                        transaction.setCustomAnimations(
                                R.anim.slide_left_in, R.anim.slide_left_out,
                                R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }

                if (isShareDetailed) {
                    //替换预存的Fragment
                    transaction.replace(R.id.base_activity_content, shareDetailedFragment, shareDetailedFragment.toString());
                } else {
                    transaction.replace(R.id.base_activity_content, fragment, fragment.toString());
                }

                // A true addToBackStack adds the replace to the back stack, letting Back return to the
                // prior fragment. A false addToBackStack replaces without any return step.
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
