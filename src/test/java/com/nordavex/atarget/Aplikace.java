package com.nordavex.atarget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

// Spousti aplikaci jako uzivatel: MainActivity a pred ni aktivace produktovym klicem.
class Aplikace
{
	/**
	 * Intent of the last opened activation; it is needed to hand its result back through
	 * receiveResult.
	 */
	static Intent aktivace;

	// MainActivity s otevrenou aktivaci (Iinfo), do ktere se zada klic
	static Iinfo ZadatKlic(MainActivity main, String klic)
	{
		// This takes the pending request MainActivity started, so it is used once per MainActivity
		// start.
		aktivace = shadowOf(main).getNextStartedActivityForResult().intent;
		Iinfo iinfo = Robolectric.buildActivity(Iinfo.class, aktivace).setup().get();
		((EditText) iinfo.findViewById(R.id.etProductKey)).setText(klic);
		iinfo.findViewById(R.id.btnActivate).performClick();
		return iinfo;
	}

	// potvrdi dialog Iinfo a preda jeho vysledek MainActivity
	static void PotvrditAVratit(MainActivity main, Iinfo iinfo)
	{
		// Idle first so the dialog is showing before OK is pressed, then idle again to run what
		// the click posts.
		Idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Idle();
		shadowOf(main).receiveResult(aktivace, shadowOf(iinfo).getResultCode(), shadowOf(iinfo).getResultIntent());
	}

	// hlavni obrazovka za aktivaci: klic, ktery zna sama aplikace
	static MainActivity SpustitAktivovanou()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Iinfo iinfo = ZadatKlic(main, new String(Base64.decode("QTI1MTE=", 0)));
		PotvrditAVratit(main, iinfo);
		return main;
	}

	static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
