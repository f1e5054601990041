/*
 * Tests how TargetView scores and draws, each time on a fresh target from Terc, so changes to
 * KRUHY, HIT or PRESNOST do not carry over. It checks points by distance from the centre, how each
 * BOD_ZASAHU mode treats a shot on a ring's edge, and the hit zone set by HIT and NastavZasahJe.
 * It also checks moving a point until it reaches a set score, and where a hit is drawn for each
 * Prehodit_Soradnice_Terce value.
 */
package com.nordavex.atarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TercTest
{
	// terc se tremi kruhy (prumery 100, 60 a 20 mm za 1, 5 a 10 bodu), zasahova zona je prostredni kruh
	private TargetView Terc()
	{
		// With PRESNOST 1 one pixel counts as one unit, so a shot at x 120 is 20 from the centre,
		// and Prumer_naboje 4 gives the shot a radius of 2.
		TargetView t = new TargetView(App.getContext());
		t.STRED_TERC_X = 100;
		t.STRED_TERC_Y = 100;
		t.ROZMER_TERCE = 200;
		t.PRESNOST = 1;
		t.Prumer_naboje = 4;
		t.KRUHY = new ArrayList<Double>(Arrays.asList(100.0, 60.0, 20.0));
		t.BODY = new ArrayList<Double>(Arrays.asList(1.0, 5.0, 10.0));
		t.HIT = new ArrayList<Integer>(Arrays.asList(0, 1, 0));
		return t;
	}

	@Test
	public void bodyPodleKruhu()
	{
		TargetView t = Terc();
		// stred: "desetky" 5 + 32 * 5 / 32
		assertEquals(10.0, t.SpocitejBod(100, 100), 1e-9);
		// mezi kruhy 60 a 20: vzdalenost 20 - 2 (polomer strely) = 18, 5 + (30 - 18) * 5 / 20
		assertEquals(8.0, t.SpocitejBod(120, 100), 1e-9);
		// mimo vsechny kruhy
		assertEquals(0.0, t.SpocitejBod(100, 170), 1e-9);
		// maly terc: kruhy jsou od sebe mene nez 1 px, stred je porad za 10
		t.PRESNOST = 50;
		assertEquals(10.0, t.SpocitejBod(100, 100), 1e-9);
	}

	@Test
	public void okrajKruhuPodleBoduZasahu()
	{
		TargetView t = Terc();
		// {rezim, vzdalenost od stredu, body}: vnejsi kruh ma polomer 50, strela 2
		Object[][] pripady = {
			{"border_min", 52, 0.0}, {"BORDER_MIN=", 52, 1.0},
			{"BORDER_MAX", 48, 0.0}, {"BORDER_MAX=", 48, 1.0},
			{"CENTER", 50, 0.0}, {"CENTER=", 50, 1.0},
		};
		for (Object[] p : pripady)
		{
			t.BOD_ZASAHU = (String) p[0];
			// At 52 the shot's edge just touches the radius of 50 from outside (52 - 2), and at 48
			// from inside (48 + 2). At 50 its centre sits on the ring. In this table only the
			// modes ending in = give the outer ring's 1 point.
			assertEquals((String) p[0], (Double) p[2], t.SpocitejBod(100 + (Integer) p[1], 100), 1e-9);
		}
	}

	@Test
	public void zasahovaZona()
	{
		TargetView t = Terc();
		// A shot 20 from the centre lies inside the zone ring's radius of 30; one 40 away does
		// not.
		assertEquals(1, t.JeHit(100, 120));
		assertEquals(0, t.JeHit(100, 140));
		assertEquals(5.0, t.BodyZasah(), 1e-9);

		// zona za 7.5 bodu: prumer 100 - 6 * 16 - 5 * 1.6
		t.NastavZasahJe(7.5);
		// NastavZasahJe writes the new zone diameter into KRUHY, here -4, so the shot at 20 is no
		// longer a hit.
		assertEquals(7.5, t.BodyZasah(), 1e-9);
		assertEquals(-4.0, t.KRUHY.get(1), 1e-9);
		assertEquals(0, t.JeHit(100, 120));

		t.HIT.set(1, 0);
		// With no ring marked in HIT, BodyZasah gives -1.
		assertEquals(-1.0, t.BodyZasah(), 1e-9);
	}

	@Test
	public void posunSouradnicDoBodu()
	{
		TargetView t = Terc();
		DoubleHolder body = new DoubleHolder();
		body.dval = 8.0;
		int[][] kvadranty = {{118, 82}, {118, 118}, {82, 118}, {82, 82}};
		for (int[] k : kvadranty)
		{
			// smerem ke stredu, dokud body nedosahnou 8
			IntHolder x = new IntHolder();
			IntHolder y = new IntHolder();
			x.ival = k[0];
			y.ival = k[1];
			// Each start lies 18 px out on both axes in one quadrant. Mode 1 moves the point
			// inward, and the score it returns matches SpocitejBod at the new point.
			double ret = t.PosunoutSouradnice(x, y, body, 1);
			assertTrue(ret >= 8.0 && ret < 8.4);
			assertEquals(ret, t.SpocitejBod(x.ival, y.ival), 1e-9);
			assertTrue(Math.abs(x.ival - 100) < 18);

			// a ven, dokud body neklesnou na 8
			x.ival = 100 + (k[0] - 100) / 3;
			y.ival = 100 + (k[1] - 100) / 3;
			ret = t.PosunoutSouradnice(x, y, body, 0);
			assertTrue(ret <= 8.0 && ret > 7.6);
		}
		assertEquals(130.0, t.PrepocetSouradnicX(130), 1e-9);
		// Moving the centre 20 px down maps y 130 to 110, that 20 less.
		t.STRED_TERC_Y = 120;
		assertEquals(110.0, t.PrepocetSouradnicY(130), 1e-9);
	}

	@Test
	public void zonaSeSchovaIBezZasahu()
	{
		// prvni kresleni, nez prijde zasah: zona zasahu se po chvili schova
		TargetView t = Terc();
		// The view is put on a bare activity before drawing. Idling the main looper for one second
		// must then clear KRESLIT_HITMISS.
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(t);
		t.layout(0, 0, 200, 200);
		t.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(t.KRESLIT_HITMISS);
	}

	@Test
	public void kresleniZasahuPodlePrehozeniSouradnic()
	{
		// zasah (50, 30) se po otoceni kresli na ...
		int[][] kam = {{50, 30}, {150, 170}, {150, 30}, {50, 170}};
		// The spots in kam are the hit at (50, 30) unchanged, mirrored on both axes, on x only,
		// and on y only. For each swap mode only its own spot may be red.
		for (int prehodit = 0; prehodit < 4; prehodit++)
		{
			TargetView t = Terc();
			t.DELKA1 = 200;
			t.TercZasahNezasah = 0;
			t.Prehodit_Soradnice_Terce = prehodit;
			t.addHit(50, 30, 5.0, 0L, 1, 0L, 1, 0);
			t.layout(0, 0, 200, 200);
			Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			t.draw(new Canvas(b));
			assertEquals("prehodit " + prehodit, Color.RED, b.getPixel(kam[prehodit][0], kam[prehodit][1]));
			for (int jinam = 0; jinam < 4; jinam++)
				if (jinam != prehodit)
					assertTrue(b.getPixel(kam[jinam][0], kam[jinam][1]) != Color.RED);
		}
	}
}
