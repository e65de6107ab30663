/*
 * Hosts NewAddAddessFragment and serves as the Navigator for fragments it opens. onCreate commits
 * that fragment, without arguments, into R.id.base_activity_content. openFragment reflectively
 * creates the requested fragment, attaches extras, animates the swap and replaces the container,
 * optionally adding a back-stack entry, while startIntent launches another activity.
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
import com.melnoto.ui.fragment.other.NewAddAddessFragment;

public class NewAddAddessActivity extends BaseActivity implements Navigator {
    private NewAddAddessFragment addressFragment;
    private FragmentManager fragmentManager;
    private boolean useAnimation = true;
    /**
     * pushStyle is never cleared, so the slide animations are not reached from this class.
     */
    private boolean pushStyle = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        fragmentManager = getSupportFragmentManager();
        addressFragment = new NewAddAddessFragment();
        // No intent extras go to this first fragment, and it is committed only on a first
        // creation; a re-created activity keeps its restored fragment.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base_activity_content, addressFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackstack, TransitionType type, Bundle extras,
            Class<? extends Fragment> fragmentClass) {
        try {
            Boolean isRepeat = false;
            Fragment fragment = fragmentClass.newInstance();
            // Requesting NewAddAddessFragment again refreshes addressFragment with the reflected
            // instance and commits it, so the field tracks the newest address screen.
            if (fragment instanceof NewAddAddessFragment) {
                addressFragment = (NewAddAddessFragment) fragment;
                isRepeat = true;
            }
            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (true == useAnimation) {
                    if (true == pushStyle) {
                        // These four resources cover enter and exit, plus the pop-enter and
                        // pop-exit played when Back undoes a back-stack entry.
                        ft.setCustomAnimations(R.anim.push_right_ins, R.anim.push_left_outs, R.anim.push_left_ins, R.anim.push_right_outs); // 推的动画
                    } else {
                        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }
                if (isRepeat) {
                    // Either branch tags the fragment with its toString() text.
                    ft.replace(R.id.base_activity_content, addressFragment, addressFragment.toString());
                } else {
                    ft.replace(R.id.base_activity_content, fragment, fragment.toString());
                }
                if (addToBackstack) {
                    ft.addToBackStack(null);
                }
                ft.commit();
            }
        } catch (InstantiationException e) {
            // A fragment class without an accessible no-argument constructor ends here: the error
            // is printed and the screen stays unchanged.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startIntent(Intent intent) {
        // Other screens are started as separate activities, not as fragments in this container.
        startActivity(intent);
    }
}
