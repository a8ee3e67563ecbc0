/*
 * Runs the app's update jobs directly against a local UpdateServer and checks what they leave
 * behind: rows in the update, zip and data resource tables read through the content resolver,
 * values in numbered SharedPrefManager stores, and the requests the server records. Each test
 * fills its catalog with offered apps, zips or resources and sets up matching local state
 * (installed packages, a stored row, a local config file or a pending report). It then runs one or
 * two jobs and asserts on the result.
 */
package com.coloros.sau.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.coloros.sau.SAUApplication;
import com.coloros.sau.datares.DataResUtil;
import com.coloros.sau.datares.ResConfigInfo;
import com.coloros.sau.db.DataresInfoContract;
import com.coloros.sau.db.UpdateInfoContract;
import com.coloros.sau.db.ZipInfoContract;
import com.coloros.sau.util.SharedPrefManager;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

import updateserver.UpdateServer;

/** The query and feedback halves of the app and zip jobs against the stand-in update server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UpdateJobsTest.App.class)
public class UpdateJobsTest {

    /** The app, started with its server setting pointing at the stand-in. */
    public static class App extends SAUApplication {
        @Override
        public void onCreate() {
            try {
                // These settings are written before super.onCreate, so they are already present
                // while the application starts; the server started here has its own empty catalog,
                // apart from the per-test one.
                Settings.Global.putString(getContentResolver(), "com.coloros.sau.url",
                        UpdateServer.start(new UpdateServer.Catalog()).url());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            Settings.Secure.putInt(getContentResolver(), "user_setup_complete", 1);
            super.onCreate();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty catalog and
     * its own server.
     */
    private final UpdateServer.Catalog catalog = new UpdateServer.Catalog();
    private UpdateServer server;

    @Before
    public void setUp() throws IOException {
        // The app runs with the system uid, which its provider lets list whole tables
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        server = UpdateServer.start(catalog);
    }

    /**
     * Registers the package with Robolectric's package manager, so the jobs find it installed at
     * that versionCode.
     */
    private void install(String pkgName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkgName;
        info.versionCode = versionCode;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private int count(Uri uri, String column, String value) {
        // Counts the rows whose column equals value, passed as a bound selection argument; the
        // cursor is closed on return.
        try (Cursor cursor = context.getContentResolver().query(uri, null, column + "=?", new String[]{value}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void appQueryStoresOnlyTheNewerAppAndDropsTheWithdrawnOne() {
        install("com.example.newer", 3);
        install("com.example.same", 2);
        catalog.apps.add(new UpdateServer.App("com.example.newer", 5, "5.0", new byte[]{1, 2, 3}));
        catalog.apps.add(new UpdateServer.App("com.example.same", 2, "2.0", new byte[]{4, 5}));
        // A stored row for a package that is neither installed nor offered; the jobs are expected
        // to delete it.
        ContentValues withdrawn = new ContentValues();
        withdrawn.put("pkg_name", "com.example.gone");
        context.getContentResolver().insert(UpdateInfoContract.contentUri, withdrawn);

        // The jobs are called directly with run() rather than posted to the handler, with the list
        // query first.
        new QueryAppListTask(context, handler).run();
        new UpdateAllAppRunnable(context, handler, null).run();

        assertEquals(0, count(UpdateInfoContract.contentUri, "pkg_name", "com.example.gone"));
        // Installed 3 against offered 5 leaves one row; the same package at 2 against 2 leaves
        // none.
        assertEquals(1, count(UpdateInfoContract.contentUri, "pkg_name", "com.example.newer"));
        assertEquals(0, count(UpdateInfoContract.contentUri, "pkg_name", "com.example.same"));
    }

    @Test
    public void zipQueryStoresTheOfferedPackage() {
        catalog.zips.add(new UpdateServer.Zip("system_v2.zip", 0x4 | 0x2, "V2", "000", new byte[]{7}));

        new QueryZipUpdateRunnable(context, handler).run();

        assertEquals(1, count(ZipInfoContract.contentUri, "zip_Name", "system_v2.zip"));
        // Store number 3 is expected to hold the offered zip's name under zip_pkg.
        assertEquals("system_v2.zip", new SharedPrefManager(context, 3).getString("zip_pkg"));
    }

    @Test
    public void dataresQueryStoresTheNewerResource() {
        // The app keeps its local configs at a fixed path; the test writes one there and removes it
        ResConfigInfo config = new ResConfigInfo();
        config.setCode("sau_test_res");
        config.setVersion(1);
        config.setConfigPath("/data/oppo/common/sau_res/config/sau_test_res/local_config.xml");
        config.setPath("");
        config.setPermission("");
        config.setBindPackages("");
        config.setUpdateTime("");
        DataResUtil.writeLocalConfig(config);
        // Offered version 2 against the local config's version 1, so the resource counts as newer.
        catalog.resources.add(new UpdateServer.Resource("sau_test_res", 2, "sau_test_res_2.zip", new byte[]{9}));
        try {
            new QueryDataresRunnable(context, handler).run();

            assertEquals(1, count(DataresInfoContract.contentUri, "business_code", "sau_test_res"));
        } finally {
            // Runs even when the assertion fails, so the config directory does not carry over into
            // later tests.
            DataResUtil.removePath(new File(config.getConfigPath()).getParent(), true);
        }
    }

    @Test
    public void zipFeedbackIsReceivedAndClearsTheReport() {
        SharedPrefManager report = new SharedPrefManager(context, 1);
        // A pending report in store 1; after the feedback the key must be gone, so the default -1
        // comes back.
        report.putInt("zip_report_result", 1);

        new ResultFeedbackRunnable(context, "zip_pkg", "V1", "V2", 1, 0, "").run();

        // The server records the Zip_Feedback request, whose toVersion is the fourth constructor
        // argument.
        assertEquals("V2", server.received("Zip_Feedback").get(0).optString("toVersion"));
        assertEquals(-1, report.getIntOrDefault("zip_report_result", -1));
    }

    @Test
    public void unreadableReplyLeavesTheStoreUnchanged() {
        install("com.example.newer", 3);
        catalog.apps.add(new UpdateServer.App("com.example.newer", 5, "5.0", new byte[]{1, 2, 3}));
        // The server now answers in a form the job cannot read: the request still goes out once,
        // but no row is stored.
        server.plainReplies = true;

        new UpdateAllAppRunnable(context, handler, "com.example.newer").run();

        assertEquals(1, server.received("Query_Update").size());
        assertEquals(0, count(UpdateInfoContract.contentUri, "pkg_name", "com.example.newer"));
    }
}
