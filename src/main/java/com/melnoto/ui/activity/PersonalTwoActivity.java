/*
 * Shows a detail screen built from PersonalEDSFragment, placed in base_activity_content, and acts
 * as the Navigator that hosted fragments use to change screens. onCreate turns on a translucent
 * status bar on API 19 and later and commits the initial fragment. openFragment makes a new
 * fragment of the given class, sets its arguments, applies push animations and replaces the
 * content, adding a back stack entry on request. startIntent forwards to startActivity, and
 * openFragment relies on fragmentManager set in onCreate.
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
import com.melnoto.ui.fragment.dis.PersonalEDSFragment;

public class PersonalTwoActivity extends BaseActivity implements Navigator {
	
	private PersonalEDSFragment			detailFragment;
	private FragmentManager 				fragmentManager;
	private boolean 						animated = true;
	/**
	 * pushStyle stays true, so the slide branch below is never taken.
	 */
	private boolean 						pushStyle = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		fragmentManager = getSupportFragmentManager();
		detailFragment = new PersonalEDSFragment();
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction()
							.replace(R.id.base_activity_content,detailFragment)
							.commit();
		}
	}
	
	@Override
	public <T> void openFragment(Boolean addToBackStack, TransitionType animation, Bundle args, Class<? extends Fragment> targetClass) {
		try {
			boolean detail = false;
			// The class must have a public no-argument constructor; otherwise the exception is
			// printed and nothing is shown.
			Fragment targetFragment = targetClass.newInstance();
			if (targetFragment instanceof PersonalEDSFragment) {
				// A request for the detail fragment commits the reflected instance and stores it in
				// detailFragment.
				detailFragment = (PersonalEDSFragment) targetFragment;
				detail = true;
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
				
				if ( detail ) {
					transaction.replace(R.id.base_activity_content, detailFragment, detailFragment.toString());
				} else {
					transaction.replace(R.id.base_activity_content, targetFragment, targetFragment.toString());
				}
				
				// addToBackStack must be non-null because it is unboxed; true lets Back restore the previous
				// content.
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
