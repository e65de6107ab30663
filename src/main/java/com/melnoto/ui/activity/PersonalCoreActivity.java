/*
 * Opens one of four pages chosen by the ViewType value stored under the intent key extension.
 * MODEL, REGIST, DETAILED and FRIENDS map to PersonalEMFragment, PersonalERFragment,
 * PersonalEDFragment and PersonalEFFragment in the base_activity_content container. If the value
 * or the extras are missing, onCreate calls onBackPressed instead. openFragment serves later
 * Navigator navigation by reflection with animations and optional back stack entries, startIntent
 * ignores its intent, and activity results are logged before being passed on.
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
import com.melnoto.types.ViewType;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.dis.PersonalEDFragment;
import com.melnoto.ui.fragment.dis.PersonalEFFragment;
import com.melnoto.ui.fragment.dis.PersonalEMFragment;
import com.melnoto.ui.fragment.dis.PersonalERFragment;
import com.melnoto.util.Logger;

public class PersonalCoreActivity extends BaseActivity implements Navigator {
    // fragments
    private FragmentManager fragmentManager;

    private boolean animateTransition = true;
    // 进入的动画
    private boolean pushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status is applied only on API 19 and above, where the flag is available.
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
        // A missing extension extra yields null here; an extra of another serializable type would
        // fail this cast with ClassCastException.
        ViewType type = (ViewType) intent
                .getSerializableExtra("extension");

        // The extras serve only as this gate; none of the four fragments gets them as arguments. A
        // ViewType other than the four below adds nothing and leaves the container empty.
        if (type != null && getIntent().getExtras() != null) {
            // A re-created activity keeps the page its fragment manager restored.
            if (savedInstanceState != null) {
                return;
            }
            if (type == ViewType.MODEL) {

                PersonalEMFragment modelFragment = new PersonalEMFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.base_activity_content, modelFragment)
                        .commit();

            } else if (type == ViewType.REGIST) {//注册

                PersonalERFragment registFragment = new PersonalERFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.base_activity_content, registFragment)
                        .commit();

            } else if (type == ViewType.DETAILED) {//详情

                PersonalEDFragment detailedFragment = new PersonalEDFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.base_activity_content, detailedFragment)
                        .commit();

            } else if (type == ViewType.FRIENDS) {//好友

                PersonalEFFragment friendsFragment = new PersonalEFFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.base_activity_content, friendsFragment)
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
            // Needs a public no-argument constructor; a failure is printed by the catches and the
            // current page stays.
            Fragment fragment = cls.newInstance();

            if (fragment != null) {
                // Null extras leave the new fragment without arguments.
                if (extras != null) {
                    fragment.setArguments(extras);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();

                // Push resources are used when pushAnimation is set and slide resources otherwise;
                // each set lists enter, exit, pop-enter and pop-exit.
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

                ft.replace(R.id.base_activity_content, fragment,
                        fragment.toString());

                // Without this entry Back cannot bring back the fragment being replaced.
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
     * Left empty: intents given through the Navigator are not started here.
     */
    @Override
    public void startIntent(Intent intent) {

    }

    /**
     * Runs only for changes the manifest declares as handled; other changes recreate the activity,
     * rerunning onCreate with the same intent.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The codes are logged, then super still receives the result so the support library can
        // route it to the fragment that made the request.
        Logger.logError("-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }


}
