/*
 * Hosts the login fragment and acts as the Navigator for fragments opened from it. onCreate places
 * a new LoginFragment, with no arguments, in R.id.base_activity_content. openFragment instantiates
 * any fragment class by reflection, gives it the extras, animates the change and replaces the
 * container, and can record the change on the back stack.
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
import com.melnoto.ui.fragment.login.LoginFragment;

public class LoginActivity extends BaseActivity implements Navigator {
    private LoginFragment loginFragment;
    private FragmentManager fragmentManager;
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
        loginFragment = new LoginFragment();
        // Unlike the detail and number screens, no intent extras are passed here.
        // Only a first creation commits it; a re-created activity keeps its restored fragment.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base_activity_content, loginFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackstack, TransitionType type, Bundle extras, Class<? extends Fragment> fragmentClass) {
        try {
            Boolean isRepeat = false;
            // Errors from an absent or inaccessible no-argument constructor are printed and
            // skipped, leaving the current fragment on screen.
            Fragment fragment = fragmentClass.newInstance();
            // Opening LoginFragment again puts the reflective instance in loginFragment and
            // commits it.
            if (fragment instanceof LoginFragment) {
                loginFragment = (LoginFragment) fragment;
                isRepeat = true;
            }
            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (true == useAnimation) {
                    if (true == pushStyle) {
                        // The order is enter, exit, pop-enter, pop-exit; the last two play when
                        // Back pops this entry.
                        ft.setCustomAnimations(R.anim.push_right_ins, R.anim.push_left_outs, R.anim.push_left_ins, R.anim.push_right_outs); // 推的动画
                    } else {
                        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }
                if (isRepeat) {
                    ft.replace(R.id.base_activity_content, loginFragment, loginFragment.toString());
                } else {
                    ft.replace(R.id.base_activity_content, fragment, fragment.toString());
                }

                // Only with a back-stack entry does Back return to the fragment being replaced;
                // otherwise the replaced fragment is removed.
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
