/*
 * Checks the hit database against rows that ProhlizecTest.NaplnitDatabazi loads before every test,
 * with den taken as the first date getAllDate returns. The tests cover which entries getActCas
 * gives for a place, which rounds getKola lists between two ids, and that each delete call removes
 * only its own rows, counted through Pocet.
 */
package com.nordavex.atarget;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaveHitsTest
{
	private SaveHits db;
	private String den;

	@Before
	public void NaplnitDatabazi()
	{
		db = new SaveHits(App.getContext());
		ProhlizecTest.NaplnitDatabazi(db);
		den = db.getAllDate().get(0);
	}

	/**
	 * Counts every row getHits returns and closes the cursor, so one test can call it many times.
	 */
	private int Pocet()
	{
		Cursor c = db.getHits();
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void novaStrelbaZacinaKdyzKoloNeroste()
	{
		// For place "3" on den the loaded rows give two entries, with ids 1 and 6.
		List<SaveHits.SpinItem> casy = db.getActCas(den, "3");
		assertEquals(2, casy.size());
		assertEquals(1, casy.get(0).getId());
		assertEquals(6, casy.get(1).getId());
	}

	@Test
	public void kolaMeziDvemaIdStrelby()
	{
		assertEquals(Arrays.asList("2"), db.getKola(den, "3", "", 4, 6));
		// With -1 as the upper id the call lists rounds 1 and 2 from id 6 on, while ids 4 to 6
		// hold only round 2.
		assertEquals(Arrays.asList("1", "2"), db.getKola(den, "3", "", 6, -1));
	}

	@Test
	public void kazdeMazaniMazeJenSveRadky()
	{
		ProhlizecTest.Zasah(db, "12:00:00", 1, 1, 1, 9.0);
		stHitDB jinde = new stHitDB();
		jinde.acttime = "2026-03-14 13:00:00";
		jinde.shoot_place = "4";
		jinde.round = "1";
		jinde.linenum = "1";
		db.insertHit(jinde);
		jinde.acttime = "2026-03-15 09:00:00";
		db.insertHit(jinde);
		// The three rows added here bring the total to 11.
		assertEquals(11, Pocet());

		// kolo 1 druhe strelby (id 6 az 8), ne kolo 1 strelby od id 9
		assertEquals("OK", db.VymazatKolo(den, "3", "1", 6, 9));
		// Two rows go; round 2 between ids 6 and 9 stays.
		assertEquals(9, Pocet());
		assertEquals(Arrays.asList("2"), db.getKola(den, "3", "", 6, 9));

		assertEquals("OK", db.VymazatMisto(den, "4"));
		// One row goes and two dates are left.
		assertEquals(8, Pocet());
		assertEquals(2, db.getAllDate().size());

		// All rows of den go, which leaves one row.
		assertEquals("OK", db.VymazatDatum(den));
		assertEquals(1, Pocet());

		assertEquals("OK", db.VymazatVse());
		assertEquals(0, Pocet());
	}
}
