/*
 * Hosts WebFragment and implements Navigator for it. onCreate puts the fragment, with the intent's
 * extras as its arguments, into base_activity_content on a fresh start. openFragment creates
 * fragments by reflection and swaps them into the same container. onKeyDown either leaves for
 * MainActivity after a splash launch or lets WebFragment handle the key.
 */
package com.melnoto.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.ui.MainActivity;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.general.WebFragment;
import com.melnoto.util.AppPrefs;

public class WebActivity extends BaseActivity implements Navigator {
    private FragmentManager fragmentManager;
    private WebFragment webFragment;
    /**
     * Never reassigned here, so the push animations are always used.
     */
    private boolean useAnimation = true;
    private boolean usePushAnimation = true;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        fragmentManager = getSupportFragmentManager();
        webFragment = new WebFragment();
        webFragment.setArguments(getIntent().getExtras());
        // Skipped after recreation, because the FragmentManager restores the fragment that was
        // already there.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().replace(R.id.base_activity_content, webFragment).commit();
        }
    }

    @Override
    public <T> void openFragment(Boolean addToBackStack, TransitionType transitionType, Bundle arguments, Class<? extends Fragment> clazz) {
        Fragment fragment = null;
        try {
            // Needs an accessible no-argument constructor; construction failures are printed and
            // the current fragment stays.
            fragment = clazz.newInstance();
            boolean isWeb = false;
            if (fragment instanceof WebFragment) {
                isWeb = true;
                // Tracks the newest WebFragment instance that was opened.
                this.webFragment = (WebFragment) fragment;
            }
            if (fragment != null) {
                if (arguments != null) {
                    fragment.setArguments(arguments);
                }
                FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();
                if (true == useAnimation) {
                    if (true == usePushAnimation) {
                        mFragmentTransaction.setCustomAnimations(R.anim.push_right_ins, R.anim.push_left_outs,
                                R.anim.push_left_ins, R.anim.push_right_outs);
                    } else {
                        mFragmentTransaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }
                if (isWeb) {
                    mFragmentTransaction.replace(R.id.base_activity_content, this.webFragment, this.webFragment.toString());
                } else {
                    mFragmentTransaction.replace(R.id.base_activity_content, fragment, fragment.toString());
                }
                // Back pops to the previous fragment only when addToBackStack is true.
                if (addToBackStack) {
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the splash flag is "1", any key press sets the jump flag, clears the splash flag,
        // opens MainActivity and closes this screen. Clearing the flag makes this happen only
        // once.
        if ( AppPrefs.getInstance(WebActivity.this).getSplashActivity().equals("1")) {
            AppPrefs.getInstance(WebActivity.this).setJump("1");
            AppPrefs.getInstance(WebActivity.this).setSplashActivity("0");
            Intent intent = new Intent(WebActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Otherwise the static WebFragment.handleKeyDown sees the key first, and a true result
            // consumes it.
            if (WebFragment.handleKeyDown(keyCode, event)) return true;
        }
        return super.onKeyDown(keyCode, event);   // 让系统也处理按键事件
    }
    @Override
    public void startIntent(Intent intent) {
        startActivity(intent);
    }
}
