/*
 * Hosts the product search screen, a ProductSearchFragment in base_activity_content, and serves as
 * the Navigator its fragments use. onCreate sets a translucent status bar on API 19 and later and
 * passes the launching intent's extras to the first fragment as its arguments. openFragment
 * replaces the content with a new instance of a requested class, using push animations and an
 * optional back stack entry, and startIntent forwards to startActivity. fragmentManager is set in
 * onCreate and must exist before openFragment is called.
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
import com.melnoto.ui.fragment.other.ProductSearchFragment;

public class SearchActivity extends BaseActivity implements Navigator {
	
	private ProductSearchFragment			searchFragment;
	
	private FragmentManager					fragmentManager;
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
		
		searchFragment = new ProductSearchFragment();
		// Callers pass search input through the launching intent's extras; with no extras the
		// fragment gets null arguments.
		searchFragment.setArguments(getIntent().getExtras());
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction()
							.replace(R.id.base_activity_content,searchFragment)
							.commit();
		}
	}
	
	@Override
	public <T> void openFragment(Boolean addToBackStack, TransitionType animation, Bundle args, Class<? extends Fragment> targetClass) {
		try {
			boolean search = false;
			// The class needs a public no-argument constructor; failures are only printed below.
			Fragment targetFragment = targetClass.newInstance();
			if (targetFragment instanceof ProductSearchFragment) {
				// A search request commits the reflected instance and stores it in searchFragment.
				searchFragment = (ProductSearchFragment) targetFragment;
				search = true;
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
				
				if ( search ) {
					transaction.replace(R.id.base_activity_content, searchFragment, searchFragment.toString());
				} else {
					transaction.replace(R.id.base_activity_content, targetFragment, targetFragment.toString());
				}
				
				// addToBackStack is unboxed, so null would throw; true lets Back return to the previous
				// search state.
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
