/*
 * Checks that texts come from lang.txt in the external files directory, a tab-separated line per
 * resource name with one text per language, picked by the lang_preferences setting. The test
 * writes the file, activates the app, switches language through the settings result, then compares
 * menu titles and viewer labels; names missing from the file and a deleted file fall back to the
 * app resources.
 */
package com.nordavex.atarget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JazykTest
{
	private ViewerActivity OtevritProhlizec(MainActivity main)
	{
		shadowOf(main).clickMenuItem(R.id.menu_viewer);
		return Robolectric.buildActivity(ViewerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private String Menu(MainActivity main, int id)
	{
		// A new PopupMenu supplies an empty Menu, so onCreateOptionsMenu can be called directly
		// and titles read again after the language changes.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.listview)).getMenu();
		main.onCreateOptionsMenu(menu);
		return menu.findItem(id).getTitle().toString();
	}

	@Test
	public void textyZLangTxtPodleZvolenehoJazyka() throws Exception
	{
		File lang = new File(App.getContext().getExternalFilesDir(null), "lang.txt");
		FileWriter w = new FileWriter(lang);
		// After the resource name, the second column is used once lang_preferences is 1 and the
		// third before any language is chosen, as the assertions below show.
		w.write("title_activity_viewer\tProhlížeč\tHits viewer\n");
		w.write("lblDatum\tDatum\tDay\n");
		w.write("menu_viewer\tProhlížení\tBrowse hits\n");
		w.close();
		MainActivity main = Aplikace.SpustitAktivovanou();
		assertEquals("Browse hits", Menu(main, R.id.menu_viewer));

		// jazyk zvoleny v nastaveni
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Intent nastaveni = shadowOf(main).getNextStartedActivityForResult().intent;
		// Written before receiveResult so the handling of the settings result sees the new value.
		MainActivity.WriteToIni("lang_preferences", "1");
		shadowOf(main).receiveResult(nastaveni, Activity.RESULT_OK, new Intent());
		assertEquals("Prohlížení", Menu(main, R.id.menu_viewer));
		// menu_about has no line in lang.txt, so it keeps the resource text.
		assertEquals(main.getString(R.string.menu_about), Menu(main, R.id.menu_about));

		ViewerActivity viewer = OtevritProhlizec(main);
		assertEquals("Prohlížeč", viewer.getTitle().toString());
		assertEquals("Datum", ((TextView) viewer.findViewById(R.id.lblDatum)).getText().toString());
		assertEquals(main.getString(R.string.lblMisto), ((TextView) viewer.findViewById(R.id.lblMisto)).getText().toString());

		// bez lang.txt texty z prostredku
		lang.delete();
		viewer = OtevritProhlizec(main);
		assertEquals(main.getString(R.string.title_activity_viewer), viewer.getTitle().toString());
	}
}
