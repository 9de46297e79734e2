/*
 * Stores three confirm-page flags (the blur tip, the share tip and the ibon animation) in the
 * ConfirmSPManager preference group through ConfigReader. Each getter defaults to true, so a tip
 * or animation counts as shown until its setter stores false.
 */
package com.renvozo.oxygen.selfie.util;

public class ConfirmSpManager {

    public static void setShowBlurTip(boolean show) {
        com.renvozo.library.util.prefs.ConfigReader.putBoolean("ConfirmSPManager", "KEY_SHOW_BLUR_TIP", show);
    }

    public static boolean isShowBlurTip() {
        return com.renvozo.library.util.prefs.ConfigReader.getBoolean("ConfirmSPManager", "KEY_SHOW_BLUR_TIP", true);
    }

    public static void setShowShareTip(boolean show) {
        // The key strings must stay exactly as written, including case, or values already stored
        // would no longer be found.
        com.renvozo.library.util.prefs.ConfigReader.putBoolean("ConfirmSPManager", "key_show_share_tip", show);
    }

    public static boolean isShowShareTip() {
        return com.renvozo.library.util.prefs.ConfigReader.getBoolean("ConfirmSPManager", "key_show_share_tip", true);
    }

    public static void setShowIbonAnimation(boolean show) {
        com.renvozo.library.util.prefs.ConfigReader.putBoolean("ConfirmSPManager", "key_show_ibon_animation", show);
    }

    public static boolean isShowIbonAnimation() {
        return com.renvozo.library.util.prefs.ConfigReader.getBoolean("ConfirmSPManager", "key_show_ibon_animation", true);
    }
}
