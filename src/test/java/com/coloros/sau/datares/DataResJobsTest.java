/*
 * Builds resource packages in memory as zips, offers them through a catalog of the update server,
 * and boots a SystemHost whose device already holds version 1 of each code. After running
 * simulated hours, the tests check the files under the fixed resource paths, the stored config
 * version, the broadcasts and the result feedback the server received. Each test fills the catalog
 * through offer before it boots, because boot hands that same catalog to the host. Every code
 * passed to boot is recorded so that the cleanup after each test can remove its directories.
 */
package com.coloros.sau.datares;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.coloros.sau.SystemHost;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import updateserver.UpdateServer;

/**
 * A7 and A8 from the app's start: a data resource queried, downloaded at screen off, installed by
 * DataResService and fed back; a parameter set through ResParamService and sent with the next
 * query; and the packages the install refuses. The resources live under the app's fixed paths,
 * under codes of these tests' own, removed afterwards.
 */
@RunWith(SystemHost.Runner.class)
@LazyApplication(LazyLoad.ON)
public class DataResJobsTest {
    /**
     * Installed files of a code live under this directory followed by the code, such as
     * res/sau_test_a7/cities.txt.
     */
    private static final String RES = "/data/oppo/common/sau_res/res/";
    /**
     * Filled by offer and handed to the host by boot, so offers have to be made before boot.
     */
    private final UpdateServer.Catalog catalog = new UpdateServer.Catalog();
    /**
     * Every code that boot installs, used by the cleanup and by the final check of the refusal
     * test.
     */
    private final List<String> codes = new ArrayList<>();

    // A device holding version 1 of each code, whose screen goes off at 08:30 after the check at 08:00
    private SystemHost boot(JSONObject device, String... installed) throws Exception {
        JSONArray resources = new JSONArray();
        for (String code : installed) {
            codes.add(code);
            resources.put(new JSONObject().put("businessCode", code).put("version", 1));
        }
        // This replaces any events already on the device, so the screen-off at 08:30 is the only
        // scheduled event.
        device.put("installedResources", resources)
                .put("events", new JSONArray().put(new JSONObject().put("at", "08:30").put("event", "screen_off")));
        return SystemHost.boot(device, catalog);
    }

    // Version 2 of a code: forced, unzipped, allowed on mobile data (cfgValue 4 | 64 | 128)
    private UpdateServer.Resource offer(String code, byte[] pkg) {
        // Version 2 is above the installed version 1, so the 08:00 query has an update to offer.
        UpdateServer.Resource res = new UpdateServer.Resource(code, 2, code + "_2.zip", pkg);
        res.cfgValue = 196;
        catalog.resources.add(res);
        return res;
    }

