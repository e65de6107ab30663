/*
 * Host with a single fragment container. onCreate makes the status bar translucent on KitKat and
 * later, builds the first fragment from firstFragment with the intent extras as its arguments, and
 * places it in base_activity_content. Subclasses override only firstFragment. Through Navigator,
 * fragments call openFragment to swap in another fragment class with a transition, optionally on
 * the back stack, and startIntent to start activities.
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
import com.melnoto.ui.fragment.other.GeneralFragment;

/**
 * Hosts GeneralFragment in base_activity_content: 分类/专区商品列表; the extras carry "type", "cate_id" and "title".
 */
public class GeneralActivity extends BaseActivity implements Navigator {

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();

        Fragment fragment = firstFragment();
        // The fragment is added only when there is no saved state. After a rotation the fragment
        // manager restores the previous fragment, and this new instance is dropped.
        fragment.setArguments(getIntent().getExtras());
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.base_activity_content, fragment).commit();
        }
    }

    /** The fragment shown first, with the intent's extras; the hosts that extend this one give their own. */
    protected Fragment firstFragment() {
        return new GeneralFragment();
    }

    @Override
    public <T> void openFragment(Boolean addToBackStack,
                                 Navigator.TransitionType animation, Bundle extras, Class<? extends Fragment> cls) {
        try {
            // newInstance needs a public no-argument constructor. Without one the exception is
            // printed and nothing is opened.
            Fragment fragment = cls.newInstance();
            if (extras != null) {
                fragment.setArguments(extras);
            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // PUSH picks the push animations; any other value, null included, uses the slide set.
            // The four ids are enter, exit, pop-enter and pop-exit.
            if (animation == Navigator.TransitionType.PUSH) {
                ft.setCustomAnimations(R.anim.push_right_ins,
                        R.anim.push_left_outs, R.anim.push_left_ins,
                        R.anim.push_right_outs);
            } else {
                ft.setCustomAnimations(R.anim.slide_left_in,
                        R.anim.slide_left_out, R.anim.slide_right_in,
                        R.anim.slide_right_out);
            }
            ft.replace(R.id.base_activity_content, fragment, fragment.toString());
            // addToBackStack is a boxed Boolean, so passing null throws a NullPointerException on
            // unboxing. When it is false, back leaves the activity instead of returning to the
            // replaced fragment.
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commit();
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
