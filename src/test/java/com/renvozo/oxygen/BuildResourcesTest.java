/*
 * Checks under Robolectric that the app's own string resources resolve, and that a library string
 * keeps a fixed literal id while still resolving to its text.
 */
package com.renvozo.oxygen;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildResourcesTest {
    @Test
    public void appResourcesAndPinnedIdsReachRobolectric() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Oxygen", context.getString(R.string.app_name));
        // a hand-written R class keeps its literal id, pinned by public.xml
        assertEquals(0x7f0c0104, com.renvozo.webview.R.string.meitu_webview_saving);
        // Reading the text through that literal id shows the id matches what the merged resources
        // really assigned.
        assertEquals("Saving…", context.getString(com.renvozo.webview.R.string.meitu_webview_saving));
    }
}
