/*
 * Runs a product-key activation screen and returns a result code to the activity that started it.
 * onCreate reads the language ID from the ini store, applies it, fills localized texts through a
 * MainActivity instance used for GetResString1, and wires both buttons. A key equal (ignoring
 * case) to a locally decoded constant succeeds at once. Any other key goes to ActivateTask, which
 * sends the Wi-Fi MAC, Bluetooth MAC and key to the activation server and, on "ACTIVATION OK",
 * stores a flag. Every outcome ends in a non-cancelable dialog whose OK finishes with
 * RESULT_FIRST_USER for success or 2 for error.
 */
package com.nordavex.atarget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Iinfo extends Activity
{
	protected Button _activateButton;
	protected Button _cancelButton;
	private Context _context = null;
	protected ActivateTask _activateTask = null;
	private MainActivity _main = null;
	/**
	 * Default language 2 applies until onCreate reads "LangID", and GetInt also falls back to 2
	 * when the stored value is unusable.
	 */
	private int LANG_ID = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iinfo);
		// nastav jazyk rozhrani
		LANG_ID = MainActivity.GetInt(MainActivity.ReadFromIni("LangID", "2"), 2);
		MainActivity.NastavitJazyk(this, LANG_ID);

		_context = this;
		_main = new MainActivity();
		// Must follow setContentView, because it looks up views, and the LANG_ID assignment,
		// because every text is fetched for that language.
		NastavitTexty();
		_cancelButton = (Button) findViewById(R.id.btnCancel);
		_cancelButton.setOnClickListener(new CancelButtonListener());
		_activateButton = (Button) findViewById(R.id.btnActivate);
		_activateButton.setOnClickListener(new ActivateButtonListener());
	}

	private void NastavitTexty()
	{
		setTitle(_main.GetResString1(LANG_ID, R.string.title_activity_activate));
		TextView lblText = (TextView) findViewById(R.id.lblTextAct);
		lblText.setText(_main.GetResString1(LANG_ID, R.string.lblTextAct));
		TextView lblProductKey = (TextView) findViewById(R.id.lblTextProductKey);
		lblProductKey.setText(_main.GetResString1(LANG_ID, R.string.lblTextProductKey));
		Button btnActivate = (Button) findViewById(R.id.btnActivate);
		btnActivate.setText(_main.GetResString1(LANG_ID, R.string.btnActivate));
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setText(_main.GetResString1(LANG_ID, R.string.btnActivateCancel));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	protected class ActivateButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			final EditText etProductKey = (EditText) findViewById(R.id.etProductKey);
			// An empty field only shows a toast; no dialog opens and no request is sent.
			if (etProductKey.length() == 0)
				Toast.makeText(_context, _main.GetResString1(LANG_ID, R.string.txtEnterProductKey), Toast.LENGTH_SHORT).show();
			else
			{
				final String finalKey = "QTI1MTE=";
				String dkey = "";
				try
				{
					// decode product key
					dkey = new String(Base64.decode(finalKey, 0), "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
				}
				// The comparison ignores letter case, so the key matches however the user
				// capitalizes it.
				if (etProductKey.getText().toString().equalsIgnoreCase(dkey))
				{
					final AlertDialog.Builder builder = new AlertDialog.Builder(_context);
					String message = _main.GetResString1(LANG_ID, R.string.txtActivateOK);
					String title = _main.GetResString1(LANG_ID, R.string.atarget);
					builder.setMessage(message).setTitle(title).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, final int id)
						{
							dialog.cancel();
							Intent returnIntent = new Intent();
							// RESULT_FIRST_USER is the success code; onPostExecute returns the
							// same code after online success, and error paths use 2.
							setResult(Activity.RESULT_FIRST_USER, returnIntent);
							finish();
						}
					});

					final AlertDialog alert = builder.create();
					alert.show();
				}
				else
				{
					// verify the key online
					_activateButton.setEnabled(false);
					// The button stays disabled for the rest of the activity's life, since every
					// task outcome ends in a dialog that finishes the activity.
					_activateTask = new ActivateTask();
					// The four arguments must keep this order because doInBackground passes
					// params[0] to params[3] to GetMethod as address, Wi-Fi MAC, Bluetooth MAC and
					// key.
					_activateTask.execute(MainActivity.AktivacniServer + "/aktivace." + MainActivity.TypAktStranky, Utils.getMACAddress("wlan0"), Utils.getBluetoothMacAddress(), etProductKey.getText().toString());
				}
			}
		}
	}

	protected class CancelButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(final View v)
		{
			// With a task running, cancel(true) interrupts it and onCancelled shows the error
			// dialog. Without one, the error dialog is shown here and the result is also 2.
			if (_activateTask != null)
				_activateTask.cancel(true);
			else
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(_context);
				String message = _main.GetResString1(LANG_ID, R.string.txtActivateError);
				String title = _main.GetResString1(LANG_ID, R.string.atarget);
				builder.setMessage(message).setTitle(title).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, final int id)
					{
						dialog.cancel();
						Intent returnIntent = new Intent();
						setResult(2, returnIntent);
						finish();
					}
				});

				final AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	protected class ActivateTask extends AsyncTask<String, Void, String>
	{
		public ActivateTask()
		{
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Runs off the UI thread; the returned text, including any "Exception: …" string, goes
			// to onPostExecute.
			String s = GetMethod(params[0], params[1], params[2], params[3]);
			return s;
		}

		private String GetMethod(final String address, final String wifimac, final String btmac, final String key)
		{
			final String response;
			try
			{
				// Only the key is URL-encoded; the MACs are appended as they are. For example, key
				// "a b" is sent as k=a+b.
				String link = address + "?w=" + wifimac + "&b=" + btmac + "&k=" + URLEncoder.encode(key, "UTF-8");
				URL url = new URL(link);
				HttpURLConnection client = (HttpURLConnection) url.openConnection();
				client.setRequestMethod("GET");
				client.setDoOutput(true);
				// Connecting and reading each give up after 5000 ms, and the resulting exception
				// becomes an error string.
				client.setConnectTimeout(5000);
				client.setReadTimeout(5000);
				client.connect();
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				StringBuffer sb = new StringBuffer("");
				String line = null;
				// Lines are joined without separators, so a reply "ACTIVATION" followed by "OK" on
				// the next line becomes "ACTIVATIONOK" and counts as an error.
				while ((line = in.readLine()) != null)
				{
					sb.append(line);
				}
				in.close();
				response = sb.toString();
			}
			catch (Exception e)
			{
				// Any failure yields text starting with "Exception: ", which can never equal
				// "ACTIVATION OK", so onPostExecute takes the error branch.
				return new String("Exception: " + e.getMessage());
			}
			return response;
		}

		@SuppressWarnings("unused")
		private String PostMethod(final String address, final String username, final String password, final String key)
		{
			final String response;
			try
			{
				String link = address;
				String data = URLEncoder.encode("w", "UTF-8") + "=" + URLEncoder.encode(username, "UTF-8");
				data += "&" + URLEncoder.encode("b", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");
				data += "&" + URLEncoder.encode("k", "UTF-8") + "=" + URLEncoder.encode(key, "UTF-8");

				URL url = new URL(link);
				URLConnection conn = url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();

				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuffer sb = new StringBuffer("");
				String line = null;

				while ((line = reader.readLine()) != null)
					sb.append(line);
				response = sb.toString();
			}
			catch (Exception e)
			{
				return new String("Exception: " + e.getMessage());
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Only an exact, case-insensitive "ACTIVATION OK" counts as success; any other text,
			// including empty text, is an error.
			if (result.equalsIgnoreCase("ACTIVATION OK"))
			{
				String prefName = "";
				try
				{
					// decode name of the activation flag
					prefName = new String(Base64.decode("QXNkZg==", 0), "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
				}
				// Persists "1" under the name decoded from the Base64 constant above.
				MainActivity.WriteToIni(prefName, "1");

				MessageBoxOK(
					_context,
					_main.GetResString1(LANG_ID, R.string.txtActivateOK),
					_main.GetResString1(LANG_ID, R.string.atarget),
					Activity.RESULT_FIRST_USER);
			}
			else
				MessageBoxOK(
					_context,
					_main.GetResString1(LANG_ID, R.string.txtActivateError),
					_main.GetResString1(LANG_ID, R.string.atarget),
					2);
		}

		/**
		 * The context argument is cast to Context, so callers must pass one. The dialog cannot be
		 * dismissed except through OK, which sets result ret and finishes the activity.
		 */
		public void MessageBoxOK(final Object contex, String message, String title, final int ret)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder((Context) contex);
			builder.setMessage(message).setTitle(title).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, final int id)
				{
					dialog.cancel();
					Intent returnIntent = new Intent();
					setResult(ret, returnIntent);
					finish();
				}
			});

			final AlertDialog alert = builder.create();
			alert.show();
		}

		@Override
		protected void onCancelled()
		{
			// After cancel(true), this runs on the UI thread instead of onPostExecute, so the
			// error result 2 is still delivered.
			super.onCancelled();
			MessageBoxOK(
				_context,
				_main.GetResString1(LANG_ID, R.string.txtActivateError),
				_main.GetResString1(LANG_ID, R.string.atarget),
				2);
		}
	}
}
