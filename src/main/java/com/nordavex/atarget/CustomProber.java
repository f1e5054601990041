/*
 * Builds a USB serial prober whose table maps a single vendor and product ID pair to the FTDI
 * driver.
 */
package com.nordavex.atarget;

import com.hoho.android.usbserial.driver.FtdiSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialProber;

class CustomProber {
	
	static UsbSerialProber getCustomProber() {
	    ProbeTable customTable = new ProbeTable();
	    // Only a device with these IDs gets FtdiSerialDriver; any other device finds no driver
	    // through this prober.
	    customTable.addProduct(0x0403, 0x6001, FtdiSerialDriver.class);
	    return new UsbSerialProber(customTable);
	}
}
