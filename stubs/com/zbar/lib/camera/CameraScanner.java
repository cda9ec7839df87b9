// Stand-in for the QR scan screen's camera and its ZBar native decoder (a device and a native
// library that can't be had here): it hands the screen the text a camera would see. A test sets it
// with setVisibleText; at start-up it can be given with -Dzbar.visibleText=...
package com.zbar.lib.camera;

public final class CameraScanner {

    private static String visibleText = System.getProperty("zbar.visibleText");

    private CameraScanner() {
    }

    public static synchronized void setVisibleText(String text) {
        visibleText = text;
    }

    /** The decoded text of the code in view, or null when none is in view. */
    public static synchronized String decode() {
        return visibleText;
    }
}
