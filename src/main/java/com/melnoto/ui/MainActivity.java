/*
 * Hosts the main fragment and acts as the Navigator that opens further screens over it.
 * openFragment builds a fragment from its class by reflection, hides the main fragment, puts the
 * new one into a separate content container and shows the main fragment's background view. A
 * back-stack listener hides that background again once the stack is empty. With an empty stack,
 * back or home needs a double press to finish the activity, and activity results are forwarded to
 * the main fragment.
 */
package com.melnoto.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.main.MainFragment;
import com.melnoto.util.TabStateHolder;

public class MainActivity extends BaseActivity implements Navigator {
    // main fragment.
    private MainFragment mainFragment;

    // fragment manager used for append or remove fragments.
    private FragmentManager fragmentManager;

    // whether fragment transitions are animated.
    private boolean animationsEnabled = true;

    /**
     * Picks the push animations for PUSH transitions; only read when animationsEnabled is true.
     */
    private boolean  pushAnimation = true;

    /**
     * Tracks presses for the double-press exit check in onKeyDown.
     */
    private TabStateHolder exitDoubleClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status flag exists from API 19, so older versions skip it.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_main);
        exitDoubleClick = new TabStateHolder();
        // initialize fragments.
        initializeFragments();
    }



    /**
     * Looks up the main fragment and watches the back stack.
     */
    private void initializeFragments() {
        // initialize and build manager instance.
        fragmentManager = getSupportFragmentManager();
        // Needs setContentView to have run first; findFragmentById returns null if the layout
        // holds no fragment with this id.
        mainFragment = (MainFragment) fragmentManager.findFragmentById(R.id.base_main_fragment);
        // add fragment back stack change listener.
        // when the back stack becomes empty, hide the background view.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The count reaches 0 once every pushed screen has been popped.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    mainFragment.setBackgroundVisibility(View.GONE);
                }
            }
        });
    }



    /**
     * Open fragment transition.
     *
     * @param addToBackStack true to add the operation to the back stack.
     * @param transitionType the kind of transition animation.
     * @param bundle         the data hold transition data.
     * @param fragmentClass  the fragment class instance will be open.
     */
    @Override
    public <T> void openFragment(Boolean addToBackStack, TransitionType transitionType, Bundle bundle,
                                 Class<? extends Fragment> fragmentClass) {
        try {
            // newInstance needs a public no-argument constructor; otherwise an exception is caught
            // below, printed, and nothing opens.
            final Fragment fragment = fragmentClass.newInstance();

            if (fragment != null) {
                if (bundle != null) {
                    fragment.setArguments(bundle);
                }
                // begin transition.
                final FragmentTransaction transaction = fragmentManager.beginTransaction();

                if (animationsEnabled) {
                    if (transitionType == TransitionType.PUSH && pushAnimation){
                        // The four ids are enter, exit, pop-enter and pop-exit, so going back
                        // plays the reverse pair.
                        transaction.setCustomAnimations(R.anim.push_right_ins, R.anim.push_left_outs,R.anim.push_left_ins,
                                R.anim.push_right_outs);
                    }else {
                        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in,
                                R.anim.slide_right_out);
                    }

                }
                // Hide and replace share one transaction, so popping it from the back stack shows
                // mainFragment again; replace targets base_main_content, a different container id
                // from the one mainFragment was found by.
                transaction.hide(mainFragment);
                // The fragment's toString() serves as its tag.
                transaction.replace(R.id.base_main_content, fragment, fragment.toString());
                if (addToBackStack) {
                    // add to back stack for the fragment.
                    transaction.addToBackStack(null);
                }
                // try commit.
                transaction.commit();
                // attempt to set background view be visibility.
                mainFragment.setBackgroundVisibility(View.VISIBLE);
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
    protected void onResume() {
        super.onResume();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public ComponentName startService(Intent service) {
        return super.startService(service);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat events from a held key are excluded, so one long press is not taken as two
        // presses.
        if (fragmentManager.getBackStackEntryCount() == 0 && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
                && event.getRepeatCount() == 0) {
            // 双击退出
            if (exitDoubleClick.isDoubleClick()) {
                // RESULT_OK goes to whichever activity started this one for a result.
                MainActivity.this.setResult(Activity.RESULT_OK);
                MainActivity.this.finish();
            }else {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.tips_login_out), Toast.LENGTH_SHORT).show();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // super.onKeyDown is not called in this branch, so the default back handling does not run
        // on either press.
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result reaches mainFragment first, before the tab check and the base class.
        if (mainFragment != null) {
            mainFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            mainFragment.checkTab(3);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
