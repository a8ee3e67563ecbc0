package com.coloros.sau;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.coloros.sau.db.ZipInfoContract;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SharedPrefManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import updateserver.UpdateServer;

/**
 * A5 and A6 from the app's start: a data package set up by its script, an A/B package applied by
 * the update engine, silently or from its install dialog, a system package handed to recovery, and
 * the packages that the setup and the engine refuse.
 */
@RunWith(SystemHost.Runner.class)
@LazyApplication(LazyLoad.ON)
public class ZipUpdateTest {
    private static final File CATALOG = new File("stubs/updateserver/zip-catalog.json");

    private SystemHost host;

    // The device of the shipped catalog (OTA V1 with virtual A/B, the screen off at 08:30)
    private static JSONObject device() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(CATALOG.toPath()), StandardCharsets.UTF_8));
    }

    // The device given, its server offering the one zip given, which the check at 08:00 finds
    private void run(JSONObject device, UpdateServer.Zip zip) throws Exception {
        run(device, zip, 9);
    }

    private void run(JSONObject device, UpdateServer.Zip zip, int hours) throws Exception {
        zip.forceDownload = 2;
        UpdateServer.Catalog catalog = new UpdateServer.Catalog();
        catalog.zips.add(zip);
        host = SystemHost.boot(device, catalog);
        host.run(Duration.ofHours(hours));
    }

    // The zip offered with its dialog, which shows when the user unlocks, a day after the start;
    // the user picks its first option, whose label this gives
    private CharSequence installFromItsDialog(UpdateServer.Zip zip) throws Exception {
        zip.dialogContent = "New system";
        JSONObject device = device();
        device.getJSONArray("events").put(new JSONObject().put("at", "09:00").put("event", "screen_on"))
                .put(new JSONObject().put("at", "33:01").put("event", "user_present"));
        run(device, zip, 34);
        ListView items = ShadowDialog.getLatestDialog().findViewById(color.support.v7.R.id.select_list);
        CharSequence picked = ((TextView) items.getChildAt(0)).getText();
        items.performItemClick(items.getChildAt(0), 0, 0);
        host.run(Duration.ofHours(1));
        return picked;
    }

    // The zip's bytes with the named entry's bytes changed by edit
    private static byte[] edit(byte[] zip, String name, UnaryOperator<byte[]> edit) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
                ZipOutputStream edited = new ZipOutputStream(out)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                edited.putNextEntry(new ZipEntry(entry.getName()));
                edited.write(entry.getName().equals(name) ? edit.apply(bytes) : bytes);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] shipped(String name) throws IOException {
        return Files.readAllBytes(new File(CATALOG.getParentFile(), name).toPath());
    }

    // The results the server heard on Zip_Feedback, as "result errorKey" lines
    private List<String> feedback() {
        List<String> heard = new ArrayList<>();
        for (JSONObject request : host.server.received("Zip_Feedback")) {
            heard.add((request.optInt("result") + " " + request.optString("errorKey")).trim());
        }
        return heard;
    }

    private List<String> reboots() {
        return ((ShadowPowerManager) shadowOf(host.app.getSystemService(PowerManager.class))).getRebootReasons();
    }

    private int zipRows() {
        try (Cursor cursor = host.app.getContentResolver().query(ZipInfoContract.contentUri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aDataPackageIsSetUpByItsScriptFedBackAndTheDeviceRebooted() throws Exception {
        host = SystemHost.boot(CATALOG);
        host.run(Duration.ofHours(9));

        // the script recorded the new data version, which the app then checked
        assertEquals("D2", CommonUtil.getDataId(host.app));
        assertEquals(asList("1"), feedback());
        assertEquals(0, zipRows());
        // reboot flag 1 in data_md5.xml, the screen off: a silent reboot
        assertEquals(asList("silence"), reboots());
    }

    @Test
    public void anABPackageIsAppliedByTheUpdateEngineAndTheDeviceRebooted() throws Exception {
        run(device(), new UpdateServer.Zip("sau_zip_V2.zip", 4, "V2", "000", shipped("sau_zip_V2.zip")));

        String installed = "/data/oppo/coloros/sau/.SAU/zip/sau_system_V2.zip";
        assertEquals(installed, SystemProperties.get("oplus.vab.update.type"));
        // the silent user type, whose reboot the app decides once the engine needs one
        assertEquals(20, Settings.Global.getInt(host.app.getContentResolver(), "vab_update_user_type"));
        assertEquals(6, new SharedPrefManager(host.app, 22).getIntOrDefault("vab_last_status", 0));
        assertEquals(asList("silence"), reboots());
    }

    @Test
    public void anABPackageInstalledFromItsDialogIsAppliedAndLeavesTheRebootToTheUser() throws Exception {
        assertEquals("Install now", installFromItsDialog(new UpdateServer.Zip("sau_zip_V2.zip", 68, "V2", "000", shipped("sau_zip_V2.zip"))));

        assertEquals("/data/oppo/coloros/sau/zip_normal/sau_system_V2.zip", SystemProperties.get("oplus.vab.update.type"));
        // the user type that is shown the engine's progress, whose notification goes once it is applied
        assertEquals(80, Settings.Global.getInt(host.app.getContentResolver(), "vab_update_user_type"));
        assertEquals(asList(), shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications());
        assertEquals(true, new SharedPrefManager(host.app, 22).getBooleanOrDefault("vab_need_reboot", false));
        assertEquals(asList(), reboots());
    }

    @Test
    public void aSystemPackageOnADeviceWithoutVirtualABIsHandedToRecovery() throws Exception {
        JSONObject device = device();
        device.getJSONObject("properties").remove("ro.virtual_ab.enabled");
        run(device, new UpdateServer.Zip("sau_zip_V2.zip", 4, "V2", "000", edit(shipped("sau_zip_V2.zip"), "sau_system_V2.zip",
                ab -> edit(ab, "META-INF/com/android/metadata", metadata -> "ota-type=BLOCK\n".getBytes(StandardCharsets.UTF_8)))));

        assertEquals(asList("recovery-update"), reboots());
        // the result comes from the system once recovery has run
        assertEquals(asList(), feedback());
    }

    @Test
    public void aFileNotMatchingDataMd5StopsTheSetupAndIsReported() throws Exception {
        run(device(), new UpdateServer.Zip("sau_zip_D2.zip", 8, "V1", "D2", edit(shipped("sau_zip_D2.zip"), "sau_data_D2.zip",
                data -> edit(data, "data/notes.txt", notes -> "other notes\n".getBytes(StandardCharsets.UTF_8)))));

        assertEquals(asList("0 setup check md5 filed"), feedback());
        // the script never ran
        assertEquals("001", CommonUtil.getDataId(host.app));
        assertEquals(0, zipRows());
        assertEquals(asList(), reboots());
    }

    @Test
    public void aPayloadNotMatchingItsHashIsRefusedByTheEngineAndTheFailureFedBack() throws Exception {
        run(device(), new UpdateServer.Zip("sau_zip_V2.zip", 4, "V2", "000", edit(shipped("sau_zip_V2.zip"), "sau_system_V2.zip", ab -> {
            byte[] changed = ab.clone();
            int payload = new String(ab, StandardCharsets.ISO_8859_1).indexOf("CrAU");
            changed[payload + 8] ^= 1;
            return changed;
        })));

        // the engine tried again as the app asked, then the failure went through the result
        // receiver: error 10, the payload's hash mismatch
        assertEquals(asList("0 10"), feedback());
        assertEquals(0, zipRows());
        assertEquals(asList(), reboots());
    }

    @Test
    public void aNonABPackageInstalledFromItsDialogOnAnABDeviceEndsTheSetup() throws Exception {
        UpdateServer.Zip zip = new UpdateServer.Zip("sau_zip_V2.zip", 68, "V2", "000", edit(shipped("sau_zip_V2.zip"), "sau_system_V2.zip",
                ab -> edit(ab, "META-INF/com/android/metadata", metadata -> "ota-type=BLOCK\n".getBytes(StandardCharsets.UTF_8))));
        installFromItsDialog(zip);

        // the package can't be installed on this device: the setup ends and drops its record
        assertEquals(0, zipRows());
        assertEquals(asList(), reboots());
    }

    @Test
    public void aFailedABInstallFromItsDialogLeavesANoticeTheUserCanClear() throws Exception {
        UpdateServer.Zip zip = new UpdateServer.Zip("sau_zip_V2.zip", 68, "V2", "000", edit(shipped("sau_zip_V2.zip"), "sau_system_V2.zip", ab -> {
            byte[] changed = ab.clone();
            changed[new String(ab, StandardCharsets.ISO_8859_1).indexOf("CrAU") + 8] ^= 1;
            return changed;
        }));
        installFromItsDialog(zip);

        List<Notification> shown = shadowOf(host.app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(0, shown.get(0).flags & Notification.FLAG_ONGOING_EVENT);
    }
}
