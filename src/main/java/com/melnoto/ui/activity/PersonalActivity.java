/*
 * Edits one part of the user's profile, chosen by the ProfilePage value stored under the intent
 * key metype. onCreate maps that value to the address, nickname, phone or password fragment and
 * shows it in the base_activity_content container. When that data is missing, the activity calls
 * onBackPressed instead. openFragment, the Navigator callback, then swaps in further fragments by
 * reflection with animations and optional back stack entries, while startIntent ignores its
 * intent.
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
import com.melnoto.types.ProfilePage;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.login.ModifyPasswordFragment;
import com.melnoto.ui.fragment.other.AddressFragment;
import com.melnoto.ui.fragment.other.NickOrPhoneFragment;

/**
 * 修改个人资料
 */
public class PersonalActivity extends BaseActivity implements Navigator {
    // fragments
    private FragmentManager fragmentManager;

    private boolean animateTransition = true;
    // 进入的动画
    private boolean pushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // getSerializableExtra returns null when metype is absent; a value of some other
        // serializable type would throw ClassCastException at this cast.
        ProfilePage type = (ProfilePage) intent
                .getSerializableExtra("metype");

        // With no page type or no extras, onBackPressed runs instead of loading any page.
        if (type != null && getIntent().getExtras() != null) {
            // A re-created activity keeps the page its fragment manager restored.
            if (savedInstanceState != null) {
                return;
            }
            // Each branch commits exactly one fragment; a ProfilePage value matched by none of
            // them leaves the container empty while the activity stays open.
            if (type == ProfilePage.ADDRESS) {// 地址

                // The address page gets no arguments, unlike the nickname and phone pages.
                AddressFragment addressFragment = new AddressFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.base_activity_content, addressFragment)
                        .commit();

            } else if (type == ProfilePage.NICKNAME) {// 昵称

                // Nickname and phone share NickOrPhoneFragment; both receive the full intent
                // extras, including metype, which is the only thing that differs between the two
                // cases.
                NickOrPhoneFragment nickNameFragment = new NickOrPhoneFragment();
                nickNameFragment.setArguments(getIntent().getExtras());
                fragmentManager.beginTransaction()
                        .replace(R.id.base_activity_content, nickNameFragment)
                        .commit();

            } else if (type == ProfilePage.PHONE) {// phone

                NickOrPhoneFragment nickNameFragment = new NickOrPhoneFragment();
                nickNameFragment.setArguments(getIntent().getExtras());
                fragmentManager.beginTransaction()
                        .replace(R.id.base_activity_content, nickNameFragment)
                        .commit();

            } else if (type == ProfilePage.PASSWORD) {// password
                // Password editing also starts without arguments.
                ModifyPasswordFragment modifyPasswordFragment = new ModifyPasswordFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.base_activity_content, modifyPasswordFragment)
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
            // Builds the requested class through its no-argument constructor; failures are only
            // printed in the catches below, and the current page stays.
            Fragment fragment = cls.newInstance();

            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();

                // Push resources are used when pushAnimation is set and slide resources otherwise;
                // each set covers entering, exiting and both pop directions.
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

                // The back stack entry lets Back pop to the page shown before.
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
     * Empty, so intents passed through the Navigator are not started from this activity.
     */
    @Override
    public void startIntent(Intent intent) {

    }

}
