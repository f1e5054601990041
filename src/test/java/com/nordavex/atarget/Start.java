/*
 * Builds MainActivity under Robolectric and, if it asked for another activity, builds that one
 * instead. It then prints the screen's class and title and the text of each TextView under the
 * content view, and saves a PNG of that view to target/screen.png.
 */
package com.nordavex.atarget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// Spusti aplikaci v Robolectricu (hostitel misto telefonu) a vypise, co ukazuje obrazovka.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Activity obrazovka = Robolectric.buildActivity(MainActivity.class).setup().get();
		// hostitel spusti aktivitu, kterou si MainActivity vyzadala
		Intent dalsi = shadowOf(obrazovka).getNextStartedActivity();
		// Only the first started activity is followed; when none was started, MainActivity's own
		// screen is shown.
		if (dalsi != null)
			obrazovka = Robolectric.buildActivity(Class.forName(dalsi.getComponent().getClassName()).asSubclass(Activity.class), dalsi).setup().get();
		// Runs the tasks waiting on the main looper, so posted work is done before the views are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + obrazovka.getClass().getSimpleName() + " - " + obrazovka.getTitle());
		View obsah = obrazovka.findViewById(android.R.id.content);
		Vypsat(obsah);
		// The bitmap takes the content view's laid-out size, and createBitmap throws if either
		// side is zero.
		Bitmap b = Bitmap.createBitmap(obsah.getWidth(), obsah.getHeight(), Bitmap.Config.ARGB_8888);
		obsah.draw(new Canvas(b));
		// The path is relative to the working directory, so a target folder must exist there.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/screen.png");
	}

	/**
	 * Walks the view tree depth first. Buttons and other TextView subclasses print too, and a
	 * view's own text comes before its children.
	 */
	private void Vypsat(View v)
	{
		if (v instanceof TextView)
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				Vypsat(((ViewGroup) v).getChildAt(i));
	}
}
