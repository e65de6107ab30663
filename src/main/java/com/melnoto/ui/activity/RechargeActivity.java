/*
 * Hosts the recharge screen, a RechargeFragment in base_activity_content, and handles the payment
 * result returned to this activity. onCreate sets a translucent status bar on API 19 and later,
 * registers the activity with ActivityStack and commits the fragment. openFragment swaps in a new
 * instance of a requested fragment with push animations and an optional back stack entry.
 * onActivityResult reads a resultCode string from the returned extras: "success", in any case,
 * shows a toast and finishes the activity; anything else shows a not-paid toast and the screen
 * stays.
 */
package com.melnoto.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnoto.ActivityStack;
import com.melnoto.R;
import com.melnoto.types.Navigator;
import com.melnoto.ui.base.BaseActivity;
import com.melnoto.ui.fragment.pay.RechargeFragment;
import com.melnoto.util.Logger;

public class RechargeActivity extends BaseActivity implements Navigator {
	
	private RechargeFragment			rechargeFragment;
	private FragmentManager 			fragmentManager;
	private boolean 					animated = true;
	private boolean 					pushStyle = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		fragmentManager = getSupportFragmentManager();
		
		// Adds this instance to the ActivityStack singleton; no code here removes it.
		ActivityStack.getInstance().addActivity(RechargeActivity.this);

		rechargeFragment = new RechargeFragment();
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction()
							.replace(R.id.base_activity_content,rechargeFragment)
							.commit();
		}
	}
	
	@Override
	public <T> void openFragment(Boolean addToBackStack, TransitionType animation, Bundle args, Class<? extends Fragment> targetClass) {
		try {
			boolean recharge = false;
			Fragment targetFragment = targetClass.newInstance();
			if (targetFragment instanceof RechargeFragment) {
				// A recharge request commits the reflected instance and keeps rechargeFragment
				// pointing at it.
				rechargeFragment = (RechargeFragment) targetFragment;
				recharge = true;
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
				
				if ( recharge ) {
					transaction.replace(R.id.base_activity_content, rechargeFragment, rechargeFragment.toString());
				} else {
					transaction.replace(R.id.base_activity_content, targetFragment, targetFragment.toString());
				}
				
				// addToBackStack must not be null because it is unboxed; true makes the replace undoable with
				// Back.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// With null data only super runs, so a fragment's own request still gets its result.
    	if(data != null){
    		Bundle b = data.getExtras();
			String payResult = b == null ? null : b.getString("resultCode");
			Logger.logError("支付情况："+payResult);
			// isEmpty guards a null or empty result, and the match ignores case, so "SUCCESS" also
			// counts as paid.
			if(!TextUtils.isEmpty(payResult) && payResult.equalsIgnoreCase("success")){
	        	Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
	        	// On success the recharge screen closes, and super is still called before the
	        	// method returns.
	        	this.finish();
			} else
		    	Toast.makeText(this, "未支付", Toast.LENGTH_LONG).show();
			
    	}
    	// Passes the result on to FragmentActivity, which routes results of requests started
    	// by a fragment to that fragment.
    	super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void startIntent(Intent targetIntent) {
		startActivity(targetIntent);
	}
}
