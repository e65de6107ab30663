/*
 * Opens a record page chosen by the RecordAction value under the intent key or. onCreate shows
 * PersonalAddNumberFragment for ADD, and PersonalEPFragment for both EXPERSSIVE and RECORD, in the
 * base_activity_content container. When the value or the extras are missing, it calls
 * onBackPressed instead. openFragment lets fragments navigate onward through the Navigator
 * interface, startIntent does nothing, and activity results are logged before being passed on.
 */
package com.melnoto.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.types.RecordAction;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.dis.PersonalAddNumberFragment;
import com.melnoto.ui.fragment.dis.PersonalEPFragment;
import com.melnoto.util.Logger;

public class PersonalAllActivity extends BaseActivity implements Navigator {
    // fragments
    private FragmentManager fragmentManager;



    // 动画
    private boolean animateTransition = true;
    // 进入的动画
    private boolean pushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar flag is set only on API 19 or later, where it is defined.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        fragmentManager = getSupportFragmentManager();
        /**
         * 初始化首先判断类型
         */

        Intent intent = getIntent();
        // Null when the or extra is missing, which takes the onBackPressed branch below.
        RecordAction type = (RecordAction) intent
                .getSerializableExtra("or");

        if (type != null && getIntent().getExtras() != null) {
            // A re-created activity keeps the page its fragment manager restored.
            if (savedInstanceState != null) {
                return;
            }
            // None of these fragments receives the intent extras as arguments; the extras only
            // decide whether a page is shown at all. A RecordAction outside these three leaves the
            // container empty.
            if (type == RecordAction.ADD) {

                PersonalAddNumberFragment addNumberFragment = new PersonalAddNumberFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.base_activity_content, addNumberFragment)
                        .commit();

            } else if (type == RecordAction.EXPERSSIVE) {

                PersonalEPFragment withdrawFragment = new PersonalEPFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.base_activity_content, withdrawFragment)
                        .commit();

            } else if (type == RecordAction.RECORD) {
                // RECORD builds the same PersonalEPFragment class as EXPERSSIVE, so the two values
                // open identical pages here.
                PersonalEPFragment withdrawFragment = new PersonalEPFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.base_activity_content, withdrawFragment)
                        .commit();

            }
        } else {
            onBackPressed();
        }

    }

    @Override
    public <T> void openFragment(Boolean addToBackStack, Navigator.TransitionType animation,
                                 Bundle extras, Class<? extends Fragment> cls) {
        try {
            // Reflection needs a public no-argument constructor; on InstantiationException or
            // IllegalAccessException the trace is printed and the screen stays as it was.
            Fragment fragment = cls.newInstance();

            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();

                if (animateTransition) {
                    if (pushAnimation) {
                        ft.setCustomAnimations(R.anim.push_right_ins,
                                R.anim.push_left_outs, R.anim.push_left_ins,
                                R.anim.push_right_outs);
                    } else {
                        ft.setCustomAnimations(R.anim.slide_left_in,
                                R.anim.slide_left_out, R.anim.slide_right_in,
                                R.anim.slide_right_out);
                    }

                }

                // Replace removes whatever fragment is in the container; with the back stack entry
                // below, Back restores it.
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

    /**
     * No body: Navigator requests to start another activity are dropped here.
     */
    @Override
    public void startIntent(Intent intent) {

    }

    /**
     * Android calls this only for configuration changes the manifest lets the activity handle
     * itself; for other changes the activity is recreated and onCreate runs again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request and result codes before delegating; calling super keeps the result
        // flowing to the support fragment dispatch.
        Logger.logError("-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
