/*
 * Checks that SharedPrefManager instances opened with different store numbers keep their data
 * apart, and that a new instance on the same number sees earlier writes and clears.
 */
package com.coloros.sau.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefManagerTest {

    @Test
    public void numberedStoresStayApart() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefManager downloadIds = new SharedPrefManager(context, SharedPrefManager.PACKAGES_DOWNLOAD_ID);
        SharedPrefManager failTimes = new SharedPrefManager(context, SharedPrefManager.DOWNLOAD_FAILED_TIMES);
        downloadIds.putString("com.example.app", "17");
        failTimes.putString("com.example.app", "2");
        // A store never written gives an empty string, not null, for a missing key.
        assertEquals("", new SharedPrefManager(context, SharedPrefManager.INSTALL_FAILED_TIMES)
                .getString("com.example.app"));

        // clearAll empties only the download id store; the fail-times value written under the same
        // key survives.
        downloadIds.clearAll();
        assertEquals("", new SharedPrefManager(context, SharedPrefManager.PACKAGES_DOWNLOAD_ID)
                .getString("com.example.app"));
        assertEquals("2", new SharedPrefManager(context, SharedPrefManager.DOWNLOAD_FAILED_TIMES)
                .getString("com.example.app"));
    }
}
