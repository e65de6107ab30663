/*
 * Shows a success page: onCreate installs a PersonalCSuccessFragment, with no arguments, in the
 * base_activity_content container. Further navigation comes through the Navigator callback
 * openFragment, which creates the requested class by reflection, sets extras, applies custom
 * animations and may push the swap onto the back stack. startIntent forwards intents to
 * startActivity.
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
import com.melnoto.ui.fragment.dis.PersonalCSuccessFragment;

public class PersonalCSuccessActivity extends BaseActivity implements Navigator {
    // fragments
    private FragmentManager fragmentManager;

    /**
     * Tracks the success fragment instance last placed in the container; openFragment swaps in a
     * new one whenever that class is requested.
     */
    private PersonalCSuccessFragment successFragment;
    // 动画
    private boolean animateTransition = true;
    // 进入的动画
    private boolean pushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();

        successFragment = new PersonalCSuccessFragment();
        // The first page gets no back stack entry, so Back has no fragment step to pop within this
        // activity.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.base_activity_content, successFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackStack,
                                 Navigator.TransitionType animation, Bundle extras, Class<? extends Fragment> cls) {
        try {
            // The class must have a reachable no-argument constructor; otherwise a caught
            // exception prints its trace and no transaction starts.
            Fragment fragment = cls.newInstance();

            boolean isSuccess = false;

            // When the request is for the success class itself, the instance built by reflection
            // is kept in the field and committed.
            if (fragment instanceof PersonalCSuccessFragment) {
                successFragment = (PersonalCSuccessFragment) fragment;
                isSuccess = true;
            }

            // replace or push next fragment
            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();

                if (true == animateTransition) {
                    if (true == pushAnimation) {
                        // Order is enter, exit, pop-enter, pop-exit: the first two play now, the
                        // last two if this entry is popped.
                        ft.setCustomAnimations(R.anim.push_right_ins,
                                R.anim.push_left_outs, R.anim.push_left_ins,
                                R.anim.push_right_outs);
                    } else {
                        ft.setCustomAnimations(R.anim.slide_left_in,
                                R.anim.slide_left_out, R.anim.slide_right_in,
                                R.anim.slide_right_out);
                    }
                }

                if (isSuccess)
                    ft.replace(R.id.base_activity_content, successFragment,
                            successFragment.toString());
                else

                    ft.replace(R.id.base_activity_content, fragment,
                            fragment.toString());

                // true records the replace so Back can reverse it; null throws when unboxed.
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
