/*
 * Tests the settings screens: SettingsActivity2 opened from the main menu and the sectioned
 * SettingsActivity. Klik and Zmenit act as the user, a list click and a value change passed
 * through the change listener as the preference dialog would, and BTTercVybrat feeds a Bluetooth
 * target back as the result of FindTargetActivity. Checks cover summaries, one connection type at
 * a time, options disabled for the hit/miss target, language saved as LangID, and the target and
 * sound lists read from .terc and .wav files in APP_DIR.
 */
package com.nordavex.atarget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NastaveniTest
{
	@Before
	public void VynulovatStatickeNastaveni()
	{
		// sdilene nastaveni z predchoziho testu patri jine aplikaci Robolectricu
		SettingsActivity.sharedpref = null;
		SettingsActivity2.sharedpref = null;
	}

	// klik uzivatele na polozku seznamu nastaveni
	static void Klik(PreferenceActivity a, Preference p)
	{
		ListView lv = a.getListView();
		ListAdapter ad = lv.getAdapter();
		// The row is matched by identity; a preference not in the adapter gets no click, and the
		// looper is drained afterwards so posted work runs.
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) == p)
				lv.performItemClick(null, i, i);
		Aplikace.Idle();
	}

	// zmena hodnoty, jak ji dela dialog polozky
	static void Zmenit(Preference p, String hodnota)
	{
		// A listener that returns false vetoes the change, as in the real dialog, and the stored
		// value stays as it was.
		if (p.getOnPreferenceChangeListener() == null || p.getOnPreferenceChangeListener().onPreferenceChange(p, hodnota))
		{
			// Only list and text preferences are handled; any other type fails with
			// ClassCastException here.
			if (p instanceof ListPreference)
				((ListPreference) p).setValue(hodnota);
			else
				((EditTextPreference) p).setText(hodnota);
		}
	}

	/**
	 * Intent that opened the last SettingsActivity2, kept so its result can be delivered back to
	 * MainActivity.
	 */
	private Intent otevreni;

	private SettingsActivity2 Otevrit(MainActivity main)
	{
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		otevreni = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SettingsActivity2.class, otevreni).setup().get();
	}

	private void BTTercVybrat(Activity nastaveni, Preference bt)
	{
		// The click listener is called directly and must start FindTargetActivity for a result.
		bt.getOnPreferenceClickListener().onPreferenceClick(bt);
		IntentForResult hledani = shadowOf(nastaveni).getNextStartedActivityForResult();
		assertEquals(FindTargetActivity.class.getName(), hledani.intent.getComponent().getClassName());
		// The extra is name;address; the whole string must land in prefBTDevName and only the name
		// in the summary.
		Intent terc = new Intent().putExtra(FindTargetActivity.EXTRA_DEVICE_ADDRESS, "TARGET 7;00:11:22:33:44:55");
		shadowOf(nastaveni).receiveResult(hledani.intent, FindTargetActivity.RESULT_BT_DEVICE, terc);
		assertEquals("TARGET 7;00:11:22:33:44:55", MainActivity.ReadFromIni("prefBTDevName", ""));
		assertEquals("TARGET 7", bt.getSummary().toString());
	}

	@Test
	public void nastaveniZHlavniObrazovky() throws Exception
	{
		MainActivity main = Aplikace.SpustitAktivovanou();
		// The files are written after activation but before the settings open, so the lists built
		// on opening can see them.
		FileWriter w = new FileWriter(new File(MainActivity.APP_DIR, "pistol.terc"));
		w.write("<?xml version=\"1.0\"?><TERC name=\"Pistole\" imgfile=\"pistol.png\" size=\"170\"/>");
		w.close();
		new File(MainActivity.APP_DIR, "knock.wav").createNewFile();

		SettingsActivity2 s = Otevrit(main);
		// Each key is the assertion message, so a failure names the missing preference.
		for (String klic : new String[] {"lang_preferences", "target_file_preferences", "prefSerComm", "sound_file_preferences", "mode_preferences", "save_ukladat"})
			assertTrue(klic, s.findPreference(klic) != null);

		// zmena hodnoty zmeni popis
		EditTextPreference misto = (EditTextPreference) s.findPreference("target_shoot_place");
		Zmenit(misto, "12");
		assertEquals("12", misto.getSummary().toString());

		// jen jeden zpusob spojeni
		CheckBoxPreference ser = (CheckBoxPreference) s.findPreference("prefSerComm");
		CheckBoxPreference tcp = (CheckBoxPreference) s.findPreference("prefTCPComm");
		CheckBoxPreference bt = (CheckBoxPreference) s.findPreference("prefBTComm");
		// Checking TCP after serial unchecks serial, and checking Bluetooth unchecks TCP: only the
		// newest choice stays checked.
		Klik(s, ser);
		Klik(s, tcp);
		assertTrue(tcp.isChecked());
		assertFalse(ser.isChecked());
		Klik(s, bt);
		assertFalse(tcp.isChecked());

		// terc zasah/nezasah: rozmery terce se nezadavaji
		Klik(s, s.findPreference("target_HitMiss"));
		assertFalse(s.findPreference("target_max_size_preference").isEnabled());
		assertFalse(s.findPreference("target_ZasahNezasahTerc").isEnabled());

		BTTercVybrat(s, s.findPreference("prefBTDevName"));

		// jazyk a OK
		ListPreference jazyk = (ListPreference) s.findPreference("lang_preferences");
		// Value 1 shows Čeština; the OK listener sets RESULT_OK, and passing that to MainActivity
		// stores LangID 1.
		Zmenit(jazyk, "1");
		assertEquals("Čeština", jazyk.getSummary().toString());
		s.startListener.onClick(null);
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		shadowOf(main).receiveResult(otevreni, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals("1", MainActivity.ReadFromIni("LangID", ""));

		// znovu otevrene nastaveni zna terce a zvuky ze slozky programu
		s = Otevrit(main);
		ListPreference terc = (ListPreference) s.findPreference("target_file_preferences");
		// Entries are the name attributes, entry values the file names.
		assertArrayEquals(new CharSequence[] {"Pistole"}, terc.getEntries());
		assertArrayEquals(new CharSequence[] {"pistol.terc"}, terc.getEntryValues());
		Zmenit(terc, "pistol.terc");
		assertEquals("Pistole", terc.getSummary().toString());
		assertArrayEquals(new CharSequence[] {"knock.wav"}, ((ListPreference) s.findPreference("sound_file_preferences")).getEntries());
	}

	// nazev terce -> jeho soubor, jak je nabizi seznam tercu
	private static Map<String, String> Terce(ListPreference seznam)
	{
		// Equal lengths keep names and files paired by index; a repeated name would keep only its
		// last file in the map.
		assertEquals(seznam.getEntries().length, seznam.getEntryValues().length);
		Map<String, String> terce = new HashMap<String, String>();
		for (int i = 0; i < seznam.getEntries().length; i++)
			terce.put(seznam.getEntries()[i].toString(), seznam.getEntryValues()[i].toString());
		return terce;
	}

	@Test
	public void terceBezAtributuNeboPoskozene() throws Exception
	{
		MainActivity main = Aplikace.SpustitAktivovanou();
		// A missing imgfile or size still lists the target, a missing name drops it, and the
		// truncated file is dropped too and is the only one to raise an error dialog.
		String[][] soubory = {
			{"pistol.terc", "<TERC name=\"Pistole\" imgfile=\"pistol.png\" size=\"170\"/>"},
			{"puska.terc", "<TERC name=\"Puska\" size=\"150\"/>"},
			{"luk.terc", "<TERC name=\"Luk\" imgfile=\"luk.png\"/>"},
			{"bezjmena.terc", "<TERC imgfile=\"b.png\" size=\"170\"/>"},
			{"poskozeny.terc", "<TERC"},
		};
		for (String[] f : soubory)
		{
			FileWriter w = new FileWriter(new File(MainActivity.APP_DIR, f[0]));
			w.write(f[1]);
			w.close();
		}
		Map<String, String> terce = new HashMap<String, String>();
		terce.put("Pistole", "pistol.terc");
		terce.put("Puska", "puska.terc");
		terce.put("Luk", "luk.terc");

		// prvni otevreni nastaveni v behu aplikace; chybu ohlasi jen poskozeny soubor
		ReflectionHelpers.setStaticField(SettingsActivity2.class, "context", null);
		// Counting dialogs beforehand lets the check demand exactly one new dialog.
		int dialogy = ShadowDialog.getShownDialogs().size();
		SettingsActivity2 s = Otevrit(main);
		assertEquals(terce, Terce((ListPreference) s.findPreference("target_file_preferences")));
		assertEquals(dialogy + 1, ShadowDialog.getShownDialogs().size());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(s.getString(R.string.LoadTargetAttErr)));

		// EXTRA_SHOW_FRAGMENT opens the target section directly; its list, held in the static
		// m_target_preferences, must give the same map.
		Intent sekce = new Intent(App.getContext(), SettingsActivity.class)
			.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.PrefsTargetFragment.class.getName());
		Robolectric.buildActivity(SettingsActivity.class, sekce).setup();
		Aplikace.Idle();
		assertEquals(terce, Terce(SettingsActivity.m_target_preferences));
	}

	@Test
	public void settingsActivityOteviraSekce()
	{
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The header list holds six sections.
		assertEquals(6, s.getListAdapter().getCount());
		Intent komunikace = new Intent(App.getContext(), SettingsActivity.class)
			.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.PrefsCommFragment.class.getName());
		s = Robolectric.buildActivity(SettingsActivity.class, komunikace).setup().get();
		Aplikace.Idle();
		// The same selection flow must work through the static m_BTname of the communication
		// section.
		BTTercVybrat(s, SettingsActivity.m_BTname);
	}
}
