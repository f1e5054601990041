package com.nordavex.atarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProhlizecTest
{
	static void Zasah(SaveHits db, String cas, int kolo, int radek, int hit, double body)
	{
		stHitDB z = new stHitDB();
		z.acttime = "2026-03-14 " + cas;
		z.shoot_place = "3";
		z.target = "1";
		z.shooting = "1";
		z.round = String.valueOf(kolo);
		z.linenum = String.valueOf(radek);
		z.hit = String.valueOf(hit);
		z.hits = "0";
		z.points = String.valueOf(body);
		z.hittime = String.valueOf(radek * 1500);
		z.difftime = "1500";
		z.gun = "255";
		z.x = String.valueOf(100 + radek);
		z.y = String.valueOf(90 + radek);
		z.zona = "0";
		db.insertHit(z);
	}

	// dve strelby v jeden den na jednom miste, kazda se dvema koly
	static void NaplnitDatabazi(SaveHits db)
	{
		Zasah(db, "10:00:00", 1, 1, 1, 9.5);
		Zasah(db, "10:00:05", 1, 2, 0, 0);
		Zasah(db, "10:00:09", 1, 3, 1, 10.2);
		Zasah(db, "10:01:00", 2, 1, 1, 8.1);
		Zasah(db, "10:01:04", 2, 2, 1, 7.3);
		Zasah(db, "11:00:00", 1, 1, 0, 0);
		Zasah(db, "11:00:04", 1, 2, 1, 9.9);
		Zasah(db, "11:01:00", 2, 1, 1, 6.4);
	}

	static void Cekat(Spinner spin)
	{
		for (int i = 0; i < 200 && spin.getAdapter() == null; i++)
		{
			try
			{
				Thread.sleep(25);
			}
			catch (InterruptedException e)
			{
			}
			Aplikace.Idle();
		}
		Aplikace.Idle();
	}

	private ViewerActivity Otevrit()
	{
		MainActivity main = Aplikace.SpustitAktivovanou();
		shadowOf(main).clickMenuItem(R.id.menu_viewer);
		return Otevrit(shadowOf(main).getNextStartedActivity());
	}

	private ViewerActivity Otevrit(Intent intent)
	{
		ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
		Cekat((Spinner) viewer.findViewById(R.id.spinKolo));
		return viewer;
	}

	private static void Ano()
	{
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void prohlizecUkazeZasahyKolaAMazeJenVybraneKolo() throws Exception
	{
		SaveHits db = new SaveHits(App.getContext());
		NaplnitDatabazi(db);
		PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putBoolean("target_ZobrSourZasahu", true).commit();
		ViewerActivity viewer = Otevrit();
		Spinner datum = (Spinner) viewer.findViewById(R.id.spinDatum);
		Spinner misto = (Spinner) viewer.findViewById(R.id.spinMisto);
		Spinner cas = (Spinner) viewer.findViewById(R.id.spinCas);
		Spinner kolo = (Spinner) viewer.findViewById(R.id.spinKolo);
		ListView tabulka = (ListView) viewer.findViewById(R.id.listview);
		TargetView terc = (TargetView) viewer.findViewById(R.id.targetView1);
		assertEquals(1, datum.getCount());
		assertEquals("3", misto.getSelectedItem().toString());
		assertEquals(2, cas.getCount());
		assertEquals(2, kolo.getCount());

		// prvni kolo prvni strelby: 3 zasahy v tabulce i na terci
		assertEquals(3, tabulka.getAdapter().getCount());
		assertEquals(3, terc.ZASAHY.size());
		HashMap<String, String> radek = (HashMap<String, String>) tabulka.getAdapter().getItem(1);
		assertEquals("drawable/led_red", radek.get("col_hit_img"));
		assertEquals("10.2", ((HashMap<String, String>) tabulka.getAdapter().getItem(2)).get("col_body"));
		// se zobrazenim souradnic ma tabulka sloupce X a Y
		View prvni = tabulka.getAdapter().getView(0, null, tabulka);
		// X terce: 101 - (stred 159 - 160 / 0.5 / 2)
		assertEquals("102", ((TextView) prvni.findViewById(R.id.item7)).getText().toString());
		assertEquals(8, ((ViewGroup) viewer.findViewById(R.id.NumOfRow).getParent()).getChildCount());

		// klik na radek vybere zasah na terci
		tabulka.performItemClick(tabulka.getChildAt(0), 0, 0);
		assertEquals(0, terc.VYBRANY_ZASAH);

		// druhe kolo
		kolo.setSelection(1);
		Aplikace.Idle();
		assertEquals(2, tabulka.getAdapter().getCount());
		assertEquals(8.1, terc.ZASAHY.get(0).points, 0.001);

		// smazat vybrane kolo: zmizi jen jeho 2 radky
		viewer.findViewById(R.id.btnImgDelKolo).performClick();
		Ano();
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++)
		{
			Thread.sleep(25);
			Aplikace.Idle();
		}
		assertEquals(viewer.getString(R.string.txtDeleteSelHitsOK), ShadowToast.getTextOfLatestToast());
		Cursor c = db.getHits();
		assertEquals(6, c.getCount());
		c.close();
		assertEquals(1, kolo.getCount());
	}

	@Test
	public void prazdnaDatabazeOtevreProhlizec()
	{
		ViewerActivity viewer = Otevrit();
		assertEquals(0, ((Spinner) viewer.findViewById(R.id.spinDatum)).getCount());
		assertFalse(viewer.findViewById(R.id.btnImgDelDatum).isEnabled());
		assertFalse(viewer.findViewById(R.id.btnImgDelKolo).isEnabled());
		assertEquals(1, ((ListView) viewer.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void zonaZasahuSePo800msSchovaNaHlavnimVlakne()
	{
		NaplnitDatabazi(new SaveHits(App.getContext()));
		Intent intent = new Intent(App.getContext(), ViewerActivity.class);
		intent.putExtra("HITMISS_TARGET", 1);
		intent.putExtra("HITMISS_KRUHY", new ArrayList<Double>(Arrays.asList(100.0, 60.0, 20.0)));
		ViewerActivity viewer = Otevrit(intent);
		ListView tabulka = (ListView) viewer.findViewById(R.id.listview);
		TargetView terc = (TargetView) viewer.findViewById(R.id.targetView1);
		tabulka.performItemClick(tabulka.getChildAt(0), 0, 0);
		assertTrue(terc.KRESLIT_HITMISS);
		terc.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertFalse(terc.KRESLIT_HITMISS);
		assertTrue(terc.isDirty());
	}
}
