/*
 * Base activity that shows the shared base layout and keeps ActivityStack current by registering
 * itself in onCreate and removing itself in onDestroy.
 */
package com.melnoto.ui.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.melnoto.ActivityStack;
import com.melnoto.R;

public class BaseActivity extends  FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);

		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ActivityStack.getInstance().removeActivity(this);
	}
}
