/*
 * Drives the application start that Robolectric performs, then checks what it leaves behind: the
 * database with its tables, the first-launch flag, the channel and the version name. The second
 * test rewinds the stored version code to 0 and checks how the update check resets the selfie suit
 * and the filter.
 */
package com.renvozo.oxygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.renvozo.library.util.prefs.ConfigReader;
import com.renvozo.oxygen.bean.DBHelper;
import com.renvozo.oxygen.common.helper.LaunchFlags;
import com.renvozo.oxygen.common.helper.UpdateChecker;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.selfie.util.FilterSpManager;
import com.renvozo.oxygen.selfie.util.OxygenSuitSpHelper;
import com.renvozo.stubs.Poll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class OxygenApplicationTest {

    @Test
    public void startLeavesDatabaseFirstLaunchFlagAndPackageValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof OxygenApplication);
        // The database may not be ready when the test begins, so the test polls until DBHelper
        // reports isSecurity rather than querying at once.
        assertTrue(Poll.until(DBHelper::isSecurity));

        Set<String> tables = new HashSet<>();
        // Table names are read straight from sqlite_master, so the check covers what the schema
        // actually created.
        try (Cursor cursor = DBHelper.getDaoSession().getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        for (String table : new String[]{"CHAT", "OXYGEN_SUIT_BEAN", "ITEM_LANG_BEAN", "ATMOSPHERE_PACKAGE_BEAN",
                "ATMOSPHERE_SUIT_ITEM_BEAN", "BLUR_BEAN"}) {
            assertTrue(table, tables.contains(table));
        }
        // A fresh Robolectric application has no earlier run stored, so the start must leave the
        // first-launch flag set.
        assertTrue(LaunchFlags.isFirstLaunch());
        assertEquals("google", AppEnvironment.getChannel());
        assertEquals("1.0.0", AppEnvironment.getInstance().getVersionName());
    }

    @Test
    public void upgradeFromAnOlderVersionResetsSuitAndFilter() {
        // the start has recorded the first run; an older stored version means an upgrade
        ConfigReader.putInt("SP_OxygenUpdateTool", "KEY_VERSION_CODE", 0);
        OxygenSuitSpHelper.saveSuitId("002", true);
        FilterSpManager.setAppliedFilterId("5");

        // With stored version 0, the check returns 2, resets the suit from "002" to "001" and the
        // filter from "5" to "0". The second call returns 0, which shows the first call recorded
        // the current version.
        assertEquals(2, UpdateChecker.checkForUpdate(RuntimeEnvironment.getApplication(), true));
        assertEquals("001", OxygenSuitSpHelper.getOxygenSuitId());
        assertEquals("0", FilterSpManager.getAppliedFilterId());
        assertEquals(0, UpdateChecker.checkForUpdate(RuntimeEnvironment.getApplication(), true));
    }
}
