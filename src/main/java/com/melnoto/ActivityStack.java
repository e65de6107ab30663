package com.melnoto;

import android.app.Activity;

import java.util.Collections;
import java.util.Stack;

/**
 * Keeps every Activity added through addActivity, in insertion order, in one static stack shared
 * by the whole process, until removeActivity drops it as it is destroyed.
 */
public class ActivityStack  {

	private static Stack<Activity> activityStack;
	private static ActivityStack instance;
	
	private ActivityStack(){}
	
	public static ActivityStack getInstance(){
		if(instance == null){
			instance = new ActivityStack();
		}
		
		return instance;
	}
	
	public void addActivity(Activity pActivity){
		// The stack is created lazily on first add, so finishActivity and finishActivityOfClass
		// throw NullPointerException if nothing was ever added.
		if(activityStack == null){
			activityStack = new Stack<Activity>();
		}		
		activityStack.add(pActivity);
	}
	
	/** Called as an Activity is destroyed, so the stack keeps no destroyed Activity. */
	public void removeActivity(Activity activity) {
		if (activityStack != null) {
			activityStack.removeAll(Collections.singleton(activity));
		}
	}
	
	public void finishActivity(Activity activity) {
		if (activity != null) {
			// An Activity already finishing is left alone, which also keeps finish from being
			// called on it twice.
			if(activity.isFinishing()){
				return;
			}
			activityStack.remove(activity);
			activity.finish();
		}
	}
	
	//结束某一类的Activity
	public void finishActivityOfClass(Class<?> cls) {
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls) && !activity.isFinishing()) {
				finishActivity(activity);
				// Only the first live match is finished; stopping here also avoids modifying the stack
				// while iterating it.
				break;
			}
		}
	}

}
