/*
 * Robolectric tests of the product-key activation that MainActivity opens before its main screen,
 * driven through the Aplikace helpers: a key is typed into Iinfo, its dialog is confirmed and the
 * result is handed back to MainActivity. They cover an empty key, the built-in key, a key rejected
 * by a local activation server, cancelling, and the About screen reached after activation.
 */
package com.nordavex.atarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import aktivace.AktivacniServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AktivaceTest
{
	/**
	 * Expected texts come from GetResString1 on a fresh MainActivity rather than from getString,
	 * so assertions compare against that lookup.
	 */
	private String Text(int id)
	{
		return new MainActivity().GetResString1(2, id);
	}

	private MainActivity Spustit()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void prazdnyKlicUkazeNapovedu()
	{
		// An empty key only produces a hint toast, and Iinfo stays open for another try.
		Iinfo iinfo = Aplikace.ZadatKlic(Spustit(), "");
		assertEquals(Text(R.string.txtEnterProductKey), ShadowToast.getTextOfLatestToast());
		assertFalse(iinfo.isFinishing());
	}

	@Test
	public void vestavenyKlicAktivujeAHlavniObrazovkaPokracuje()
	{
		MainActivity main = Spustit();
		// The built-in key is kept Base64-encoded and decoded here; it must end with
		// RESULT_FIRST_USER and leave the main screen running.
		Iinfo iinfo = Aplikace.ZadatKlic(main, new String(Base64.decode("QTI1MTE=", 0)));
		Aplikace.PotvrditAVratit(main, iinfo);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(iinfo).getResultCode());
		assertFalse(main.isFinishing());
	}

	@Test
	public void spatnyKlicOdmitneServerAAplikaceSkonci() throws Exception
	{
		HttpServer server = AktivacniServer.spustit(0);
		try
		{
			// The port the server actually bound is read from its address and written to the ini,
			// so the app's request goes to this local server.
			MainActivity.WriteToIni("AktivacniServer", "http://localhost:" + server.getAddress().getPort());
			// A fixed Bluetooth address makes the b= part of the request predictable.
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
			// Cleared so that index 0 below is this test's request.
			AktivacniServer.DOTAZY.clear();
			MainActivity main = Spustit();
			Iinfo iinfo = Aplikace.ZadatKlic(main, "KLIC 1");
			// The reply arrives in the background: poll up to 200 times 25 ms, about 5 s, draining
			// the main looper each round, until the error dialog is shown.
			for (int i = 0; i < 200 && ShadowAlertDialog.getLatestDialog() == null; i++)
			{
				Thread.sleep(25);
				Aplikace.Idle();
			}
			// The request carries the wlan0 address, the Bluetooth address and the form-encoded
			// key, where the space in KLIC 1 becomes +.
			assertEquals("w=" + Utils.getMACAddress("wlan0") + "&b=00:11:22:33:44:55&k=KLIC+1", AktivacniServer.DOTAZY.get(0));
			assertEquals(Text(R.string.txtActivateError), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
			Aplikace.PotvrditAVratit(main, iinfo);
			// A rejected key returns result code 2 and finishes MainActivity, the same outcome as
			// cancelling below.
			assertEquals(2, shadowOf(iinfo).getResultCode());
			assertTrue(main.isFinishing());
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void zrusitUkonciAplikaci()
	{
		MainActivity main = Spustit();
		Iinfo iinfo = Aplikace.ZadatKlic(main, "");
		iinfo.findViewById(R.id.btnCancel).performClick();
		Aplikace.PotvrditAVratit(main, iinfo);
		assertEquals(2, shadowOf(iinfo).getResultCode());
		assertTrue(main.isFinishing());
	}

	@Test
	public void oAplikaciUkazeVerziZManifestu() throws Exception
	{
		MainActivity main = Aplikace.SpustitAktivovanou();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		Intent info = shadowOf(main).getNextStartedActivity();
		InfoActivity about = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
		String verze = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals("1.0", verze);
		assertEquals(verze, ((TextView) about.findViewById(R.id.txtVerze)).getText().toString());
		assertEquals(Text(R.string.title_activity_info), about.getTitle().toString());
	}
}
