/*
 * Checks DbHelper's queries against rows written through the content resolver. A zip row, together
 * with the zip_pkg preference that names it, comes back as a ZipVersionInfo. Its extra string,
 * downloadDir, both selects the zip listener and parses back into each column of the row. An app
 * row becomes an AppUpdateInfo whose downloadStatus is derived from the row's columns.
 */
package com.coloros.sau.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;

import com.coloros.sau.aidl.AppUpdateInfo;
import com.coloros.sau.download.ZipConfigInfo;
import com.coloros.sau.download.ZipVersionInfo;
import com.coloros.sau.service.SAUAppService;
import com.coloros.sau.util.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void zipRowTravelsInTheDownloadExtra() {
        Context context = RuntimeEnvironment.getApplication();
        // Before any insert there is no zip on record, and the query yields null rather than an
        // empty object.
        assertNull("no zip on record", DbHelper.queryZipUpdateInfo(context));
        // the row and the preference that the zip query stores
        ContentValues row = new ContentValues();
        row.put("zip_Name", "ota.zip");
        row.put("md5_zip", "0a1b");
        row.put("size_zip", 2048);
        row.put("url_zip", "https://127.0.0.1/ota.zip");
        row.put("new_version_zip", "V2");
        row.put("md5_system_patch_zip", "5c5c");
        row.put("size_system_patch_zip", 1024);
        row.put("md5_data", "d4d4");
        row.put("size_data", 512);
        row.put("update_type", 12);
        row.put("new_version_data", "D2");
        context.getContentResolver().insert(ZipInfoContract.contentUri, row);
        // Preferences file 3 holds the name of the current zip, which matches zip_Name in the row.
        new SharedPrefManager(context, 3).putString("zip_pkg", "ota.zip");

        ZipVersionInfo zip = DbHelper.queryZipUpdateInfo(context);
        assertEquals("https://127.0.0.1/ota.zip", zip.url);
        // the extra picks the zip listener, and parses back into the row's config
        assertEquals("zip", SAUAppService.extractPackageName(zip.downloadDir));
        ZipConfigInfo config = ZipVersionInfo.parseExtra(zip.downloadDir);
        assertEquals("ota.zip", config.zipName);
        assertEquals("0a1b", config.zipMd5);
        assertEquals(2048, config.zipSize);
        assertEquals("V2", config.newVersion);
        assertEquals("5c5c", config.systemPatchMd5);
        assertEquals(1024, config.systemPatchSize);
        assertEquals("d4d4", config.dataMd5);
        assertEquals(512, config.dataSize);
        assertEquals(12, config.updateType);
        assertEquals("D2", config.newDataVersion);
        // A string of only three '&'-joined fields does not parse into a config.
        assertNull(ZipVersionInfo.parseExtra("ota.zip&0a1b&2048"));
    }

    @Test
    public void appRowGivesTheBinderItsDownloadStatus() {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("pkg_name", "com.example.app");
        row.put("new_version_code", 9);
        // Three billion exceeds the int range, so this checks that size is read as a long.
        row.put("size", 3_000_000_000L);
        // Upgrade status 3 is expected to show as download status 4.
        row.put("upgrade_status", 3);
        context.getContentResolver().insert(UpdateInfoContract.contentUri, row);

        AppUpdateInfo info = DbHelper.queryAppUpdateInfo(context, "com.example.app");
        assertEquals(9, info.newVersionCode);
        assertEquals(3_000_000_000L, info.size);
        assertEquals(4, info.downloadStatus);
        row.put("patch_finished", 1);
        // With no selection, the update touches every row, and here that is the single inserted
        // row.
        context.getContentResolver().update(UpdateInfoContract.contentUri, row, null, null);
        // Once patch_finished is 1, the same row is expected to report 32.
        assertEquals(32, DbHelper.queryAppUpdateInfo(context, "com.example.app").downloadStatus);
        // A package with no row gives null.
        assertNull(DbHelper.queryAppUpdateInfo(context, "com.example.other"));
    }
}
