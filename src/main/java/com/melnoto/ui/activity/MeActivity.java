/*
 * Single host for the personal-area pages, picked by the ProfilePage value passed under the
 * "metype" extra. onCreate maps that value to one fragment and places it in
 * R.id.base_activity_content. Without the value, no fragment is shown and onBackPressed is called.
 * Once running, openFragment swaps in further fragments by reflection, with push animations and
 * optional back-stack entries. Activity results reach PersonalFragment only when that page was
 * opened.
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
import com.melnoto.types.ProfilePage;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.dis.PersonalCenterFragment;
import com.melnoto.ui.fragment.dis.PersonalExpressiveFragment;
import com.melnoto.ui.fragment.login.ForGetPasswordFragment;
import com.melnoto.ui.fragment.login.RegistFragment;
import com.melnoto.ui.fragment.other.ParticipationFragment;
import com.melnoto.ui.fragment.other.PersonalFragment;
import com.melnoto.ui.fragment.other.SettingFragment;
import com.melnoto.ui.fragment.pay.RechargeRecordFragment;
import com.melnoto.ui.fragment.personal.PersonalShareFragment;
import com.melnoto.ui.fragment.personal.WinningRecordFragment;
import com.melnoto.util.Logger;

public class MeActivity extends BaseActivity implements Navigator {
    private FragmentManager fragmentManager;
    private boolean useAnimation = true;
    /**
     * Both stay true, so openFragment always chooses the push animation set.
     */
    private boolean pushStyle = true;

    /**
     * Set only by the PERSONAL branch of onCreate; it stays null for every other page, which
     * limits result forwarding to that page.
     */
    private PersonalFragment personalFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar translucency is applied only on API 19 (KITKAT) and later; older devices keep
        // the normal bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        fragmentManager = getSupportFragmentManager();
        // getSerializableExtra gives null when "metype" is absent, which leads to the
        // onBackPressed branch.
        ProfilePage profilePage = (ProfilePage) getIntent().getSerializableExtra("metype");
        if (profilePage != null && getIntent().getExtras() != null) {
            // A re-created activity keeps the page its fragment manager restored.
            if (savedInstanceState != null) {
                return;
            }
            // Each ProfilePage value commits a new fragment into the container; for example,
            // metype = WINNING shows WinningRecordFragment. A value with no branch here commits
            // nothing and leaves the container as it was.
            if (profilePage == ProfilePage.SETIING) {
                SettingFragment settingFragment = new SettingFragment();
                fragmentManager.beginTransaction().replace(R.id.base_activity_content, settingFragment).commit();
            } else if (profilePage == ProfilePage.PERSONAL) {
                personalFragment = new PersonalFragment();
                fragmentManager.beginTransaction().replace(R.id.base_activity_content, personalFragment).commit();
            } else if (profilePage == ProfilePage.JION) {
                ParticipationFragment participationFragment = new ParticipationFragment();
                fragmentManager.beginTransaction().replace(R.id.base_activity_content, participationFragment).commit();
            } else if (profilePage == ProfilePage.WINNING) {
                WinningRecordFragment winningRecord = new WinningRecordFragment();
                fragmentManager.beginTransaction().replace(R.id.base_activity_content, winningRecord).commit();
            } else if (profilePage == ProfilePage.REGIST) {
                RegistFragment registFragment = new RegistFragment();
                fragmentManager.beginTransaction().replace(R.id.base_activity_content, registFragment).commit();
            } else if (profilePage == ProfilePage.FORGET) {
                ForGetPasswordFragment fragment = new ForGetPasswordFragment();
                fragmentManager.beginTransaction().replace(R.id.base_activity_content, fragment).commit();
            } else if (profilePage == ProfilePage.SUN) {
                PersonalShareFragment shareFragment = new PersonalShareFragment();
                fragmentManager.beginTransaction().replace(R.id.base_activity_content, shareFragment).commit();
            } else if (profilePage == ProfilePage.RECHARGER) {
                RechargeRecordFragment fragment = new RechargeRecordFragment();
                fragmentManager.beginTransaction().replace(R.id.base_activity_content, fragment).commit();
            } else if (profilePage == ProfilePage.DIS) {
                PersonalCenterFragment centerFragment = new PersonalCenterFragment();
                fragmentManager.beginTransaction().replace(R.id.base_activity_content, centerFragment).commit();
            } else if (profilePage == ProfilePage.PROMOTION) {
                // PROMOTION opens the same PersonalCenterFragment as DIS.
                PersonalCenterFragment centerFragment = new PersonalCenterFragment();
                fragmentManager.beginTransaction().replace(R.id.base_activity_content, centerFragment).commit();
            } else if (profilePage == ProfilePage.EXPRESSIVE) {
                PersonalExpressiveFragment expressiveFragment = new PersonalExpressiveFragment();
                fragmentManager.beginTransaction().replace(R.id.base_activity_content, expressiveFragment).commit();
            }
        } else {
            // No fragment is committed here; onBackPressed is called during onCreate instead.
            onBackPressed();
        }

    }

    @Override
    public <T> void openFragment(Boolean addToBackstack, TransitionType type, Bundle extras,
            Class<? extends Fragment> fragmentClass) {
        try {
            // Reflection needs a public no-argument constructor; failures are printed and the
            // current page stays.
            Fragment fragment = fragmentClass.newInstance();
            if (fragment != null) {
                if (extras != null) {
                    // These extras become the new fragment's arguments, and null leaves them
                    // unset. Example: openFragment(true, type, extras, SettingFragment.class)
                    // places a SettingFragment over the current page, and Back pops back to the
                    // earlier page.
                    fragment.setArguments(extras);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (useAnimation) {
                    if (pushStyle) {
                        ft.setCustomAnimations(R.anim.push_right_ins, R.anim.push_left_outs, R.anim.push_left_ins,
                                R.anim.push_right_outs); // 推的动画
                    } else {
                        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in,
                                R.anim.slide_right_out);
                    }
                }
                // Every requested class, including the starting page's type, is freshly
                // instantiated here, and the fragment's toString() text serves as its tag.
                ft.replace(R.id.base_activity_content, fragment, fragment.toString());
                if (addToBackstack) {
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
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs each incoming request and result code before any handling.
        Logger.logError("-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // super runs first; the result then also goes to personalFragment when the PERSONAL page
        // set it.
        super.onActivityResult(requestCode, resultCode, data);
        if (personalFragment != null) {
            personalFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}
