/*
 * Hosts WinningDetailedFragment and implements Navigator for it. onCreate shows the fragment, with
 * the intent's extras as its arguments, in base_activity_content on a fresh start. openFragment
 * instantiates fragment classes by reflection and swaps them into the same container with push
 * animations and an optional back-stack entry. startIntent launches the given intent.
 */
package com.melnoto.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.other.WinningDetailedFragment;

public class WinningRecordActivity extends BaseActivity implements Navigator {
    private FragmentManager fragmentManager;
    private WinningDetailedFragment winningFragment;
    private boolean useAnimation = true;
    /**
     * Both flags stay true, so openFragment always takes the push animation branch.
     */
    private boolean usePushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        fragmentManager = getSupportFragmentManager();
        winningFragment = new WinningDetailedFragment();
        winningFragment.setArguments(getIntent().getExtras());
        // Skipped on recreation, because the FragmentManager restores the previous fragment
        // itself.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base_activity_content, winningFragment).commit();
        }
    }


    @Override
    public <T> void openFragment(Boolean addToBackStack, TransitionType transitionType, Bundle arguments, Class<? extends Fragment> clazz) {
        Fragment fragment = null;
        try {
            // Requires an accessible no-argument constructor; on failure the exception is printed
            // and no transaction runs.
            fragment = clazz.newInstance();
            boolean isWinning = false;
            if (fragment instanceof WinningDetailedFragment) {
                isWinning = true;
                // Keeps the field on the newest winning-detail fragment.
                this.winningFragment = (WinningDetailedFragment) fragment;
            }
            if (fragment != null) {
                if (arguments != null) {
                    fragment.setArguments(arguments);
                }
                FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                if (true == useAnimation) {
                    if (true == usePushAnimation) {
                        mFragmentTransaction.setCustomAnimations(R.anim.push_right_ins, R.anim.push_left_outs, R.anim.push_left_ins, R.anim.push_right_outs);
                    } else {
                        mFragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }
                if (isWinning) {
                    // The same instance is used either way, tagged with its toString.
                    mFragmentTransaction.replace(R.id.base_activity_content, this.winningFragment, this.winningFragment.toString());
                } else {
                    mFragmentTransaction.replace(R.id.base_activity_content, fragment, fragment.toString());
                }
                if (addToBackStack) {
                    // Without addToBackStack, Back does not return to the replaced fragment.
                    mFragmentTransaction.addToBackStack(null);
                }
                mFragmentTransaction.commit();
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
