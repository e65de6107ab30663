/*
 * Shows a commodity detail screen and swaps further screens into the base_activity_content
 * container. onCreate installs a CommodityFragment that carries the launch intent's extras.
 * openFragment, the Navigator callback, builds any requested fragment class by reflection,
 * animates the replace and can push it on the back stack. startIntent passes intents straight to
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
import com.melnoto.ui.fragment.detailed.CommodityFragment;

public class NextCommodityActivity extends BaseActivity implements Navigator {

    private CommodityFragment commodityFragment;

    // fragments
    private FragmentManager fragmentManager;

    // 动画
    private boolean animateTransition = true;
    // 进入的动画
    private boolean pushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();

        commodityFragment = new CommodityFragment();
        // All intent extras become the fragment's arguments, or null when the launch intent
        // carried none.
        commodityFragment.setArguments(getIntent().getExtras());
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.base_activity_content, commodityFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackStack,
                                 Navigator.TransitionType animation, Bundle extras, Class<? extends Fragment> cls) {
        try {
            // Requires an accessible no-argument constructor; otherwise the matching catch below
            // prints the trace and the screen is left unchanged.
            Fragment fragment = cls.newInstance();

            boolean isCommodity = false;

            // A CommodityFragment request stores the reflected instance in the field, and that
            // instance is the one placed in the container.
            if (fragment instanceof CommodityFragment) {
                commodityFragment = (CommodityFragment) fragment;
                isCommodity = true;
            }

            // replace or push next fragment
            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();

                if (true == animateTransition) {
                    if (true == pushAnimation) {
                        // The four resources are enter, exit, pop-enter and pop-exit, so the
                        // reverse pair plays when this entry is popped.
                        ft.setCustomAnimations(R.anim.push_right_ins,
                                R.anim.push_left_outs, R.anim.push_left_ins,
                                R.anim.push_right_outs);
                    } else {
                        ft.setCustomAnimations(R.anim.slide_left_in,
                                R.anim.slide_left_out, R.anim.slide_right_in,
                                R.anim.slide_right_out);
                    }
                }

                if (isCommodity)
                    ft.replace(R.id.base_activity_content, commodityFragment,
                            commodityFragment.toString());
                else

                    ft.replace(R.id.base_activity_content, fragment,
                            fragment.toString());

                // With true, Back pops this replace and the previous fragment returns; a null
                // Boolean throws on unboxing.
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
