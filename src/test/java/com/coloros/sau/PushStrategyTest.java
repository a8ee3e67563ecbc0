package com.coloros.sau;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.coloros.sau.db.UpdateInfoContract;
import com.coloros.sau.util.SharedPrefManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import updateserver.UpdateServer;

/** A12 and A13: push messages and the update strategy on a device the system host plays. */
@RunWith(SystemHost.Runner.class)
@LazyApplication(LazyLoad.ON)
public class PushStrategyTest {
    private static final String CLOCK = "com.example.clock";
    private static final String NOTES = "com.example.notes";

    private final UpdateServer.Catalog catalog = new UpdateServer.Catalog();
    /**
     * Device events, each with an "at" of hh:mm device time that SystemHost turns into uptime
     * milliseconds; hours past 24 fall on the following days.
     */
    private final JSONArray events = new JSONArray();
    private SystemHost host;

    // The server offers clock 2, which may download on mobile data
    private UpdateServer.App offerClock() throws Exception {
        UpdateServer.App clock = new UpdateServer.App(CLOCK, 2, "2.0", Files.readAllBytes(Paths.get("target/apks/com.example.clock-2.apk")));
        clock.forceDownload = 2;
        clock.forceInstall = 1;
        catalog.apps.add(clock);
        return clock;
    }

    /**
     * Adds one device event, with fields given as alternating name and value: event("09:00",
     * "package_removed", "pkgName", CLOCK) gives {at: 09:00, event: package_removed, pkgName:
     * CLOCK}. An odd count of fields throws at fields[i + 1]. It returns this so that calls chain.
     */
    private PushStrategyTest event(String at, String event, Object... fields) throws Exception {
        JSONObject entry = new JSONObject().put("at", at).put("event", event);
        for (int i = 0; i < fields.length; i += 2) {
            entry.put((String) fields[i], fields[i + 1]);
        }
        events.put(entry);
        return this;
    }

    // A targeted push for an app: every filter list empty, which matches any device
    private static JSONObject targeted(String action, String pkgName, String version) throws Exception {
        // expectVersion goes in as a string here, while the quick-update push of the first test
        // gives it as an int.
        JSONObject message = new JSONObject().put("action", action).put("pkgName", pkgName).put("expectVersion", version);
        for (String list : new String[] {"operators", "productNames", "colorOSes", "androids", "otaPrefixes"}) {
            message.put(list, new JSONArray());
        }
        return message;
    }

    // Clock 1 installed, and the events added so far
    private void boot() throws Exception {
        // The clock entry names no file, so SystemHost builds its PackageInfo from pkgName and
        // versionCode alone and gives it the next application uid.
        host = SystemHost.boot(new JSONObject().put("events", events).put("packages",
                new JSONArray().put(new JSONObject().put("pkgName", CLOCK).put("versionCode", 1))), catalog);
    }

