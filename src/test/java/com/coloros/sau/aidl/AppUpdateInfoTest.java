/*
 * Writes a fully filled AppUpdateInfo into a Parcel, rewinds the parcel and reads a copy back.
 * Comparing the toString output covers every field it prints, and the direct checks cover the
 * strings and the install flag.
 */
package com.coloros.sau.aidl;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateInfoTest {

    @Test
    public void parcelRoundTrip() {
        AppUpdateInfo info = new AppUpdateInfo();
        info.packageName = "com.example.app";
        info.newVersionCode = 12;
        info.newVersionName = "1.2";
        info.description = "fixes";
        // Five billion is above the int maximum of 2,147,483,647, so the size and the downloaded
        // size only come back whole if they travel as longs.
        info.size = 5_000_000_000L;
        info.forceInstall = 1;
        info.flags = 0x4000000;
        info.fileName = "/data/app.apk";
        info.downloadedSize = 4_000_000_000L;
        info.downloadStatus = 32;
        info.conditionFlags = 10;

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(info, 0);
        parcel.setDataPosition(0);
        AppUpdateInfo copy = parcel.readParcelable(AppUpdateInfo.class.getClassLoader(), AppUpdateInfo.class);
        parcel.recycle();

        assertEquals(info.toString(), copy.toString());
        assertEquals("1.2", copy.newVersionName);
        assertEquals("fixes", copy.description);
        assertEquals(1, copy.forceInstall);
        assertEquals("/data/app.apk", copy.fileName);
    }
}
