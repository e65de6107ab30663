/*
 * Hosts the sun-sharing screen. onCreate places a SunsharingFragment carrying the launching
 * intent's extras into R.id.base_activity_content. openFragment lets fragments switch to another
 * fragment class, instantiated by reflection, with push animations and an optional back-stack
 * entry. startIntent forwards to startActivity. The fragmentManager captured in onCreate is what
 * openFragment uses, so onCreate must complete first.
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
import com.melnoto.ui.fragment.other.SunsharingFragment;

/**
 * 晒单分享
 */
public class SunSharingActivity extends BaseActivity implements Navigator {

    private FragmentManager fragmentManager;
    /**
     * Both animation flags are private and keep their initial values, so the push animation set is
     * always applied.
     */
    private boolean animationEnabled = true;
    /**
     * Holds the SunsharingFragment most recently shown in the container.
     */
    private SunsharingFragment sunsharingFragment;

    private boolean usePushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS is used only from API 19 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();
        sunsharingFragment = new SunsharingFragment();
        // The intent's extras, possibly null, become the fragment's arguments.
        sunsharingFragment.setArguments(getIntent().getExtras());
        //默认添加一个SunsharingFragment
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base_activity_content, sunsharingFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackStack, TransitionType transitionType, Bundle extras, Class<? extends Fragment> fragmentClass) {

        try {
            boolean isSunsharing = false;
            // A class without a public no-argument constructor lands in a catch block below, and
            // nothing is committed.
            Fragment fragment = fragmentClass.newInstance();

            // isSunsharing marks the preset type. The reflected SunsharingFragment is stored in the field
            // and committed.
            if (fragment instanceof SunsharingFragment) {
                sunsharingFragment = (SunsharingFragment) fragment;
                isSunsharing = true;
            }

            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (true == animationEnabled) {
                    if (true == usePushAnimation) {
                        // The ids are enter, exit, pop-enter and pop-exit, so Back animates in the
                        // opposite direction.
                        transaction.setCustomAnimations(
                                R.anim.push_right_ins, R.anim.push_left_outs,
                                R.anim.push_left_ins, R.anim.push_right_outs);
                    } else {
                        transaction.setCustomAnimations(
                                R.anim.slide_left_in, R.anim.slide_left_out,
                                R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }

                if (isSunsharing) {
                    //替换预存的Fragment
                    transaction.replace(R.id.base_activity_content, sunsharingFragment, sunsharingFragment.toString());
                } else {
                    transaction.replace(R.id.base_activity_content, fragment, fragment.toString());
                }

                // A true addToBackStack pushes the change onto the back stack so Back undoes it. A null
                // addToBackStack throws when unboxed.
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
