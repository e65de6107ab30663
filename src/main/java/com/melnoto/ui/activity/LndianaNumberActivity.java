/*
 * Shows the number fragment and acts as the Navigator for fragments it opens. onCreate passes the
 * launching intent's extras as arguments to a new LndianaNumberFragment and places it in
 * R.id.base_activity_content. openFragment creates the requested class by reflection, applies
 * extras and animations, and replaces that container's content, adding a back-stack entry when
 * asked.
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
import com.melnoto.ui.fragment.other.LndianaNumberFragment;

public class LndianaNumberActivity extends BaseActivity implements Navigator {
    private LndianaNumberFragment numberFragment;
    private FragmentManager fragmentManager;
    /**
     * Never changed in this class, so the push animation pair is always the one used.
     */
    private boolean useAnimation = true;
    private boolean pushStyle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        fragmentManager = getSupportFragmentManager();
        numberFragment = new LndianaNumberFragment();
        numberFragment.setArguments(getIntent().getExtras());
        // Only a first creation commits it; a restored activity keeps its restored fragments.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base_activity_content, numberFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackstack, TransitionType type, Bundle extras, Class<? extends Fragment> fragmentClass) {
        try {
            Boolean isRepeat = false;
            Fragment fragment = fragmentClass.newInstance();
            // When LndianaNumberFragment itself is requested, numberFragment gets the reflected
            // instance and isRepeat routes that instance into the transaction.
            if (fragment instanceof LndianaNumberFragment) {
                numberFragment = (LndianaNumberFragment) fragment;
                isRepeat = true;
            }
            if (fragment != null) {
                // Extras go onto the reflectively built instance; null extras leave its arguments
                // untouched.
                if (extras != null) {
                    fragment.setArguments(extras);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (true == useAnimation) {
                    if (true == pushStyle) {
                        ft.setCustomAnimations(R.anim.push_right_ins, R.anim.push_left_outs, R.anim.push_left_ins, R.anim.push_right_outs); // 推的动画
                    } else {
                        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }
                if (isRepeat) {
                    ft.replace(R.id.base_activity_content, numberFragment, numberFragment.toString());
                } else {
                    ft.replace(R.id.base_activity_content, fragment, fragment.toString());
                }

                // Example: openFragment(true, type, extras, LndianaNumberFragment.class) commits a
                // second number fragment, and Back pops that entry so the first one returns.
                if (addToBackstack) {
                    ft.addToBackStack(null);
                }
                // commit() only schedules the transaction; the swap happens on a later pass of the
                // main thread.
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
