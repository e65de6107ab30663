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
import com.melnoto.ui.fragment.pay.ConfirmOrderFragment;

/**
 * 确认订单
 */
public class ConfirmOrderActivity extends BaseActivity implements Navigator {

    private FragmentManager fragmentManager;
    private ConfirmOrderFragment confirmOrderFragment;
    private boolean animationEnabled = true;
    private boolean usePushAnimation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        fragmentManager = getSupportFragmentManager();
        confirmOrderFragment = new ConfirmOrderFragment();
        // "order" and "cart_id" arrive as intent extras.
        confirmOrderFragment.setArguments(getIntent().getExtras());
        //默认添加一个ConfirmOrderFragment
        fragmentManager.beginTransaction().replace(R.id.base_activity_content, confirmOrderFragment).commit();
    }

    @Override
    public <T> void openFragment(Boolean clear, TransitionType transitionType, Bundle extras, Class<? extends Fragment> fragmentClass) {
        try {
            Fragment fragment = fragmentClass.newInstance();
            if (fragment != null) {
                if (extras != null) {
                    fragment.setArguments(extras);
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (animationEnabled) {
                    if (usePushAnimation) {
                        transaction.setCustomAnimations(
                                R.anim.push_right_ins, R.anim.push_left_outs,
                                R.anim.push_left_ins, R.anim.push_right_outs);
                    } else {
                        transaction.setCustomAnimations(
                                R.anim.slide_left_in, R.anim.slide_left_out,
                                R.anim.slide_right_in, R.anim.slide_right_out);
                    }
                }
                transaction.replace(R.id.base_activity_content, fragment, fragment.toString());
                if (clear) {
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
}
