/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which no registry here serves.
 * Only the members ATarget calls; written from its callers.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

/** Finds the driver for a USB device from a probe table. */
public class UsbSerialProber {

    private final ProbeTable table;

    public UsbSerialProber(ProbeTable table) {
        this.table = table;
    }

    /** A prober that knows the FTDI chips (vendor 0x0403). */
    public static UsbSerialProber getDefaultProber() {
        ProbeTable table = new ProbeTable();
        for (int product : new int[] {0x6001, 0x6010, 0x6011, 0x6014, 0x6015}) {
            table.addProduct(0x0403, product, FtdiSerialDriver.class);
        }
        return new UsbSerialProber(table);
    }

    /** The driver for a known vendor/product, else null. */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        Class<? extends UsbSerialDriver> driverClass = table.findDriver(device.getVendorId(), device.getProductId());
        if (driverClass == null) {
            return null;
        }
        try {
            return driverClass.getConstructor(UsbDevice.class).newInstance(device);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
