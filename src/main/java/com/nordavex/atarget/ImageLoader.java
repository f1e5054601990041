/*
 * Keeps the Context given at construction; it defines no other behaviour.
 */
package com.nordavex.atarget;

import android.content.Context;

public class ImageLoader
{
	private Context context;

	public ImageLoader(Context context)
	{
		this.context = context;
	}
}
