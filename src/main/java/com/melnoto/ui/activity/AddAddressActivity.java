package com.melnoto.ui.activity;

import android.support.v4.app.Fragment;

import com.melnoto.ui.fragment.other.AddAddressFragment;

/**
 * Hosts AddAddressFragment, the add / edit / delete address form. The intent extras ("type" "1"
 * add or "2" edit, and "address" when editing) become the fragment's arguments; the fragment sets
 * the result and finishes this activity.
 */
public class AddAddressActivity extends GeneralActivity {

    @Override
    protected Fragment firstFragment() {
        return new AddAddressFragment();
    }
}
