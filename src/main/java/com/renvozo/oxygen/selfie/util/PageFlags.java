package com.renvozo.oxygen.selfie.util;

/**
 * Process-wide static state shared by all pages; resetFlags() sets all three back to false.
 */
public class PageFlags {

    public static boolean noWifiTipShown = false;
    public static boolean noWifiDialogShown = false;
    public static boolean flagThree = false;
    /**
     * Set once the online blur list has been loaded into the database in this process.
     */
    public static boolean blurOnlineLoaded = false;

    public static void resetFlags() {
        noWifiTipShown = false;
        noWifiDialogShown = false;
        flagThree = false;
    }

}
