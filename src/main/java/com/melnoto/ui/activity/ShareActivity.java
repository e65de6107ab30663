/*
 * Hosts the share screen in one container view. onCreate places a ShareSunFragment that carries
 * the launching intent's extras, and fragments then navigate through the Navigator methods.
 * openFragment builds a fragment of the requested class by reflection, applies the push animations
 * and swaps it into R.id.base_activity_content, optionally recording the change on the back stack.
 * startIntent just launches another activity. The fragmentManager assigned in onCreate is used by
 * openFragment, so openFragment must not run before onCreate.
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
import com.melnoto.ui.fragment.personal.ShareSunFragment;

/**
 * 分享页面
 */
public class ShareActivity  extends BaseActivity implements Navigator {
    private FragmentManager fragmentManager;
    /**
     * Both animation flags are private and never reassigned in this class, so every openFragment
     * call applies the push animation set.
     */
    private boolean animationEnabled = true;

    /**
     * Holds the ShareSunFragment most recently put in the container, first by onCreate and later
     * by openFragment.
     */
    private ShareSunFragment shareSunFragment;
    private boolean usePushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_TRANSLUCENT_STATUS exists from API 19, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();
        shareSunFragment = new ShareSunFragment();
        // getExtras returns null when the intent has no extras, and the fragment then starts with
        // no arguments.
        shareSunFragment.setArguments(getIntent().getExtras());
        //默认添加一个ShareSunFragment
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base_activity_content, shareSunFragment).commit();
        } else {
            // A re-created activity keeps the restored ShareSunFragment, which onNewIntent feeds.
            shareSunFragment = (ShareSunFragment) fragmentManager.findFragmentById(R.id.base_activity_content);
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackStack, TransitionType transitionType, Bundle extras, Class<? extends Fragment> fragmentClass) {

        try {
            boolean isShareSun = false; //是否是ShareSunFragment
            // newInstance needs a public no-argument constructor. If it fails, the exception is
            // caught below, printed, and the container is left unchanged.
            Fragment fragment = fragmentClass.newInstance();

            // For the preset type, the reflected ShareSunFragment replaces the stored field and is
            // the one placed in the container.
            if (fragment instanceof ShareSunFragment) {
                shareSunFragment = (ShareSunFragment) fragment;
                isShareSun = true;
            }

            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (true == animationEnabled) {
                    if (true == usePushAnimation) {
                        // The four ids are the enter, exit, pop-enter and pop-exit animations, so
                        // pressing Back plays the reverse slide.
                        transaction.setCustomAnimations(
                                R.anim.push_right_ins, R.anim.push_left_outs,
                                R.anim.push_left_ins, R.anim.push_right_outs);
                    } else {
                        transaction.setCustomAnimations(
                                R.anim.slide_left_in, R.anim.slide_left_out,
                                R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }

                if (isShareSun) {
                    //替换预存的Fragment
                    transaction.replace(R.id.base_activity_content, shareSunFragment, shareSunFragment.toString());
                } else {
                    transaction.replace(R.id.base_activity_content, fragment, fragment.toString());
                }

                // When addToBackStack is true, the replace goes on the back stack and Back restores the
                // previous fragment. A null addToBackStack throws NullPointerException on unboxing.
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

    @Override
    protected void onNewIntent(Intent intent) {
        // PhotoWallActivity and PhotoAlbumActivity come back here with the picked "paths", if any.
        super.onNewIntent(intent);
        shareSunFragment.onImagesPicked(intent);

    }
}
