/*
 * Robolectric tests of finding a target: USB serial ports listed by FindSerialActivity, a port
 * saved in the ini and found again when MainActivity starts, and Bluetooth targets discovered by
 * FindTargetActivity. USB devices are built with Shadow.newInstanceOf plus reflection and
 * registered with the shadow UsbManager; Bluetooth devices arrive as ACTION_FOUND broadcasts. The
 * port search runs in the background, so Cekat polls the title text while draining the main
 * looper.
 */
package com.nordavex.atarget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HledaniTerceTest
{
	/**
	 * Path used both as the USB device name and as the CommPort value that the tests store and
	 * read back.
	 */
	private static final String FTDI = "/dev/bus/usb/001/002";

	// USB zarizeni, ktere ukaze telefonni USB host (Robolectric)
	private static UsbDevice Zarizeni(String jmeno, int vendor, int product)
	{
		// UsbDevice is created without a constructor, so name, vendor and product are set by
		// reflection; they feed the list rows checked below.
		UsbDevice d = Shadow.newInstanceOf(UsbDevice.class);
		ReflectionHelpers.setField(d, "mName", jmeno);
		ReflectionHelpers.setField(d, "mVendorId", vendor);
		ReflectionHelpers.setField(d, "mProductId", product);
		// A single interface; chybaPriHledaniPortuSeUkaze later replaces this array with null to
		// make the search fail.
		ReflectionHelpers.setField(d, "mInterfaces", new UsbInterface[] {new UsbInterface(0, 0, null, 255, 255, 255)});
		UsbManager usb = (UsbManager) App.getContext().getSystemService(Context.USB_SERVICE);
		// The second argument grants permission for the device, so using it needs no permission
		// dialog.
		shadowOf(usb).addOrUpdateUsbDevice(d, true);
		return d;
	}

	// ceka, az hledani portu na pozadi skonci
	private static void Cekat(FindSerialActivity hledani)
	{
		TextView titulek = (TextView) hledani.findViewById(R.id.progressBarTitle);
		// Stops once the title starts with Found, or after 200 rounds of 25 ms; an interrupt is
		// ignored because the loop bounds the wait anyway.
		for (int i = 0; i < 200 && !titulek.getText().toString().startsWith("Found"); i++)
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
	}

	@Test
	public void seriovyPortZHlavniNabidky()
	{
		UsbDevice ftdi = Zarizeni(FTDI, 0x0403, 0x6001);
		Zarizeni("/dev/bus/usb/001/003", 0x1234, 0x5678);
		MainActivity main = Aplikace.SpustitAktivovanou();
		shadowOf(main).clickMenuItem(R.id.actionRefreshBar);
		FindSerialActivity hledani = Robolectric.buildActivity(FindSerialActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView seznam = (ListView) hledani.findViewById(R.id.deviceList);
		Cekat(hledani);
		// Both registered devices are listed, the one without a driver too.
		assertEquals(2, seznam.getAdapter().getCount());
		assertEquals("Found 2 devices", ((TextView) hledani.findViewById(R.id.progressBarTitle)).getText().toString());
		// The adapter order is not assumed; the row of the first device is found by its path.
		int radekFtdi = -1;
		for (int i = 0; i < 2; i++)
		{
			TwoLineListItem radek = (TwoLineListItem) seznam.getAdapter().getView(i, null, seznam);
			if (radek.getText1().getText().toString().equals(FTDI))
			{
				radekFtdi = i;
				assertEquals("FtdiSerialDriver (Vendor 0403 Product 6001)", radek.getText2().getText().toString());
			}
			else
				assertEquals("No driver (Vendor 1234 Product 5678)", radek.getText2().getText().toString());
		}

		// Choosing that row must store the device in the static sUsbDevice, save its path as
		// CommPort and start MainActivity.
		seznam.performItemClick(null, radekFtdi, radekFtdi);
		assertEquals(ftdi, MainActivity.sUsbDevice);
		assertEquals(FTDI, MainActivity.ReadFromIni("CommPort", ""));
		assertEquals(MainActivity.class.getName(), shadowOf(hledani).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chybaPriHledaniPortuSeUkaze()
	{
		// FTDI zarizeni, jehoz rozhrani nejdou precist: hledani portu skonci vyjimkou
		ReflectionHelpers.setField(Zarizeni(FTDI, 0x0403, 0x6001), "mInterfaces", null);
		FindSerialActivity hledani = Robolectric.buildActivity(FindSerialActivity.class).setup().get();
		Cekat(hledani);
		assertEquals("Found 0 devices", ((TextView) hledani.findViewById(R.id.progressBarTitle)).getText().toString());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startNajdeUlozenyPort()
	{
		UsbDevice ftdi = Zarizeni(FTDI, 0x0403, 0x6001);
		MainActivity.WriteToIni("CommPort", FTDI);
		// Cleared first, so the assertion proves MainActivity found the device from the saved
		// CommPort while starting.
		MainActivity.sUsbDevice = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(ftdi, MainActivity.sUsbDevice);
		// A path with no registered device gives false.
		assertFalse(FindSerialActivity.NajdiDriver(App.getContext(), "/dev/bus/usb/009/009", 0));
	}

	private static void Nalezen(String adresa, String jmeno)
	{
		// The looper is drained after each broadcast so the receiver has run before the next one
		// is sent.
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(adresa);
		shadowOf(d).setName(jmeno);
		App.getContext().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
		Aplikace.Idle();
	}

	@Test
	public void bluetoothTercNajdeJenTerce()
	{
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// With Bluetooth and location enabled the activity is expected to start discovery at once.
		shadowOf(bt).setEnabled(true);
		LocationManager poloha = (LocationManager) App.getContext().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(poloha).setLocationEnabled(true);
		shadowOf(poloha).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		FindTargetActivity hledani = Robolectric.buildActivity(FindTargetActivity.class).setup().get();
		assertTrue(bt.isDiscovering());

		// The PHONE device and the repeated TARGET 7 broadcast must add no rows.
		Nalezen("00:11:22:33:44:55", "TARGET 7");
		Nalezen("00:11:22:33:44:66", "PHONE");
		Nalezen("00:11:22:33:44:55", "TARGET 7");
		ListView seznam = (ListView) hledani.findViewById(R.id.deviceList);
		assertEquals(1, seznam.getAdapter().getCount());
		// A row shows name, newline, address, while the result extra joins the same two with a
		// semicolon.
		assertEquals("TARGET 7\n00:11:22:33:44:55", seznam.getAdapter().getItem(0));

		seznam.performItemClick(seznam.getAdapter().getView(0, null, seznam), 0, 0);
		assertEquals(FindTargetActivity.RESULT_BT_DEVICE, shadowOf(hledani).getResultCode());
		assertEquals("TARGET 7;00:11:22:33:44:55", shadowOf(hledani).getResultIntent().getStringExtra(FindTargetActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void vypnutyBluetoothSeZapina()
	{
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(false);
		FindTargetActivity hledani = Robolectric.buildActivity(FindTargetActivity.class).setup().get();
		// With Bluetooth off the activity asks to enable it and does not start discovery.
		IntentForResult zapnout = shadowOf(hledani).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, zapnout.intent.getAction());
		assertFalse(bt.isDiscovering());

		// uzivatel ho zapne a pak zase vypne: "vypina se" i "vypnuto" vyzvou k zapnuti jen jednou
		shadowOf(bt).setEnabled(true);
		shadowOf(hledani).receiveResult(zapnout.intent, Activity.RESULT_OK, null);
		shadowOf(bt).setEnabled(false);
		// TURNING_OFF and OFF are both broadcast; the assertions expect a single new enable
		// request, not one per state.
		for (int stav : new int[] {BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF})
			App.getContext().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, stav));
		Aplikace.Idle();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(hledani).getNextStartedActivityForResult().intent.getAction());
		// Null shows the queue held only that one request.
		assertNull(shadowOf(hledani).getNextStartedActivityForResult());
	}
}
