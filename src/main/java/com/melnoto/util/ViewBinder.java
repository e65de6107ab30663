package com.melnoto.util;

import android.content.Context;
import android.view.View;

/**
 * Interface to allow for easy view creation and binding.
 * 
 */
public interface ViewBinder<T> {

	/**
	 * Returns the view to be used as a list view item.
	 * 
	 * @param context
	 * @return
	 */
	public View createView(Context context);

	/**
	 * Binds the view with the provided item object.
	 * 
	 * @param context
	 * @param position
	 *            position of the item being requested
	 * @param item
	 *            the item object
	 */
	public void bindView(Context context, int position, T item);
}
