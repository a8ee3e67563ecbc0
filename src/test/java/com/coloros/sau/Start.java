package com.coloros.sau;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * The app's start (see the README): boots the device on the catalog file named by -Dcatalog, plays
 * the system for the catalog's "hours" of device time and prints what the app did. Its name keeps it
 * out of the test run.
 */
@RunWith(SystemHost.Runner.class)
@LazyApplication(LazyLoad.ON)
public class Start {
    @Test
    public void start() throws Exception {
        File catalog = new File(System.getProperty("catalog"));
        // A fresh device: the data-resource store under the app's fixed paths starts empty
        for (String store : new String[] {"/data/oppo/common/sau_res", "/data/oppo_lib/sau_res"}) {
            File[] files = new File(store).listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                SystemHost.deleteTree(files[i]);
            }
        }
        SystemHost host = SystemHost.boot(catalog);
        int hours = new JSONObject(new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8))
                .optInt("hours", SystemHost.DEFAULT_HOURS);
        host.run(Duration.ofHours(hours));
        host.print(System.out);
    }
}
