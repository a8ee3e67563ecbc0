/*
 * Plays app updates on a device simulated by SystemHost. Outcomes are checked through the package
 * manager, the update-record provider, what the update server received, and the broadcasts and
 * service starts the app made. Each test boots either the shipped catalog or a one-app catalog
 * offering clock 2 with a JSON device, then advances the host with run. Helpers read back
 * installed version codes, update rows and per-package feedback, and call writes raw transactions
 * to the work-control binder.
 */
package com.coloros.sau;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.coloros.sau.db.UpdateInfoContract;
import com.coloros.sau.service.ProgressObserverStub;
import com.coloros.sau.service.SAUAppService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import updateserver.UpdateServer;

/** A3, A4, A10 and A11: app updates on a device the system host plays, and the rules they rest on. */
@RunWith(SystemHost.Runner.class)
@LazyApplication(LazyLoad.ON)
public class AppUpdateTest {
    private static final String CLOCK = "com.example.clock";
    // Clock 1 installed; the screen goes off at night, when the strategy lets downloads go
    private static final String DEVICE = "{packages: [{pkgName: 'com.example.clock', versionCode: 1}],"
            + " events: [{at: '22:00', event: 'screen_off'}]}";

    /**
     * Set by runAppsCatalog or boot; every helper reads it, so one of them must run first.
     */
    private SystemHost host;

    // Boots on the shipped catalog and plays it as the README's start does
    private void runAppsCatalog() throws Exception {
        host = SystemHost.boot(new File("stubs/updateserver/apps-catalog.json"));
        host.run(Duration.ofHours(23));
    }

    // Boots with the server offering clock 2, adjusted by the test, and the device state given
    private UpdateServer.App boot(String device) throws Exception {
        // The returned App is the same object the host is booted with, so a test can change its
        // fields before calling run.
        UpdateServer.App clock = new UpdateServer.App(CLOCK, 2, "2.0", apk(CLOCK + "-2"));
        clock.forceDownload = 2;
        clock.forceInstall = 1;
        UpdateServer.Catalog catalog = new UpdateServer.Catalog();
        catalog.apps.add(clock);
        host = SystemHost.boot(new JSONObject(device), catalog);
        return clock;
    }

    private static byte[] apk(String name) throws Exception {
        // Example: apk("com.example.clock-2") reads target/apks/com.example.clock-2.apk.
        return Files.readAllBytes(Paths.get("target/apks", name + ".apk"));
    }

    private long installed(String pkgName) throws Exception {
        // getPackageInfo throws NameNotFoundException for an absent package, so this fails the
        // test rather than returning 0.
        return host.app.getPackageManager().getPackageInfo(pkgName, 0).getLongVersionCode();
    }

