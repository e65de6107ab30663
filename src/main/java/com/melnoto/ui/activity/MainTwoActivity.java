/*
 * Main screen whose layout holds a fixed MainFragment and a separate content area for secondary
 * fragments. openFragment hides MainFragment, replaces R.id.base_main_content with the requested
 * fragment, and switches MainFragment's background on. A back-stack listener switches the
 * background off once the stack empties. Activity results are forwarded to MainFragment before the
 * default handling.
 */
package com.melnoto.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.main.MainFragment;
import com.melnoto.util.TabStateHolder;

public class MainTwoActivity extends BaseActivity implements Navigator {
	private MainFragment mainFragment;
	private FragmentManager fragmentManager;
	private boolean useAnimation = true;
	/**
	 * Always true here, so only the TransitionType picks between the push and slide animations.
	 */
	private boolean pushStyle = true;
	private TabStateHolder exitDoubleClick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_main);
		exitDoubleClick = new TabStateHolder();
		fragmentManager = getSupportFragmentManager();
		// Found in the layout inflated above, so this must follow setContentView; the listener and
		// openFragment both depend on it.
		mainFragment = (MainFragment) fragmentManager.findFragmentById(R.id.base_main_fragment);
		fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// Zero entries means every opened fragment has been popped, so the background
				// behind them is hidden again.
				if (fragmentManager.getBackStackEntryCount() == 0) {
					mainFragment.setBackgroundVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public <T> void openFragment(Boolean addToBackstack, TransitionType type, Bundle extras,
			Class<? extends Fragment> fragmentClass) {
		try {
			Fragment fragment = fragmentClass.newInstance();
			if (fragment != null) {
				if (extras != null) {
					fragment.setArguments(extras);
				}
				FragmentTransaction ft = fragmentManager.beginTransaction();
				if (useAnimation) {
					// Only TransitionType.PUSH gets the push set; every other type falls through
					// to the slide animations.
					if (type == TransitionType.PUSH && pushStyle) {
						ft.setCustomAnimations(R.anim.push_right_ins, R.anim.push_left_outs, R.anim.push_left_ins,
								R.anim.push_right_outs); // 推的动画
					} else {
						ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in,
								R.anim.slide_right_out);
					}
				}
				// MainFragment is hidden, not removed, so its state survives and popping this
				// entry shows it again.
				ft.hide(mainFragment);
				ft.replace(R.id.base_main_content, fragment, fragment.toString());
				if (addToBackstack) {
					ft.addToBackStack(null);
				}
				ft.commit();
				// Runs right after commit(), which is asynchronous, so the background turns
				// visible before the transaction actually executes.
				mainFragment.setBackgroundVisibility(View.VISIBLE);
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

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public ComponentName startService(Intent service) {
		return super.startService(service);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// MainFragment receives every result this activity gets, ahead of the default handling in
		// super.
		if (mainFragment != null) {
			mainFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
