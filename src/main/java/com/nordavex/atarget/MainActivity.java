/*
 * Runs the main screen. onCreate reads settings from the default shared preferences, builds the
 * language table and title, looks up the saved serial port, and binds the hit list with one blank
 * row. It then opens the activation screen for a result unless a stored flag equals "1". The menu
 * opens the viewer, settings and info screens or refreshes the device list. Returning from
 * settings reloads the language, title, menu and coordinate flag. The static fields and helpers
 * (preferences, parsing, dialogs, row highlighting, clearing hits, time text) are shared with
 * other classes.
 */
package com.nordavex.atarget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity
{
	// slozka programu: terce (*.terc), zvuky (*.wav) a lang.txt
	public static String APP_DIR = "";
	// aktivacni server se bere z nastaveni
	public static String AktivacniServer = "";
	public static final String TypAktStranky = "php";
	public static UsbDevice sUsbDevice = null;
	public static String strCommPort = "";
	public static int portNum = 0;
	public static boolean POVOLIT_COM = true;
	public static int Zobrazit_Soradnice_zasahu = 0;
	private static CLang jazyk = null;

	private static final int REQ_AKTIVACE = 1;
	private static final int REQ_NASTAVENI = 2;
	private int LANG_ID = 2;
	private TargetView mTerc;
	private HitsAdapter adapterHits;
	private ArrayList<HashMap<String, String>> fillMapsHits = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// APP_DIR has to be set before NastavitJazyk runs, because the language table is built
		// from this folder.
		APP_DIR = getExternalFilesDir(null).getAbsolutePath();
		AktivacniServer = ReadFromIni("AktivacniServer", "http://localhost:8080");
		// A value that will not parse falls back to 2, so for example "abc" gives language 2.
		LANG_ID = GetInt(ReadFromIni("LangID", "2"), 2);
		NastavitJazyk(this, LANG_ID);
		setTitle(GetResString1(LANG_ID, R.string.app_name));
		NactiZobrazitSouradnice();

		// najdu znovu naposledy vybrany seriovy port
		strCommPort = ReadFromIni("CommPort", "");
		// The driver lookup is skipped when no port name was saved.
		if (strCommPort.length() > 0)
			FindSerialActivity.NajdiDriver(this, strCommPort, portNum);

		mTerc = (TargetView) findViewById(R.id.targetView1);
		adapterHits = new HitsAdapter(this, fillMapsHits, Zobrazit_Soradnice_zasahu);
		((ListView) findViewById(R.id.listview)).setAdapter(adapterHits);
		// The placeholder row keeps the list from being empty before any hit arrives.
		PridejPrazdnyRadek(mTerc, fillMapsHits, adapterHits);

		// bez aktivace nejdriv zadat produktovy klic
		String prefName = "";
		// The key of the activation flag is stored encoded and decoded here; if decoding throws,
		// prefName keeps its initial value.
		try
		{
			prefName = new String(Base64.decode("QXNkZg==", 0), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
		}
		// Any value other than "1", including the "0" default for a missing key, opens the
		// activation screen.
		if (!ReadFromIni(prefName, "0").equals("1"))
			startActivityForResult(new Intent(this, Iinfo.class), REQ_AKTIVACE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		// jazyk is already built in onCreate, so the inflated menu titles can be replaced by
		// translated ones.
		jazyk.LoadMenuResString(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.actionRefreshBar:
				FindSerialActivity.refreshDeviceListEx(this);
				return true;
			case R.id.menu_viewer:
				startActivity(new Intent(this, ViewerActivity.class));
				return true;
			case R.id.menu_settings:
				startActivityForResult(new Intent(this, SettingsActivity2.class), REQ_NASTAVENI);
				return true;
			case R.id.menu_about:
				startActivity(new Intent(this, InfoActivity.class));
				return true;
			case R.id.menu_exit:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any activation result other than RESULT_FIRST_USER (for example RESULT_CANCELED from
		// Back) closes this activity, so activation must report success with RESULT_FIRST_USER.
		if (requestCode == REQ_AKTIVACE && resultCode != RESULT_FIRST_USER)
			finish();
		if (requestCode == REQ_NASTAVENI && resultCode == RESULT_OK)
		{
			// Copies the settings screen's "lang_preferences" into "LangID", defaulting to the
			// current id, then re-reads it through GetInt so an invalid value becomes 2.
			WriteToIni("LangID", ReadFromIni("lang_preferences", String.valueOf(LANG_ID)));
			LANG_ID = GetInt(ReadFromIni("LangID", "2"), 2);
			NastavitJazyk(this, LANG_ID);
			setTitle(GetResString1(LANG_ID, R.string.app_name));
			// This makes onCreateOptionsMenu run again, so the menu picks up the new language.
			invalidateOptionsMenu();
			NactiZobrazitSouradnice();
		}
	}

	private static void NactiZobrazitSouradnice()
	{
		boolean zobrazit = PreferenceManager.getDefaultSharedPreferences(App.getContext()).getBoolean("target_ZobrSourZasahu", false);
		// Stored as 1 or 0 rather than as a boolean.
		Zobrazit_Soradnice_zasahu = zobrazit ? 1 : 0;
	}

	/**
	 * Trims before parsing, so " 12 " gives 12; any exception, including a null text, returns def.
	 */
	public static int GetInt(String text, int def)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (Exception e)
		{
			return def;
		}
	}

	public static String ReadFromIni(String key, String def)
	{
		// Every setting here is read as a String; SharedPreferences throws ClassCastException if
		// the key holds another type.
		return PreferenceManager.getDefaultSharedPreferences(App.getContext()).getString(key, def);
	}

	public static void WriteToIni(String key, String value)
	{
		// commit writes synchronously, and its boolean result is ignored.
		PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putString(key, value).commit();
	}

	public static void NastavitJazyk(Context context, int langId)
	{
		// Replaces the shared table, so GetResString1 and the menu use the most recent language.
		jazyk = new CLang(APP_DIR, context, langId);
	}

	public String GetResString1(int langId, int resId)
	{
		Context c = App.getContext();
		// The built-in resource text is the fallback, and jazyk may override it by the resource's
		// entry name.
		String text = c.getResources().getString(resId);
		if (jazyk != null)
			text = jazyk.LoadString(c.getResources().getResourceEntryName(resId), text);
		return text;
	}

	public static void MessageBoxOK(Context context, String message, String title)
	{
		new AlertDialog.Builder(context).setMessage(message).setTitle(title).setPositiveButton("OK", null).show();
	}

	// prazdny radek tabulky, dokud nejsou zasahy
	public static void PridejPrazdnyRadek(TargetView terc, ArrayList<HashMap<String, String>> radky, HitsAdapter adapter)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("col_hit_img", "");
		radky.add(map);
		adapter.notifyDataSetChanged();
	}

	// zvyrazni vybrany zasah mezi viditelnymi radky (radek i je pozice first+i)
	public static void ZvyraznitVybranyRadek(AbsListView lv, int first, int count, int selected)
	{
		// Child i of the list view is adapter position first+i; with first=10 and selected=12,
		// child 2 turns light gray and the others transparent. Null children are skipped.
		for (int i = 0; i <= count; i++)
		{
			View radek = lv.getChildAt(i);
			if (radek != null)
				radek.setBackgroundColor(first + i == selected ? Color.LTGRAY : Color.TRANSPARENT);
		}
	}

	public static int convertPxtoDip(int px)
	{
		// Adding 0.5 before the cast rounds to nearest: 3 at density 1.5 gives 4.5+0.5=5.
		return (int) (px * App.getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void VynulujZasahy(TargetView terc)
	{
		if (terc.ZASAHY != null)
			terc.ZASAHY.clear();
		// -1 marks that no hit is selected; postInvalidate requests a redraw and may be called off
		// the UI thread.
		terc.VYBRANY_ZASAH = -1;
		terc.postInvalidate();
	}

	// cas v setinach sekundy jako text v sekundach
	public static String Double2Time(double time)
	{
		// For example, 1234 becomes "12.34"; DecimalFormat uses the default locale, so the
		// separator may be a comma.
		return new DecimalFormat("0.00").format(time / 100);
	}
}