    private int rows() {
        // The tests expect no rows once an update has finished or failed.
        try (Cursor cursor = host.app.getContentResolver().query(UpdateInfoContract.contentUri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    // What the server heard at an endpoint for the package, as "result errorKey" lines
    private List<String> feedback(String endpoint, String pkgName) {
        List<String> heard = new ArrayList<>();
        for (JSONObject request : host.server.received(endpoint)) {
            if (request.optString("pkgName").equals(pkgName)) {
                // optInt gives -1 when result is missing, and the outer trim drops the space an
                // empty errorKey leaves: result 1 with no key gives "1", result 0 with key
                // "install time out" gives "0 install time out".
                heard.add((request.optInt("result", -1) + " " + request.optString("errorKey").trim()).trim());
            }
        }
        return heard;
    }

    @Test
    public void anAppNewerThanInstalledIsDownloadedInstalledAndFedBack() throws Exception {
        runAppsCatalog();

        assertEquals(2, installed(CLOCK));
        assertEquals(3, installed("com.example.maps"));
        assertEquals(0, rows());
        assertEquals(1, feedback("Download_Feedback", CLOCK).size());
        assertEquals(0, feedback("Download_Feedback", "com.example.maps").size());
        // one result only: the install timeout was cancelled when the installer answered
        assertEquals(asList("1"), feedback("Result_Feedback", CLOCK));
        boolean broadcast = false;
        for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
            // The |= keeps broadcast true once any intent matches the action, the package and new
            // code 2.
            broadcast |= "android.intent.action.OPPO_SAU_UPGRADE".equals(intent.getAction())
                    && CLOCK.equals(intent.getStringExtra("pkgName")) && intent.getIntExtra("newCode", 0) == 2;
        }
        assertTrue(broadcast);
    }

    @Test
    public void aPatchIsAppliedToTheInstalledApkAndTheResultInstalled() throws Exception {
        runAppsCatalog();

        String notes = "com.example.notes";
        assertEquals(2, installed(notes));
        String code = host.app.getPackageManager().getApplicationInfo(notes, 0).sourceDir;
        // The patched apk on disk must equal the full version 2 apk byte for byte.
        assertArrayEquals(apk(notes + "-2"), Files.readAllBytes(Paths.get(code)));
        for (JSONObject result : host.server.received("Result_Feedback")) {
            assertEquals(result.optString("pkgName").equals(notes) ? "PATCH" : "ALL", result.optString("patchType"));
        }
    }

    @Test
    public void anApkNotMatchingTheStatedMd5IsRefusedAndReported() throws Exception {
        // The stated md5 is overridden before the run, and the test expects the downloaded clock
        // apk not to match it.
        boot(DEVICE).md5All = "0123456789abcdef0123456789abcdef";

        host.run(Duration.ofHours(23));

        assertEquals(1, installed(CLOCK));
        assertEquals(0, rows());
        List<String> result = feedback("Result_Feedback", CLOCK);
        assertEquals(1, result.size());
        assertTrue(result.get(0), result.get(0).startsWith("0 apk file md5 mismatch"));
    }

    @Test
    public void anInstallWithNoResultTimesOutAndIsReported() throws Exception {
        boot(DEVICE);
        // The installer never answers, so the single result expected is the timeout's.
        host.installerAnswers = false;

        host.run(Duration.ofHours(23));

        assertEquals(1, installed(CLOCK));
        assertEquals(0, rows());
        assertEquals(asList("0 install time out"), feedback("Result_Feedback", CLOCK));
    }

    @Test
    public void theAppJarServiceRefusesAPackageWithNoRecordAndDownloadsTheNamedOne() throws Exception {
        // no screen-off: the check stores clock 2, and the strategy keeps its download waiting; nor
        // would it install it unforced, but a request through the jar service is the user's own
        boot("{packages: [{pkgName: 'com.example.clock', versionCode: 1}, {pkgName: 'com.example.maps', versionCode: 3}]}")
                .forceInstall = 0;
        host.run(Duration.ofHours(9));
        assertEquals(0, feedback("Download_Feedback", CLOCK).size());

        // Maps comes first; the catalog has no entry for it, and it must not be forwarded, while
        // clock's request is forwarded and downloaded.
        for (String pkgName : new String[] {"com.example.maps", CLOCK}) {
            host.app.startService(new Intent("oppo.intent.action.SAU_APP_JAR_UPGRADE_SERVICE")
                    .setPackage(host.app.getPackageName()).putExtra("action", 0).putExtra("pkgName", pkgName));
            host.run(Duration.ofMinutes(5));
        }

        List<String> forwarded = new ArrayList<>();
        // host.started holds the intents the app started; only those with the forwarding action
        // count.
        for (Intent start : host.started) {
            if ("com.coloros.sau.APP_JAR_UPGRADE_SERVICE".equals(start.getAction())) {
                forwarded.add(start.getStringExtra("pkgName"));
            }
        }
        assertEquals(asList(CLOCK), forwarded);
        assertEquals(1, feedback("Download_Feedback", CLOCK).size());
        assertEquals(2, installed(CLOCK));
    }

    @Test
    public void theObserverHearsADownloadPausedAndResumedThroughTheWorkControlBinder() throws Exception {
        boot("{packages: [{pkgName: 'com.example.clock', versionCode: 1}]}");
        host.run(Duration.ofHours(9));
        // The one-element array lets the anonymous connection hand the binder out; it is null
        // until onServiceConnected runs, so the host run below must come before the first call.
        IBinder[] workCtrl = new IBinder[1];
        host.app.bindService(new Intent().setClassName(host.app, SAUAppService.class.getName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                workCtrl[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        host.run(Duration.ZERO);
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // A client that pauses the download when it first hears it running
        ProgressObserverStub observer = new ProgressObserverStub() {
            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public void onProgressDetail(String pkgName, long progress, long totalSize, long speed) throws RemoteException {
                heard.add("running");
                // Only the first running report sends the code 3 call; after the resume the list
                // already holds two entries, so later reports just record.
                if (heard.size() == 1) {
                    call(workCtrl[0], 3, pkgName);
                }
            }

            @Override
            public void onProgress(String pkgName, long reason) {
                heard.add("paused");
            }

            @Override
            public void onStart(String pkgName) {
                heard.add("pending");
            }

            @Override
            public void onComplete(String pkgName, boolean ok, int tag) {
                heard.add("downloaded " + ok);
            }

            @Override
            public void onError(String pkgName, boolean ok, int tag) {
                heard.add("patched " + ok);
            }

            @Override
            public void onPause(String pkgName, boolean ok, int tag) {
                heard.add("installed " + ok);
            }
        };
        call(workCtrl[0], 9, "", observer);
        // the file comes slowly, so that the pause finds it under way
        host.server.slowLink = true;

        // After the code 2 call for clock, a zero-length run is enough for the observer to hear it
        // running and then paused.
        call(workCtrl[0], 2, CLOCK, false, false);
        host.run(Duration.ZERO);
        assertEquals(asList("running", "paused"), heard);

        call(workCtrl[0], 4, CLOCK, false);
        host.run(Duration.ofMinutes(5));
        assertEquals(asList("running", "paused", "running", "downloaded true", "patched true", "installed true"), heard);
        assertEquals(2, installed(CLOCK));
    }

    // A client's call to the work-control binder: its token, then strings, flags and binders in order
    private static void call(IBinder workCtrl, int code, Object... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.coloros.sau.service.IWorkCtrl");
        for (Object arg : args) {
            if (arg instanceof String) {
                data.writeString((String) arg);
            } else if (arg instanceof Boolean) {
                data.writeInt((Boolean) arg ? 1 : 0);
            } else {
                data.writeStrongBinder((IBinder) arg);
            }
        }
        workCtrl.transact(code, data, reply, 0);
        // readException rethrows any exception the service wrote into the reply, so a failed call
        // fails the test.
        reply.readException();
        data.recycle();
        reply.recycle();
    }
}
