/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which no registry here serves.
 * Only the members ATarget calls; written from its callers.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbInterface;

import java.util.List;

/** A driver for one USB serial device. */
public interface UsbSerialDriver {

    /** One port per interface of the device. */
    List<UsbInterface> getPorts();
}
