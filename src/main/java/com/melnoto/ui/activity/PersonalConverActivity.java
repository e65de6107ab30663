/*
 * Hosts a PersonalConvertFragment: onCreate puts one, without arguments, into the
 * base_activity_content container. Fragments move on through the Navigator method openFragment,
 * which creates the requested class by reflection, passes extras, sets push or slide animations
 * and can add a back stack entry. startIntent launches intents with startActivity.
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
import com.melnoto.ui.fragment.dis.PersonalConvertFragment;

public class PersonalConverActivity extends BaseActivity implements Navigator {


    // fragments
    private FragmentManager fragmentManager;


    /**
     * The PersonalConvertFragment currently assigned to the container; a new one replaces it
     * whenever openFragment is asked for that class.
     */
    private PersonalConvertFragment convertFragment;


    // 动画
    private boolean animateTransition = true;
    // 进入的动画
    private boolean pushAnimation = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied only from API 19, the first level that defines FLAG_TRANSLUCENT_STATUS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();
        convertFragment = new PersonalConvertFragment();
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.base_activity_content, convertFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackStack,
                                 Navigator.TransitionType animation, Bundle extras, Class<? extends Fragment> cls) {
        try {
            // newInstance uses the no-argument constructor; if it is missing or not accessible,
            // the catch prints the trace and nothing changes on screen.
            Fragment fragment = cls.newInstance();

            boolean isConvert = false;

            // For PersonalConvertFragment requests the instance built by reflection is kept in the
            // field and goes into the container.
            if (fragment instanceof PersonalConvertFragment) {
                convertFragment = (PersonalConvertFragment) fragment;
                isConvert = true;
            }

            // replace or push next fragment
            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();

                if (true == animateTransition) {
                    if (true == pushAnimation) {
                        // Enter and exit animate this replace; the pop-enter and pop-exit pair
                        // animates its reversal from the back stack.
                        ft.setCustomAnimations(R.anim.push_right_ins,
                                R.anim.push_left_outs, R.anim.push_left_ins,
                                R.anim.push_right_outs);
                    } else {
                        ft.setCustomAnimations(R.anim.slide_left_in,
                                R.anim.slide_left_out, R.anim.slide_right_in,
                                R.anim.slide_right_out);
                    }
                }

                // The tag is the toString of whichever instance is placed, so a later lookup by
                // tag needs that exact instance's string.
                if (isConvert)
                    ft.replace(R.id.base_activity_content, convertFragment,
                            convertFragment.toString());
                else

                    ft.replace(R.id.base_activity_content, fragment,
                            fragment.toString());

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