    // A package: sau_resource.xml with the given entries and list, and each file under resource/
    private static byte[] pkg(String patchs, String fileList, Object... files) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("sau_resource.xml"));
            zip.write(("<resource><patchs>" + patchs + "</patchs><fileList>" + fileList + "</fileList></resource>")
                    .getBytes(StandardCharsets.UTF_8));
            // Each file goes under resource/, which is where the entries of sau_resource.xml name
            // it.
            for (int i = 0; i < files.length; i += 2) {
                zip.putNextEntry(new ZipEntry("resource/" + files[i]));
                zip.write((byte[]) files[i + 1]);
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        // MD5 as 32 lowercase hex digits. Signum 1 keeps a digest with a high first bit positive,
        // and the zero padding keeps leading zeros, so a digest starting 0x0a prints as 0a….
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static JSONObject resultFeedback(SystemHost host, String code) {
        // Returns the first feedback request for the code, because several codes can report in the
        // same run.
        for (JSONObject request : host.server.received("Resource_Result_Feedback")) {
            if (code.equals(request.optString("businessCode"))) {
                return request;
            }
        }
        throw new AssertionError("no result feedback for " + code);
    }

    @After
    public void removeResources() {
        for (String code : codes) {
            // The config, installed and temporary directories are all removed, because the paths
            // are fixed and would otherwise carry over into the next test.
            DataResUtil.removePath("/data/oppo/common/sau_res/config/" + code, true);
            DataResUtil.removePath(RES + code, true);
            DataResUtil.removePath("/data/oppo/common/sau_res/res_tmp/" + code, true);
        }
        // This file is removed as well, because parameters may be written to it.
        new File("/data/oppo/common/sau_res/set_param.xml").delete();
    }

    @Test
    public void packageIsDownloadedPatchedInstalledToldToItsAppAndFedBack() throws Exception {
        byte[] oldCities = "Paris\n".getBytes(StandardCharsets.UTF_8);
        byte[] cities = "Paris\nLyon\n".getBytes(StandardCharsets.UTF_8);
        byte[] rivers = "Seine\n".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // A bsdiff patch from the old cities file to the new one. Its MD5, and those of both ends,
        // go into the patch entry.
        Diff.diff(oldCities, cities, patch);
        // The add entry named add_rivers.txt is expected to land as rivers.txt, the part after the
        // underscore. The patch entry rebuilds cities.txt from the base written below.
        UpdateServer.Resource res = offer("sau_test_a7", pkg(
                "<file><type>add</type><name>add_rivers.txt</name><allMd5>" + md5(rivers) + "</allMd5></file>"
                        + "<file><type>patch</type><name>cities.patch</name><baseFileName>cities.txt</baseFileName>"
                        + "<baseMd5>" + md5(oldCities) + "</baseMd5><patchMd5>" + md5(patch.toByteArray())
                        + "</patchMd5><allMd5>" + md5(cities) + "</allMd5></file>",
                "<file><path>cities.txt</path><md5>" + md5(cities) + "</md5></file>"
                        + "<file><path>rivers.txt</path><md5>" + md5(rivers) + "</md5></file>",
                "add_rivers.txt", rivers, "cities.patch", patch.toByteArray()));
        // The app that is bound to this code and is expected to receive the update broadcast.
        res.bindPkgNameList = "com.example.weather";
        JSONObject device = new JSONObject().put("packages",
                new JSONArray().put(new JSONObject().put("pkgName", "com.example.weather").put("versionCode", 1)));
        SystemHost host = boot(device, "sau_test_a7");
        // The old base file is written after boot but before any time runs, so it is in place when
        // the patch is applied. Its MD5 matches baseMd5.
        new File(RES + "sau_test_a7").mkdirs();
        Files.write(new File(RES + "sau_test_a7/cities.txt").toPath(), oldCities);

        // Nine hours covers the 08:00 query and the 08:30 screen-off at which the download and
        // install happen.
        host.run(Duration.ofHours(9));

        assertArrayEquals(cities, Files.readAllBytes(new File(RES + "sau_test_a7/cities.txt").toPath()));
        assertArrayEquals(rivers, Files.readAllBytes(new File(RES + "sau_test_a7/rivers.txt").toPath()));
        // The config now records version 2, which is how the install counts as done.
        assertEquals(2, DataResUtil.getConfigVersion("sau_test_a7"));
        boolean told = false;
        // Any one broadcast suffices, but it must carry this action, target the bound package and
        // name both the code and the new version.
        for (Intent broadcast : shadowOf(host.app).getBroadcastIntents()) {
            told |= "com.coloros.sau.DATARES_UPDATE".equals(broadcast.getAction())
                    && "com.example.weather".equals(broadcast.getPackage())
                    && "sau_test_a7".equals(broadcast.getStringExtra("code")) && broadcast.getIntExtra("version", 0) == 2;
        }
        assertTrue(told);
        // A result of 1 is success, and 0 is failure in the refusal test.
        assertEquals(1, resultFeedback(host, "sau_test_a7").getInt("result"));
    }

    @Test
    public void parameterSetThroughResParamServiceIsSentWithTheNextQuery() throws Exception {
        // A parameter is stored for a code before the start. No resource is installed or offered.
        JSONObject device = new JSONObject().put("parameters",
                new JSONArray().put(new JSONObject().put("code", "sau_test_weather").put("paramKey", "city").put("paramValue", "Lyon")));
        SystemHost host = boot(device);

        // Eight hours reaches the 08:00 query, which is all this test needs.
        host.run(Duration.ofHours(8));

        JSONObject query = host.server.received("Resource_Query_Update").get(0);
        // The parameter is expected to travel in extendParam, under its key.
        assertEquals("Lyon", query.getJSONObject("extendParam").getString("city"));
    }

    @Test
    public void unsignedPackageAndOneWhoseFileDoesNotMatchItsListAreRefusedAndReported() throws Exception {
        byte[] rivers = "Seine\n".getBytes(StandardCharsets.UTF_8);
        String add = "<file><type>add</type><name>add_rivers.txt</name><allMd5>%s</allMd5></file>";
        String list = "<file><path>rivers.txt</path><md5>" + md5(rivers) + "</md5></file>";
        // Same valid content as the others, but served unsigned. It is expected to be refused with
        // errorType -8.
        offer("sau_test_unsigned", pkg(String.format(add, md5(rivers)), list, "add_rivers.txt", rivers)).unsigned = true;
        // The allMd5 value belongs to a one-byte array, not to the file, so the check fails with
        // errorType -2.
        offer("sau_test_mismatch", pkg(String.format(add, md5(new byte[] {1})), list, "add_rivers.txt", rivers));
        // an add entry whose name has no part after an underscore to install under
        offer("sau_test_noname", pkg("<file><type>add</type><name>rivers.txt</name><allMd5>" + md5(rivers) + "</allMd5></file>",
                list, "rivers.txt", rivers));
        // All three codes are installed at version 1, so each gets an offer of version 2 in the
        // same run.
        SystemHost host = boot(new JSONObject(), "sau_test_unsigned", "sau_test_mismatch", "sau_test_noname");

        host.run(Duration.ofHours(9));

        JSONObject unsigned = resultFeedback(host, "sau_test_unsigned");
        assertEquals(0, unsigned.getInt("result"));
        assertEquals(-8, unsigned.getInt("errorType"));
        JSONObject mismatch = resultFeedback(host, "sau_test_mismatch");
        assertEquals(0, mismatch.getInt("result"));
        assertEquals(-2, mismatch.getInt("errorType"));
        JSONObject noName = resultFeedback(host, "sau_test_noname");
        assertEquals(0, noName.getInt("result"));
        assertEquals(-3, noName.getInt("errorType"));
        assertEquals("failed to get add-type fileName from rivers.txt", noName.getString("errorKey"));
        // None of the refused packages leaves its file behind, and each config stays at version 1.
        for (String code : codes) {
            assertFalse(new File(RES + code + "/rivers.txt").exists());
            assertEquals(1, DataResUtil.getConfigVersion(code));
        }
    }
}
