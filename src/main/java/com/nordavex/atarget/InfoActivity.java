/*
 * Shows a localized information screen with the app's version name read from the package manager.
 * The language comes from the same ini value as other screens, and the action-bar up arrow closes
 * the activity.
 */
package com.nordavex.atarget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

public class InfoActivity extends Activity
{
	private int LANG_ID = 2;
	private Context _context = null;
	private MainActivity _main = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		_context = this;
		// nastav jazyk rozhrani
		LANG_ID = MainActivity.GetInt(MainActivity.ReadFromIni("LangID", "2"), 2);
		MainActivity.NastavitJazyk(this, LANG_ID);
		_main = new MainActivity();
		NastavitTexty();
		// Enables the up arrow, whose tap reaches onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		try
		{
			// Looks up this app's own package. If it is not found, the stack trace is printed and
			// the version view keeps its layout text.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView txtVerze = (TextView) findViewById(R.id.txtVerze);
			txtVerze.setText(pInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	private void NastavitTexty()
	{
		setTitle(_main.GetResString1(LANG_ID, R.string.title_activity_info));
		TextView lblVerze = (TextView) findViewById(R.id.lblVerze);
		lblVerze.setText(_main.GetResString1(LANG_ID, R.string.verze));
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			// back button
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
