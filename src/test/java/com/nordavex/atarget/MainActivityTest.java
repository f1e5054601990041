/*
 * Starting MainActivity with no key entered yet must at once start Iinfo, the product-key screen
 * that the Aplikace helpers fill in for the other tests.
 */
package com.nordavex.atarget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void startBezAktivaceOteviraIinfo()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent dalsi = shadowOf(main).getNextStartedActivity();
		assertEquals(Iinfo.class.getName(), dalsi.getComponent().getClassName());
	}
}
