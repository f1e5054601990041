/*
 * Shows a short toast, first cancelling the one kept in the static field so successive messages
 * replace each other instead of queuing.
 */
package com.nordavex.atarget;

import android.content.Context;
import android.widget.Toast;

public class MyToast
{
	static Toast tag;

	public void load(final Context ctx, final String message)
	{
		if (tag != null)
		{
			tag.cancel();
			tag = null;
		}
		tag = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
		tag.show();
	}
}