    private long installed(String pkgName) throws Exception {
        // Throws NameNotFoundException when the package is not on the device.
        return host.app.getPackageManager().getPackageInfo(pkgName, 0).getLongVersionCode();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Each row of the app's update table as "pkg_name new_version_code", in the provider's
        // order.
        try (Cursor cursor = host.app.getContentResolver().query(UpdateInfoContract.contentUri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(cursor.getColumnIndexOrThrow("pkg_name")) + " "
                        + cursor.getInt(cursor.getColumnIndexOrThrow("new_version_code")));
            }
        }
        return rows;
    }

    // The device times (hh:mm) at which the server heard the endpoint about the package
    private List<String> heard(String endpoint, String pkgName) {
        List<String> times = new ArrayList<>();
        for (JSONObject request : host.server.received(endpoint)) {
            if (pkgName.equals(request.optString("pkgName"))) {
                // time is in milliseconds of device time: 36600000 ms is 610 minutes, which reads
                // "10:10". Hours are not wrapped, so the next day reads 32:31. A request without
                // pkgName gives "" and never matches.
                long minutes = request.optLong("time") / 60000;
                times.add(String.format("%02d:%02d", minutes / 60, minutes % 60));
            }
        }
        return times;
    }

    private List<String> pushFeedback() {
        List<String> heard = new ArrayList<>();
        for (JSONObject request : host.server.received("Push_Feedback")) {
            // Each push feedback as its md5 and match fields; the tests expect the push id in md5
            // and 1 or 0 in match.
            heard.add(request.optString("md5") + " " + request.optString("match"));
        }
        return heard;
    }

    @Test
    public void aQuickUpdatePushQueriesItsAppAtOnceAndTheArrivalIsFedBack() throws Exception {
        offerClock();
        event("02:00", "push", "id", "quick-clock", "message", new JSONObject().put("action", "appQuickUpdate")
                .put("pkgName", CLOCK).put("expectVersion", 2).put("downloadNetRestrict", 1).put("downloadPowerRestrict", 20)
                .put("downloadScreenOnRestrict", 1).put("downloadFirstdayRestrict", 1));
        boot();

        // Three hours stay short of the first periodic check at 08:00, so the only query is the
        // one the push caused.
        host.run(Duration.ofHours(3));

        assertEquals(asList("02:00"), heard("Query_Update", CLOCK));
        // its restrictions allow the download with the screen on, and the install is forced
        assertEquals(2, installed(CLOCK));
        assertEquals(asList("quick-clock 1"), pushFeedback());
    }

    @Test
    public void aTargetedClearRemovesTheRecordOnlyWhenItsVersionIsTheOneStored() throws Exception {
        offerClock();
        // The stored record will be clock 2, so version 3 does not match it and version 2 does.
        event("09:00", "push", "id", "clear-3", "message", targeted("clearApp", CLOCK, "3"));
        event("10:00", "push", "id", "clear-2", "message", targeted("clearApp", CLOCK, "2"));
        boot();

        // This reaches 09:30: past the first push and before the second, with the record from the
        // first check still there.
        host.run(Duration.ofMinutes(9 * 60 + 30));
        assertEquals(asList(CLOCK + " 2"), rows());
        assertEquals(asList("clear-3 0"), pushFeedback());

        // This reaches 11:30, past the push at 10:00.
        host.run(Duration.ofHours(2));
        assertEquals(asList(), rows());
        assertEquals(asList("clear-3 0", "clear-2 1"), pushFeedback());
    }

    @Test
    public void screenOffSetsTheUpgradeAlarmThatScreenOnCancelsAndWhoseFiringDownloads() throws Exception {
        offerClock();
        // The screen comes on at 09:05, before the alarm set at 09:00 can fire. Only the alarm set
        // at 10:00 downloads, ten minutes later, at 10:10.
        event("09:00", "screen_off").event("09:05", "screen_on").event("10:00", "screen_off");
        boot();

        // Eleven hours reach 11:00, past the 08:00 check and the 10:10 download.
        host.run(Duration.ofHours(11));

        assertEquals(asList("10:10"), heard("Download_Feedback", CLOCK));
        assertEquals(2, installed(CLOCK));
    }

    // Notes is offered to a device without it, by dialog (iconExists bit 16): downloaded at screen
    // off, its install waits for the user, who unlocks the next morning in front of the home screen
    private Dialog installDialog() throws Exception {
        // Notes is not among the packages boot() installs, so this offers a new app to the device.
        UpdateServer.App notes = new UpdateServer.App(NOTES, 2, "2.0", Files.readAllBytes(Paths.get("target/apks/com.example.notes-2.apk")));
        notes.forceDownload = 2;
        notes.iconExists = 16;
        notes.dialogTitle = "Notes";
        notes.dialogContent = "Notes is ready to install.";
        catalog.apps.add(notes);
        // 32:30 is 08:30 on the second day; the download at 22:10 follows the screen going off at
        // 22:00.
        event("22:00", "screen_off").event("32:30", "screen_on").event("32:31", "user_present");
        boot();
        // Thirty-three hours reach 09:00 on the second day, with the dialog up since 32:31.
        host.run(Duration.ofHours(33));
        assertEquals(asList("22:10"), heard("Download_Feedback", NOTES));
        // The record stays while the install waits for the user.
        assertEquals(asList(NOTES + " 2"), rows());

        // The latest dialog Robolectric has seen, which must be the install dialog and must still
        // be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Notes", ((TextView) dialog.findViewById(color.support.v7.R.id.alert_title)).getText().toString());
        assertEquals("Notes is ready to install.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1 is the positive button, labelled with the app's install-only text.
        assertEquals(host.app.getString(R.string.app_pop_dialog_only_install),
                ((TextView) dialog.findViewById(android.R.id.button1)).getText().toString());
        return dialog;
    }

    @Test
    public void userPresentShowsTheInstallDialogWhoseInstallButtonInstalls() throws Exception {
        Dialog dialog = installDialog();

        dialog.findViewById(android.R.id.button1).performClick();
        // Five minutes give the host time to answer the committed PackageInstaller session.
        host.run(Duration.ofMinutes(5));

        assertFalse(dialog.isShowing());
        assertEquals(2, installed(NOTES));
        // Once the app is installed, its record is gone.
        assertEquals(asList(), rows());
        // The feedback's time reads 32:31, not the 33:00 of the click.
        assertEquals(asList("32:31"), heard("Result_Feedback", NOTES));
    }

    @Test
    public void cancellingTheInstallDialogWithDontAskAgainDropsTheUpdate() throws Exception {
        Dialog dialog = installDialog();

        // The decor view's first CheckBox is taken as the don't-ask-again box; button2 is the
        // negative button.
        checkBox(dialog.getWindow().getDecorView()).performClick();
        dialog.findViewById(android.R.id.button2).performClick();
        // Eight hours reach 41:00, past the check at 40:00.
        host.run(Duration.ofHours(8));

        assertFalse(dialog.isShowing());
        // dropped, and the check at 40:00 offers it no more
        assertEquals(asList(), rows());
        // Checks come every 8 hours from 08:00; the last one, after the cancel, brings back no
        // record.
        assertEquals(asList("08:00", "16:00", "24:00", "32:00", "40:00"), heard("Query_Update", NOTES));
        assertEquals(asList(), heard("Result_Feedback", NOTES));
    }

    /**
     * Depth-first search of the view tree for the first CheckBox, returning null when there is
     * none; a null here fails the click with a NullPointerException.
     */
    private static CheckBox checkBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = checkBox(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aNewConfigFromTheRomUpdateProviderIsStoredAndReschedulesTheJob() throws Exception {
        boot();
        // One minute lets the app read the version 1 config that the host put into the provider at
        // boot, on its READ_CONFIG_SELF.
        host.run(Duration.ofMinutes(1));

        // The ROM-update app receives version 2 of the config, keeps it in its provider and says so
        ContentValues row = new ContentValues();
        row.put("version", 2);
        row.put("xml", "<config><CheckUpdateTimesForJob>6</CheckUpdateTimesForJob><CheckUpdateTime>4</CheckUpdateTime>"
                + "<LowPowerThresh>30</LowPowerThresh></config>");
        // Replaces the row the host inserted, selected by its filtername.
        host.app.getContentResolver().update(Uri.parse("content://com.nearme.romupdate.provider.db/update_list"), row,
                "filtername=?", new String[] {"sys_sau_config_list"});
        host.app.sendBroadcast(new Intent("oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
                .putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", new ArrayList<>(asList("sys_sau_config_list"))));
        // A zero duration delivers the broadcast and the work it starts without moving the clock.
        host.run(Duration.ZERO);

        SharedPrefManager settings = new SharedPrefManager(host.app, 0);
        // The defaults passed in apply only when a key is absent, so reading 6 and 30 shows that
        // the new config was stored.
        assertEquals(6, settings.getIntOrDefault("check_update_time_for_job", 3));
        assertEquals(30, settings.getIntOrDefault("low_power_thresh", 20));
        // 20191010 is the id of the app's periodic job, whose latency is now 4 hours.
        assertEquals(Duration.ofHours(4).toMillis(),
                host.app.getSystemService(JobScheduler.class).getPendingJob(20191010).getMinLatencyMillis());
    }

    @Test
    public void aRemovedPackageLosesItsRecordAndIsNotCheckedUntilItIsAddedAgain() throws Exception {
        offerClock();
        // The package_added event doubles as a package entry, so the clock comes back at version
        // 1.
        event("09:00", "package_removed", "pkgName", CLOCK).event("17:00", "package_added", "pkgName", CLOCK, "versionCode", 1);
        boot();

        // At 10:00 the removal at 09:00 has dropped the record made by the 08:00 check.
        host.run(Duration.ofHours(10));
        assertEquals(asList(), rows());

        // This reaches 26:00, past the re-add at 17:00 and the check at 24:00.
        host.run(Duration.ofHours(16));
        // the check at 16:00 leaves the removed clock alone; the one at 24:00 asks again
        assertEquals(asList("08:00", "24:00"), heard("Query_Update", CLOCK));
        assertEquals(asList(CLOCK + " 2"), rows());
    }
}
