/*
 * Tests ViewerActivity, the browser of saved hits. Rows are written with SaveHits.insertHit, the
 * viewer is opened from the main menu or with an explicit intent, and Cekat waits until the
 * background load has filled the round spinner before anything is checked. The tests then work the
 * spinners, hit table and TargetView, and check deletion of one round, an empty database, the hit
 * zone being hidden on the main thread, and taps after pinch zoom.
 */
package com.nordavex.atarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProhlizecTest
{
	/**
	 * Every row shares the day, place 3, target 1 and shooting 1, so only time, round and line
	 * differ; hittime grows by 1500 per line and x, y by one.
	 */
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
		// 8 rows: the 10:00 shooting has 3 hits in round 1 and 2 in round 2, the 11:00 one has 2
		// and 1; the rows at 10:00:05 and 11:00:00 have hit 0.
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
		// The adapter is set only when loading ends; the extra idle afterwards lets posted
		// follow-up work run.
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

	/**
	 * Confirms the latest dialog with its positive button.
	 */
	private static void Ano()
	{
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void prohlizecUkazeZasahyKolaAMazeJenVybraneKolo() throws Exception
	{
		SaveHits db = new SaveHits(App.getContext());
		NaplnitDatabazi(db);
		// target_ZobrSourZasahu turns on the X and Y columns checked below.
		PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putBoolean("target_ZobrSourZasahu", true).commit();
		ViewerActivity viewer = Otevrit();
		Spinner datum = (Spinner) viewer.findViewById(R.id.spinDatum);
		Spinner misto = (Spinner) viewer.findViewById(R.id.spinMisto);
		Spinner cas = (Spinner) viewer.findViewById(R.id.spinCas);
		Spinner kolo = (Spinner) viewer.findViewById(R.id.spinKolo);
		ListView tabulka = (ListView) viewer.findViewById(R.id.listview);
		TargetView terc = (TargetView) viewer.findViewById(R.id.targetView1);
		// One day, place 3, two shooting times and two rounds in the first time.
		assertEquals(1, datum.getCount());
		assertEquals("3", misto.getSelectedItem().toString());
		assertEquals(2, cas.getCount());
		assertEquals(2, kolo.getCount());

		// prvni kolo prvni strelby: 3 zasahy v tabulce i na terci
		assertEquals(3, tabulka.getAdapter().getCount());
		assertEquals(3, terc.ZASAHY.size());
		// Row 1 is the miss at 10:00:05, shown with the red LED image.
		HashMap<String, String> radek = (HashMap<String, String>) tabulka.getAdapter().getItem(1);
		assertEquals("drawable/led_red", radek.get("col_hit_img"));
		assertEquals("10.2", ((HashMap<String, String>) tabulka.getAdapter().getItem(2)).get("col_body"));
		// se zobrazenim souradnic ma tabulka sloupce X a Y
		View prvni = tabulka.getAdapter().getView(0, null, tabulka);
		// X terce: 101 - (stred 159 - 160 / 0.5 / 2)
		assertEquals("102", ((TextView) prvni.findViewById(R.id.item7)).getText().toString());
		// With coordinates shown, the header row holds 8 columns.
		assertEquals(8, ((ViewGroup) viewer.findViewById(R.id.NumOfRow).getParent()).getChildCount());

		// klik na radek vybere zasah na terci
		tabulka.performItemClick(tabulka.getChildAt(0), 0, 0);
		// Clicking row 0 must make hit 0 the selected one on TargetView.
		assertEquals(0, terc.VYBRANY_ZASAH);

		// druhe kolo
		kolo.setSelection(1);
		Aplikace.Idle();
		assertEquals(2, tabulka.getAdapter().getCount());
		assertEquals(8.1, terc.ZASAHY.get(0).points, 0.001);

		// smazat vybrane kolo: zmizi jen jeho 2 radky
		viewer.findViewById(R.id.btnImgDelKolo).performClick();
		Ano();
		// Deletion reports by toast, polled like the other background waits.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++)
		{
			Thread.sleep(25);
			Aplikace.Idle();
		}
		assertEquals(viewer.getString(R.string.txtDeleteSelHitsOK), ShadowToast.getTextOfLatestToast());
		Cursor c = db.getHits();
		// Only the two round-2 rows of the first shooting are gone, 8 - 2 = 6, and the round
		// spinner keeps one entry.
		assertEquals(6, c.getCount());
		c.close();
		assertEquals(1, kolo.getCount());
	}

	@Test
	public void prazdnaDatabazeOtevreProhlizec()
	{
		ViewerActivity viewer = Otevrit();
		// With no data the date spinner is empty and both delete buttons are disabled, while the
		// table still holds one row.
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
		// HITMISS_TARGET with three ring radii makes a row click show the hit zone.
		intent.putExtra("HITMISS_TARGET", 1);
		intent.putExtra("HITMISS_KRUHY", new ArrayList<Double>(Arrays.asList(100.0, 60.0, 20.0)));
		ViewerActivity viewer = Otevrit(intent);
		ListView tabulka = (ListView) viewer.findViewById(R.id.listview);
		TargetView terc = (TargetView) viewer.findViewById(R.id.targetView1);
		tabulka.performItemClick(tabulka.getChildAt(0), 0, 0);
		assertTrue(terc.KRESLIT_HITMISS);
		// The view is drawn once before the clock moves; after 800 ms of main-looper time the flag
		// must be off and the view marked for redraw.
		terc.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertFalse(terc.KRESLIT_HITMISS);
		assertTrue(terc.isDirty());
	}

	static MotionEvent Dotek(int akce, float... xy)
	{
		// Coordinates come as x,y pairs, one pointer per pair with ids 0, 1, ...; an odd trailing
		// value is dropped by the integer division.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] prsty = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] mista = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			prsty[i] = new MotionEvent.PointerProperties();
			prsty[i].id = i;
			mista[i] = new MotionEvent.PointerCoords();
			mista[i].x = xy[2 * i];
			mista[i].y = xy[2 * i + 1];
			mista[i].pressure = 1;
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, akce, n, prsty, mista, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void klepnutiPoZvetseniVybereNakreslenyRadek()
	{
		NaplnitDatabazi(new SaveHits(App.getContext()));
		ViewerActivity viewer = Otevrit();
		ListView tabulka = (ListView) viewer.findViewById(R.id.listview);
		View zoom = ((ViewGroup) viewer.findViewById(R.id.tabulkaZoom)).getChildAt(0);
		float cx = zoom.getWidth() / 2f, cy = zoom.getHeight() / 2f;
		// Puts pointer index 1 into the action bits for the second finger's down and up.
		int druhy = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// dva prsty od sebe: rozpeti 200 -> 240 -> 480, zvetseni 2x
		zoom.dispatchTouchEvent(Dotek(MotionEvent.ACTION_DOWN, cx - 100, cy));
		zoom.dispatchTouchEvent(Dotek(MotionEvent.ACTION_POINTER_DOWN | druhy, cx - 100, cy, cx + 100, cy));
		zoom.dispatchTouchEvent(Dotek(MotionEvent.ACTION_MOVE, cx - 120, cy, cx + 120, cy));
		zoom.dispatchTouchEvent(Dotek(MotionEvent.ACTION_MOVE, cx - 240, cy, cx + 240, cy));
		zoom.dispatchTouchEvent(Dotek(MotionEvent.ACTION_POINTER_UP | druhy, cx - 240, cy, cx + 240, cy));
		zoom.dispatchTouchEvent(Dotek(MotionEvent.ACTION_UP, cx - 240, cy));

		// klepnuti na spodni ctvrtinu druheho radku tam, kde je po zvetseni nakreslena
		int[] z = new int[2], r = new int[2];
		zoom.getLocationInWindow(z);
		tabulka.getChildAt(1).getLocationInWindow(r);
		// Drawn y = cy + (layout y - cy) * 2: with cy 300 and the point three quarters down row 1
		// at 350 relative to the zoom view, the tap goes to 400, which ZoomView maps back to 350.
		float y = cy + (r[1] - z[1] + tabulka.getChildAt(1).getHeight() * 0.75f - cy) * 2;
		assertTrue(y < zoom.getHeight());
		zoom.dispatchTouchEvent(Dotek(MotionEvent.ACTION_DOWN, cx, y));
		zoom.dispatchTouchEvent(Dotek(MotionEvent.ACTION_UP, cx, y));
		// 500 ms lets the tap's delayed click handling run before the selection is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Index 1 shows the tap reached the second row where it is drawn, not where it lies
		// unscaled.
		assertEquals(1, ((TargetView) viewer.findViewById(R.id.targetView1)).VYBRANY_ZASAH);
	}
}
