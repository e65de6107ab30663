/*
 * Hosts the personal record screen, a PersonalEPRecordFragment placed in base_activity_content,
 * and lets hosted fragments navigate through the Navigator callbacks. onCreate makes the status
 * bar translucent on API 19 and later, stores the support FragmentManager and installs the first
 * fragment. openFragment later swaps the content for a new instance of a requested fragment class,
 * and startIntent hands intents to startActivity. openFragment uses the fragmentManager field, so
 * it only works after onCreate has run.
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
import com.melnoto.ui.fragment.dis.PersonalEPRecordFragment;

public class PersonalSeeRecordActivity extends BaseActivity implements Navigator {
	
	private PersonalEPRecordFragment			recordFragment;
	private FragmentManager 					fragmentManager;
	/**
	 * animated and pushStyle are never reassigned here, so every openFragment transaction uses the
	 * push animation set.
	 */
	private boolean 							animated = true;
	private boolean 							pushStyle = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		fragmentManager = getSupportFragmentManager();
		recordFragment = new PersonalEPRecordFragment();
		// Only a first creation installs it; a recreation keeps the restored fragments.
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction()
							.replace(R.id.base_activity_content,recordFragment)
							.commit();
		}
	}
	
	@Override
	public <T> void openFragment(Boolean addToBackStack, TransitionType animation, Bundle args, Class<? extends Fragment> targetClass) {
		try {
			boolean record = false;
			// newInstance needs a public no-argument constructor; if it fails, the exception is
			// only printed and the screen stays as it was.
			Fragment targetFragment = targetClass.newInstance();
			if (targetFragment instanceof PersonalEPRecordFragment) {
				// recordFragment now holds the reflected instance, the one committed below with its
				// arguments.
				recordFragment = (PersonalEPRecordFragment) targetFragment;
				record = true;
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
				
				if ( record ) {
					// toString differs per instance, so each replaced fragment gets its own tag.
					transaction.replace(R.id.base_activity_content, recordFragment, recordFragment.toString());
				} else {
					transaction.replace(R.id.base_activity_content, targetFragment, targetFragment.toString());
				}
					
				// addToBackStack is unboxed here, so it must not be null; when true, Back reverses this
				// replace instead of leaving the activity.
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
