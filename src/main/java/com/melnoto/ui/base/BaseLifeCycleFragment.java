/*
 * Title-bar fragment that adds abstract onShow and onHide hooks for subclasses; its view creation
 * simply delegates to BaseTitleFragment.
 */
package com.melnoto.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseLifeCycleFragment extends BaseTitleFragment
{
	public abstract void onShow();
	public abstract void onHide();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
