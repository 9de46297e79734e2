package com.renvozo.oxygen.selfie.util;

/**
 * Process-wide static state shared by all pages; resetFlags() sets all three back to false.
 */
public class PageFlags {

    public static boolean flagOne = false;
    public static boolean flagTwo = false;
    public static boolean flagThree = false;
    /**
     * Set once the online blur list has been loaded into the database in this process.
     */
    public static boolean blurOnlineLoaded = false;

    public static void resetFlags() {
        flagOne = false;
        flagTwo = false;
        flagThree = false;
    }

}
