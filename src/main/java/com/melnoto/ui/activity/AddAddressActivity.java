/*
 * Hosts AddAddressFragment, the add / edit / delete address form. The intent extras ("type" "1"
 * add or "2" edit, and "address" when editing) become the fragment's arguments; the fragment sets
 * the result and finishes this activity.
 */
package com.melnoto.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.other.AddAddressFragment;

public class AddAddressActivity extends BaseActivity implements Navigator {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        AddAddressFragment addressFragment = new AddAddressFragment();
        addressFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.base_activity_content, addressFragment).commit();
    }

    @Override
    public <T> void openFragment(Boolean addToBackstack, TransitionType type, Bundle extras,
            Class<? extends Fragment> fragmentClass) {
        try {
            Fragment fragment = fragmentClass.newInstance();
            if (extras != null) {
                fragment.setArguments(extras);
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.push_right_ins, R.anim.push_left_outs, R.anim.push_left_ins, R.anim.push_right_outs);
            ft.replace(R.id.base_activity_content, fragment, fragment.toString());
            if (addToBackstack) {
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
