/*
 * Reads hardware addresses: the MAC of a named network interface, as colon-separated uppercase
 * hex, and the Bluetooth adapter's address. Each returns "" when the address is unavailable.
 */
package com.nordavex.atarget;

import android.bluetooth.BluetoothAdapter;

import java.net.NetworkInterface;
import java.util.Collections;

public class Utils
{
	// MAC adresa rozhrani (napr. wlan0), "" kdyz neni
	public static String getMACAddress(String interfaceName)
	{
		try
		{
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				// Names are compared ignoring case, and the first match decides the result; any
				// exception ends in "".
				if (!intf.getName().equalsIgnoreCase(interfaceName))
					continue;
				byte[] mac = intf.getHardwareAddress();
				if (mac == null)
					return "";
				StringBuilder buf = new StringBuilder();
				for (byte b : mac)
				{
					if (buf.length() > 0)
						buf.append(':');
					// A negative byte is printed as unsigned, so -1 becomes "FF".
					buf.append(String.format("%02X", b));
				}
				return buf.toString();
			}
		}
		catch (Exception e)
		{
		}
		return "";
	}

	// MAC adresa Bluetooth adapteru, "" kdyz neni
	public static String getBluetoothMacAddress()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Returns "" both when the device has no adapter and when it reports no address.
		if (adapter == null || adapter.getAddress() == null)
			return "";
		return adapter.getAddress();
	}
}
