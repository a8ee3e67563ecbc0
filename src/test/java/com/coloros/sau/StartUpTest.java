/*
 * Checks what the app does as it starts on a device with no events and an empty server catalog:
 * the services it starts, the config broadcast it sends, and the periodic job it schedules. It
 * also checks that one run of that job sends the four update checks to SAUAppService. Each test
 * boots its own host in @Before, and host.started holds every service start in the order the app
 * asked for it.
 */
package com.coloros.sau;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.coloros.sau.aidl.SauBinderUpdateService;
import com.coloros.sau.service.JobUpdateService;
import com.coloros.sau.service.SAUAppService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import updateserver.UpdateServer;

/** A1 and A2: the app's start-up and its periodic check, on a device the system host plays. */
@RunWith(SystemHost.Runner.class)
@LazyApplication(LazyLoad.ON)
public class StartUpTest {
    private SystemHost host;

    @Before
    public void boot() throws Exception {
        // An empty device state and catalog: no packages, events or offers.
        host = SystemHost.boot(new JSONObject(), new UpdateServer.Catalog());
    }

    @Test
    public void startUpStartsBothServicesReadsItsConfigAndSchedulesTheJob() {
        // These are the first two starts, recorded before the host has run anything.
        assertEquals(asList(SAUAppService.class.getName(), SauBinderUpdateService.class.getName()),
                asList(host.started.get(0).getComponent().getClassName(), host.started.get(1).getComponent().getClassName()));
        assertEquals("appInit", host.started.get(0).getStringExtra("type"));
        boolean readConfig = false;
        // Every broadcast the app has sent so far, read from Robolectric's record.
        for (Intent broadcast : shadowOf(host.app).getBroadcastIntents()) {
            readConfig |= "com.coloros.sau.READ_CONFIG_SELF".equals(broadcast.getAction());
        }
        assertTrue(readConfig);

        // Runs what is due now without moving the clock, so the work queued at start-up gets done.
        host.run(Duration.ZERO);

        // getPendingJob returns null when no job has that id, which would fail the next line.
        JobInfo job = host.app.getSystemService(JobScheduler.class).getPendingJob(20191010);
        assertEquals(JobUpdateService.class.getName(), job.getService().getClassName());
    }

    @Test
    public void theJobSendsTheChecksToSAUAppService() {
        // 8 hours: the job's latency at the default three checks a day
        host.run(Duration.ofHours(8));

        List<String> checks = new ArrayList<>();
        for (Intent start : host.started) {
            // A start may have no action; starts without one, and those that are not checks, are
            // skipped.
            if (start.getAction() != null && start.getAction().startsWith("com.coloros.sau.CHECK_")) {
                assertEquals(SAUAppService.class.getName(), start.getComponent().getClassName());
                checks.add(start.getAction());
            }
        }
        // One run of the job sends these four checks, in this order.
        assertEquals(asList("com.coloros.sau.CHECK_DATARES_UPDATE", "com.coloros.sau.CHECK_SYS_APP_UPDATE",
                "com.coloros.sau.CHECK_ZIP_UPDATE", "com.coloros.sau.CHECK_HOTFIX_UPDATE"), checks);
    }
}
