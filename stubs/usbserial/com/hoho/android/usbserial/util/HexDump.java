/*
 * Stand-in for usb-serial-for-android (com.hoho.android.usbserial), which no registry here serves.
 * Only the members ATarget calls; written from its callers.
 */
package com.hoho.android.usbserial.util;

public class HexDump {

    /** Four upper-case hex digits. */
    public static String toHexString(short value) {
        return String.format("%04X", value & 0xffff);
    }
}
