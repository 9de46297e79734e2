/*
 * Keeps the id of the last applied filter in the FilterSPManager preference group, returning "0"
 * when none has been saved.
 */
package com.renvozo.oxygen.selfie.util;

public class FilterSpManager {

    public static String getAppliedFilterId() {
        return com.renvozo.library.util.prefs.ConfigReader.getString("FilterSPManager", "CURRENT_APPLY_FILTER_ID", "0");
    }

    /**
     * @param currentId saved filter
     */
    public static void setAppliedFilterId(String currentId) {
        com.renvozo.library.util.prefs.ConfigReader.putString("FilterSPManager", "CURRENT_APPLY_FILTER_ID", currentId);
    }

}
