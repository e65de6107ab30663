/*
 * Shows the personal success screen by placing a PersonalEPSuccessFragment in
 * base_activity_content and serving as the Navigator its fragments call. onCreate sets a
 * translucent status bar from API 19 and commits the first fragment with no back stack entry.
 * openFragment creates the requested fragment class by reflection, attaches any arguments,
 * animates with the push set and replaces the content. startIntent simply starts the given
 * activity. fragmentManager is assigned in onCreate and must exist before any openFragment call.
 */
package com.melnoto.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.dis.PersonalEPSuccessFragment;

public class PersonalSuccessActivity extends BaseActivity implements Navigator {
	
	private PersonalEPSuccessFragment		successFragment;

	private FragmentManager 				fragmentManager;
	private boolean 						animated = true;
	private boolean 						pushStyle = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		fragmentManager = getSupportFragmentManager();
		successFragment = new PersonalEPSuccessFragment();
		// This first transaction is not added to the back stack, so Back from here leaves the
		// activity.
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction()
							.replace(R.id.base_activity_content, successFragment)
							.commit();
		}
	}
	
	@Override
	public <T> void openFragment(Boolean addToBackStack, TransitionType animation, Bundle args, Class<? extends Fragment> targetClass) {
		try {
			boolean success = false;
			// Any reflection failure is caught below and only printed, so the call then changes
			// nothing.
			Fragment targetFragment = targetClass.newInstance();
			if (targetFragment instanceof PersonalEPSuccessFragment) {
				// A success-fragment request keeps successFragment pointing at the newly committed
				// instance.
				successFragment = (PersonalEPSuccessFragment) targetFragment;
				success = true;
			}
			
			if (targetFragment != null) {
				if (args != null) {
					targetFragment.setArguments(args);
				}
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				if (true == animated){
					if( true == pushStyle )
						transaction.setCustomAnimations(R.anim.push_right_ins, R.anim.push_left_outs, R.anim.push_left_ins, R.anim.push_right_outs);
					else
						transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out);
				}
				
				if ( success ) {
					// The tag comes from toString, which is unique per instance, so repeated opens
					// never share a tag.
					transaction.replace(R.id.base_activity_content, successFragment, successFragment.toString());
				} else {
					transaction.replace(R.id.base_activity_content, targetFragment, targetFragment.toString());
				}
				
				// A null addToBackStack would throw on unboxing; true lets Back return to the previous
				// fragment.
				if (addToBackStack) transaction.addToBackStack(null);
				transaction.commit();
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void startIntent(Intent targetIntent) {
		startActivity(targetIntent);
	}
}
