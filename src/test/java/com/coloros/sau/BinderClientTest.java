/*
 * Boots a JSON device against a catalog offering clock 2 and version 2 of this test's data
 * resource, runs it to 10:00, and inspects what each client app heard. Callback lines are filtered
 * by package or code and matched in order against regex prefixes, or searched for one match. The
 * installed version code and the resource's local config confirm the outcome, and an after-test
 * step deletes the resource's directories.
 */
package com.coloros.sau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.coloros.sau.datares.DataResUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import updateserver.UpdateServer;

/**
 * A9: client apps of the binder service, played by the system host at 09:00: a granted client
 * checks, downloads and installs its app and a data resource and hears each step; callers without
 * the permission, with an old aar, or naming another package are refused. The data resource has a
 * code of this test's own under the app's fixed paths, removed afterwards.
 */
@RunWith(SystemHost.Runner.class)
@LazyApplication(LazyLoad.ON)
public class BinderClientTest {
    private static final String CLOCK = "com.example.clock";
    private static final String CODE = "binderclient";
    /**
     * A JSON fragment spliced into a package entry to give it this permission.
     */
    private static final String SAU = "permissions: ['com.oppo.permission.safe.SAU']";

    private SystemHost host;

    // The server offers clock 2 and version 2 of the code; the device runs until 10:00
    private void boot(String device) throws Exception {
        UpdateServer.Catalog catalog = new UpdateServer.Catalog();
        catalog.apps.add(new UpdateServer.App(CLOCK, 2, "2.0", Files.readAllBytes(Paths.get("target/apks", CLOCK + "-2.apk"))));
        // The resource's bytes are the shipped weather_2.zip, offered under this test's own code
        // as version 2.
        UpdateServer.Resource res = new UpdateServer.Resource(CODE, 2, CODE + "_2.zip",
                Files.readAllBytes(Paths.get("stubs/updateserver/weather_2.zip")));
        res.cfgValue = 196;
        catalog.resources.add(res);
        host = SystemHost.boot(new JSONObject(device), catalog);
        host.run(Duration.ofHours(10));
    }

    @After
    public void removeResource() {
        // The paths are fixed rather than per test, so without this a later run could find version
        // 2 already in place instead of the version its device declares.
        for (String dir : new String[] {"config/", "res/", "res_tmp/"}) {
            DataResUtil.removePath("/data/oppo/common/sau_res/" + dir + CODE, true);
        }
    }

    // The callbacks a client heard about a package or code, in order, each to match a pattern
    private static void assertHeard(ClientApp client, String target, String... patterns) {
        List<String> heard = new ArrayList<>();
        for (String line : new ArrayList<>(client.heard)) {
            // Each line has a prefix up to its first space; the kept text starts after it, and its
            // second word must be the target, e.g. "onError com.example.clock granted=1" targets
            // com.example.clock.
            String what = line.substring(line.indexOf(' ') + 1);
            if (what.startsWith("on") && what.split(" ")[1].equals(target)) {
                heard.add(what);
            }
        }
        // The count is checked first, with everything heard as the message, so a missing or extra
        // callback shows the full list.
        assertEquals(heard.toString(), patterns.length, heard.size());
        for (int i = 0; i < patterns.length; i++) {
            // Appending .* makes each pattern a prefix match; a pattern ending in $ must reach the
            // line's end, and (\\d+)/\\1 needs both numbers equal, as in 512/512.
            assertTrue(heard.get(i), heard.get(i).matches(patterns[i] + ".*"));
        }
    }

    private static boolean heard(ClientApp client, String pattern) {
        for (String line : new ArrayList<>(client.heard)) {
            // The first 12 characters and a space are skipped; pattern is a regular expression, so
            // its dots match any character.
            if (line.matches(".{12} " + pattern + ".*")) {
                return true;
            }
        }
        return false;
    }

    private long installed(String pkgName) throws Exception {
        return host.app.getPackageManager().getPackageInfo(pkgName, 0).getLongVersionCode();
    }

    @Test
    public void aClientChecksDownloadsAndInstallsItsAppAndItsDataResource() throws Exception {
        boot("{packages: [{pkgName: 'com.example.clock', versionCode: 1, " + SAU + "}],"
                + " installedResources: [{businessCode: 'binderclient', version: 1}],"
                + " clients: [{pkgName: 'com.example.clock', at: '09:00', resources: ['binderclient']}]}");

        ClientApp client = host.clients.get(0);
        assertHeard(client, CLOCK, "onError com.example.clock granted=1",
                "onAppUpdate com.example.clock packageName=com.example.clock, newVersionCode=2,",
                "onStatusChanged com.example.clock 1",
                "onProgress com.example.clock (\\d+)/\\1 status=8",
                "onComplete com.example.clock 0$");
        assertEquals(2, installed(CLOCK));
        assertHeard(client, CODE, "onDataresUpdate binderclient busCode=binderclient, currentVersion=1, versionCode=2,",
                "onInstallStatus binderclient 1",
                "onDownloadProgress binderclient (\\d+)/\\1 status=8",
                "onDownloadStatus binderclient 1$");
        assertEquals(2, DataResUtil.getLocalConfig(CODE).version);
    }

    @Test
    public void callersWithoutThePermissionWithAnOldAarOrNamingAnotherPackageAreRefused() throws Exception {
        boot("{packages: [{pkgName: 'com.example.clock', versionCode: 1}, {pkgName: 'com.example.notes', versionCode: 1, " + SAU + "},"
                + " {pkgName: 'com.example.maps', versionCode: 3, " + SAU + "}],"
                + " clients: [{pkgName: 'com.example.clock', at: '09:00'}, {pkgName: 'com.example.notes', at: '09:00'},"
                + " {pkgName: 'com.example.maps', at: '09:00', aarVersion: 3}]}");
        ClientApp clock = host.clients.get(0);
        ClientApp notes = host.clients.get(1);
        ClientApp maps = host.clients.get(2);
        assertTrue(heard(clock, "onError com.example.clock granted=0"));
        // Maps has the permission but an aarVersion of 3, and is refused like clock, which lacks
        // it.
        assertTrue(heard(maps, "onError com.example.maps granted=0"));
        assertTrue(heard(notes, "onError com.example.notes granted=1"));

        // Each call returns false; the reasons are checked after the hour's run.
        assertFalse(clock.call(1, CLOCK, CLOCK, 1));
        assertFalse(maps.call(1, "com.example.maps", CLOCK, 1));
        assertFalse(notes.call(2, CLOCK, CLOCK, ClientApp.DOWNLOAD_AND_INSTALL));
        host.run(Duration.ofHours(1));

        assertTrue(heard(clock, "call 1 .* refused: .*has no permission"));
        // Notes is granted but names clock as its package, which is what this refusal reports.
        assertTrue(heard(notes, "call 2 .* refused: .*is not real callPackageName"));
        for (ClientApp client : host.clients) {
            assertFalse(heard(client, "onAppUpdate com.example.clock"));
        }
        // Clock stays at version 1 since no client's call got through.
        assertEquals(1, installed(CLOCK));
    }
}
