/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which no registry here serves.
 * Only the members ATarget calls; written from its callers.
 */
package com.hoho.android.usbserial.driver;

import java.util.HashMap;
import java.util.Map;

/** Maps a USB vendor/product pair to the driver class for it. */
public class ProbeTable {

    private final Map<Integer, Class<? extends UsbSerialDriver>> products = new HashMap<Integer, Class<? extends UsbSerialDriver>>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        products.put(key(vendorId, productId), driverClass);
        return this;
    }

    Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
        return products.get(key(vendorId, productId));
    }

    private static int key(int vendorId, int productId) {
        return (vendorId << 16) | (productId & 0xffff);
    }
}
