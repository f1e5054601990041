/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which no registry here serves.
 * Only the members ATarget calls; written from its callers.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import java.util.ArrayList;
import java.util.List;

/** Driver for FTDI USB serial chips. */
public class FtdiSerialDriver implements UsbSerialDriver {

    private final UsbDevice device;

    public FtdiSerialDriver(UsbDevice device) {
        this.device = device;
    }

    @Override
    public List<UsbInterface> getPorts() {
        List<UsbInterface> ports = new ArrayList<UsbInterface>();
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            ports.add(device.getInterface(i));
        }
        return ports;
    }
}
