/* Stand-in for the Turing SDK's table of device file paths (another company's internals, served by no registry). */
package com.tencent.turingfd.sdk.ams.ad;

public class PathConfig {
    public static final int USB_STATE = 0;

    public static String getPath(int which) {
        // the USB gadget's state file: CONFIGURED, CONNECTED or DISCONNECTED
        return which == USB_STATE ? "/sys/class/android_usb/android0/state" : "";
    }
}
