package com.coloros.sau;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.IUpdateEngine;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.RecoverySystem;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.widget.TextView;

import com.coloros.sau.datares.DataResUtil;
import com.coloros.sau.datares.ResConfigInfo;
import com.coloros.sau.db.DataresInfoContract;
import com.coloros.sau.db.UpdateInfoContract;
import com.coloros.sau.db.ZipInfoContract;
import com.coloros.sau.patch.ApplyPatch;
import com.coloros.sau.update.crypto.CryptoUtil;
import com.heytap.mcssdk.a_2;
import com.oppo.hephaestus.HephaestusService;
import com.oppo.hephaestus.IHephaestusService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import romupdate.RomUpdateProvider;
import updateengine.UpdateEngineService;
import updateserver.UpdateServer;

/**
 * The system's part for the update app under Robolectric, played as a device plays it. It sets the
 * device state the app reads (verity enforcing, the system uid, setup complete, the log switch, the
 * server URL setting, the catalog's system properties, the system's daemons and trusted
 * certificates, a full battery, free space, the ROM-update config, the installed packages and data
 * resources), boots the app from its manifest, and then, until nothing is due, runs the
 * started and bound services, the scheduled job, alarms, broadcasts, loopers and threads, plays the
 * catalog's device events, and completes PackageInstaller sessions.
 * A catalog (see the README) gives the stand-in server's content and the device's state. A class
 * that boots it runs with @RunWith(SystemHost.Runner.class) and @LazyApplication(LazyLoad.ON), so
 * that the app starts only once the device is set up.
 */
public final class SystemHost {
    /** The device time a run covers when its catalog names no "hours". */
    public static final int DEFAULT_HOURS = 24;
    /** The app's data-resource store, a fixed path of the device. */
    private static final String SAU_RES = "/data/oppo/common/sau_res";
    /** The device's data version file, a fixed path of the device. */
    private static final String DATA_PROP = "/data/oppo/coloros/data.prop";

    private static SystemHost current;

    public final Application app;
    public final UpdateServer server;
    /** Every service start the app asked for, in order. */
    public final List<Intent> started = Collections.synchronizedList(new ArrayList<>());
    /** The client apps of the binder service that the catalog names. */
    public final List<ClientApp> clients = new ArrayList<>();

    private final Object activityThread = RuntimeEnvironment.getActivityThread();
    private final Set<Thread> systemThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
    private final Deque<Intent> starts = new ArrayDeque<>();
    private final Deque<Object[]> binds = new ArrayDeque<>();
    private final Deque<Object[]> installs = new ArrayDeque<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<JobInfo, Long> jobsDue = new IdentityHashMap<>();
    private final TreeMap<Long, List<JSONObject>> events = new TreeMap<>();
    private File catalogDir;
    private int nextUid = Process.FIRST_APPLICATION_UID;
    private int startId;
    /** While false, committed PackageInstaller sessions get no answer, as from a stuck installer. */
    public boolean installerAnswers = true;

    /** Reads a catalog file and boots the device on it. */
    public static SystemHost boot(File catalogFile) throws IOException, JSONException {
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(catalogFile.toPath()), StandardCharsets.UTF_8));
        return boot(catalog, UpdateServer.Catalog.read(catalogFile, catalog), catalogFile.getParentFile());
    }

    /**
     * Boots the device with the given device state and the stand-in server serving serverCatalog;
     * the files that the device state names are read from the working directory.
     */
    public static SystemHost boot(JSONObject device, UpdateServer.Catalog serverCatalog) throws IOException, JSONException {
        return boot(device, serverCatalog, null);
    }

    private static SystemHost boot(JSONObject device, UpdateServer.Catalog serverCatalog, File dir) throws IOException, JSONException {
        UpdateServer server = UpdateServer.start(serverCatalog);
        ShadowSystemProperties.override("ro.boot.veritymode", "enforcing");
        ShadowSystemProperties.override("persist.sys.assert.panic", "true");
        JSONObject properties = device.optJSONObject("properties");
        for (Iterator<String> names = properties == null ? Collections.emptyIterator() : properties.keys(); names.hasNext(); ) {
            String name = names.next();
            ShadowSystemProperties.override(name, properties.getString(name));
        }
        // The system's daemons and the certificates it trusts for data packages (the app's own)
        ShadowServiceManager.addBinderService("hephaestus", IHephaestusService.class, new HephaestusService());
        if (SystemProperties.getBoolean("ro.virtual_ab.enabled", false)) {
            ShadowServiceManager.addBinderService("android.os.UpdateEngineService", IUpdateEngine.class, new UpdateEngineService());
        }
        // The data version that a data package's script records, none yet
        Files.deleteIfExists(new File(DATA_PROP).toPath());
        File certs = new File("/system_ext/etc/security/orescerts.zip");
        certs.getParentFile().mkdirs();
        Files.copy(new File("src/main/assets/orescerts.zip").toPath(), certs.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ShadowProcess.setUid(Process.SYSTEM_UID);
        ShadowAlarmManager.setAutoSchedule(true);
        // 4 GiB free in /data, in blocks of 4 KiB
        ShadowStatFs.registerStats("/data", 1 << 21, 1 << 20, 1 << 20);
        // Robolectric keeps the settings in tables of its own, whatever the resolver
        Settings.Secure.putInt(null, "user_setup_complete", 1);
        Settings.Global.putString(null, "com.coloros.sau.url", server.url());
        SystemHost host = new SystemHost(server);
        host.receive(device, serverCatalog, dir);
        return host;
    }

    private SystemHost(UpdateServer server) {
        this.server = server;
        current = this;
        ShadowLog.setTimeSupplier(() -> {
            long t = SystemClock.uptimeMillis();
            return String.format("%02d:%02d:%02d.%03d", t / 3600000, t / 60000 % 60, t / 1000 % 60, t % 1000);
        });
        // Robolectric creates the manifest's application here, and its onCreate runs
        this.app = RuntimeEnvironment.getApplication();
    }

    // The battery, the packages on the device (from their APK where the entry names one, and updated
    // at lastUpdateTime where it gives one) and the ROM-update config, whose server side keeps
    // downloads on the stand-in's plain http. The app reads that config on the READ_CONFIG_SELF it
    // sent in onCreate, which is delivered once the host runs. Then the data resources the device
    // holds, the parameters another app sets and the device events to come.
    private void receive(JSONObject device, UpdateServer.Catalog serverCatalog, File dir) throws JSONException, IOException {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // The home screen in front, and the vendor features the catalog turns on
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
        homeFilter.addCategory(Intent.CATEGORY_HOME);
        homeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = home;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(front));
        JSONArray features = device.optJSONArray("features");
        for (int i = 0; features != null && i < features.length(); i++) {
            Settings.Global.putInt(null, features.getString(i), 1);
        }
        catalogDir = dir;
        JSONArray packages = device.optJSONArray("packages");
        for (int i = 0; packages != null && i < packages.length(); i++) {
            installPackage(packages.getJSONObject(i));
        }
        JSONObject config = device.optJSONObject("config") == null ? new JSONObject() : device.getJSONObject("config");
        StringBuilder xml = new StringBuilder("<config>");
        for (String kind : new String[] {"App", "Zip", "Hotfix", "DataRes"}) {
            config.put(kind + "DownloadUseHttps", config.optInt(kind + "DownloadUseHttps", 0));
        }
        for (Iterator<String> tags = config.keys(); tags.hasNext(); ) {
            String tag = tags.next();
            xml.append('<').append(tag).append('>').append(config.get(tag)).append("</").append(tag).append('>');
        }
        ContentValues row = new ContentValues();
        row.put("filtername", "sys_sau_config_list");
        row.put("version", 1);
        row.put("xml", xml.append("</config>").toString());
        Robolectric.buildContentProvider(RomUpdateProvider.class).create("com.nearme.romupdate.provider.db").get()
                .insert(Uri.parse("content://com.nearme.romupdate.provider.db/update_list"), row);
        receiveResources(device, serverCatalog);
        JSONArray clientApps = device.optJSONArray("clients");
        for (int i = 0; clientApps != null && i < clientApps.length(); i++) {
            clients.add(new ClientApp(app, clientApps.getJSONObject(i)));
        }
        JSONArray times = device.optJSONArray("events");
        for (int i = 0; times != null && i < times.length(); i++) {
            // "hh:mm" of device time, hours past 24 being the days after
            String[] time = times.getJSONObject(i).getString("at").split(":");
            long at = (Long.parseLong(time[0]) * 60 + Long.parseLong(time[1])) * 60000L;
            events.computeIfAbsent(at, t -> new ArrayList<>()).add(times.getJSONObject(i));
        }
    }

    private void installPackage(JSONObject entry) throws JSONException, IOException {
        PackageInfo pkg = new PackageInfo();
        if (entry.has("file")) {
            pkg = installApk(Files.readAllBytes(new File(catalogDir, entry.getString("file")).toPath()), 0);
        } else {
            pkg.packageName = entry.getString("pkgName");
            pkg.versionCode = entry.getInt("versionCode");
        }
        pkg.lastUpdateTime = entry.optLong("lastUpdateTime");
        grant(pkg, nextUid++, entry.optJSONArray("permissions"));
        shadowOf(app.getPackageManager()).installPackage(pkg);
    }

    // The data-resource store under its fixed paths holds the catalog's installedResources (a
    // local config each), nothing else of the codes named, and, when the catalog gives parameters,
    // those alone, each set as the app that owns it sets one, through ResParamService.
    private void receiveResources(JSONObject device, UpdateServer.Catalog serverCatalog) throws JSONException, IOException {
        new File(SAU_RES).mkdirs();
        JSONArray installed = device.optJSONArray("installedResources");
        List<String> codes = new ArrayList<>();
        for (int i = 0; installed != null && i < installed.length(); i++) {
            codes.add(installed.getJSONObject(i).getString("businessCode"));
        }
        for (UpdateServer.Resource res : serverCatalog.resources) {
            codes.add(res.businessCode);
        }
        for (String code : codes) {
            for (String dir : new String[] {SAU_RES + "/config/", SAU_RES + "/res/", SAU_RES + "/res_tmp/", "/data/oppo_lib/sau_res/"}) {
                deleteTree(new File(dir + code));
            }
        }
        for (int i = 0; installed != null && i < installed.length(); i++) {
            ResConfigInfo config = new ResConfigInfo();
            config.code = codes.get(i);
            config.version = installed.getJSONObject(i).getInt("version");
            config.configPath = SAU_RES + "/config/" + config.code + "/local_config.xml";
            config.path = config.permission = config.bindPackages = config.updateTime = "";
            DataResUtil.writeLocalConfig(config);
        }
        JSONArray parameters = device.optJSONArray("parameters");
        if (parameters != null) {
            deleteTree(new File(SAU_RES, "set_param.xml"));
        }
        for (int i = 0; parameters != null && i < parameters.length(); i++) {
            JSONObject parameter = parameters.getJSONObject(i);
            app.startService(new Intent("com.coloros.sau.DATARES_SET_PARAMETER").setPackage(app.getPackageName())
                    .putExtra("code", parameter.getString("code")).putExtra("paramKey", parameter.getString("paramKey"))
                    .putExtra("paramValue", parameter.getString("paramValue")));
        }
    }

    // A package's uid and the permissions it holds, as the package manager keeps them
    private static void grant(PackageInfo pkg, int uid, JSONArray permissions) throws JSONException {
        if (pkg.applicationInfo == null) {
            pkg.applicationInfo = new ApplicationInfo();
            pkg.applicationInfo.packageName = pkg.packageName;
        }
        pkg.applicationInfo.uid = uid;
        pkg.requestedPermissions = new String[permissions == null ? 0 : permissions.length()];
        pkg.requestedPermissionsFlags = new int[pkg.requestedPermissions.length];
        for (int i = 0; i < pkg.requestedPermissions.length; i++) {
            pkg.requestedPermissions[i] = permissions.getString(i);
            pkg.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        }
    }

    static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteTree(children[i]);
        }
        Files.deleteIfExists(file.toPath());
    }

    // A device event of the catalog, played as the system plays it: the screen going off or on
    // (its broadcast follows), the user unlocking, the vendor's boot completed, a package added
    // (installed as at boot), removed or changed (enabled or not), the clock set from the network
    // (time_change), and a push message (its "message" sealed in the app's envelope and handed
    // over by the push client)
    private void play(JSONObject event) {
        try {
            String pkgName = event.optString("pkgName");
            Uri pkg = Uri.fromParts("package", pkgName, null);
            switch (event.getString("event")) {
                case "screen_off":
                case "screen_on":
                    ((ShadowPowerManager) shadowOf(app.getSystemService(PowerManager.class)))
                            .turnScreenOn(event.getString("event").equals("screen_on"));
                    break;
                case "user_present":
                    app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
                    break;
                case "boot_completed":
                    app.sendBroadcast(new Intent("oppo.intent.action.BOOT_COMPLETED"));
                    break;
                case "package_added":
                    installPackage(event);
                    deliver(new Intent("oppo.intent.action.PACKAGE_ADDED", pkg).putExtra(Intent.EXTRA_REPLACING, false));
                    break;
                case "package_removed":
                    shadowOf(app.getPackageManager()).removePackage(pkgName);
                    deliver(new Intent("oppo.intent.action.PACKAGE_REMOVED", pkg).putExtra(Intent.EXTRA_REPLACING, false));
                    break;
                case "package_changed":
                    app.getPackageManager().setApplicationEnabledSetting(pkgName, event.optBoolean("enabled", true)
                            ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                    deliver(new Intent(Intent.ACTION_PACKAGE_CHANGED, pkg));
                    break;
                case "time_change":
                    Settings.Global.putString(null, Settings.Global.AUTO_TIME, "1");
                    app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
                    break;
                case "push":
                    String seed = CryptoUtil.generateRandomKey();
                    a_2.deliver(app, app.getPackageName(), event.optString("id"),
                            CryptoUtil.encrypt(event.getJSONObject("message").toString(), CryptoUtil.deriveKey(seed)) + seed);
                    break;
                default:
                    throw new IllegalArgumentException("unknown device event " + event);
            }
        } catch (JSONException | IOException e) {
            throw new IllegalArgumentException("bad device event " + event, e);
        }
    }

    // A broadcast with data to the manifest's receivers whose filters match it, a new instance
    // each, as the system delivers it (Robolectric registers them by action only)
    private void deliver(Intent broadcast) throws IOException {
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).getConstructor().newInstance()).onReceive(app, broadcast);
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }
    }

    /** Plays the system until nothing more is due within the given device time from now. */
    public void run(Duration duration) {
        long end = SystemClock.uptimeMillis() + duration.toMillis();
        for (int waits = 0; ; ) {
            if (step()) {
                waits = 0;
            } else if (!busyThreads().isEmpty()) {
                if (++waits > 6000) {
                    throw new IllegalStateException("the app's threads never settle: " + busyThreads());
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            } else if (!step() && settled()) {
                // (the step above takes what a thread left as it ended)
                long next = nextDue();
                if (next > end) {
                    return;
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, next - SystemClock.uptimeMillis())));
            }
        }
    }

    // True when the app's threads stay idle a moment: a pool thread handed a task shows as waiting
    // until it runs it
    private boolean settled() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return busyThreads().isEmpty();
    }

    // One round of the system's work that is due now: true when anything ran
    private boolean step() {
        while (!events.isEmpty() && events.firstKey() <= SystemClock.uptimeMillis()) {
            events.pollFirstEntry().getValue().forEach(this::play);
        }
        boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        for (Object[] bind; (bind = poll(binds)) != null; ran = true) {
            ComponentName name = (ComponentName) bind[2];
            IBinder binder = service(name).get().onBind((Intent) bind[0]);
            ((ServiceConnection) bind[1]).onServiceConnected(name, binder);
        }
        for (Intent start; (start = poll(starts)) != null; ran = true) {
            ComponentName name = resolve(start);
            if (name != null) {
                service(name).get().onStartCommand(start, 0, ++startId);
            }
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                it.remove();
                ran = true;
            }
        }
        for (Object[] install; installerAnswers && (install = poll(installs)) != null; ran = true) {
            install((int) install[0], (byte[]) install[1], (IntentSender) install[2]);
        }
        return runDueJobs() || ran;
    }

    // The job scheduler's part: a job runs once its latency has passed, and leaves the schedule
    private boolean runDueJobs() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        boolean ran = false;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            long due = jobsDue.computeIfAbsent(job, j -> SystemClock.uptimeMillis() + j.getMinLatencyMillis());
            if (due <= SystemClock.uptimeMillis()) {
                jobsDue.remove(job);
                scheduler.cancel(job.getId());
                ServiceController<JobService> controller = Robolectric.buildService(jobService(job)).create();
                controller.get().onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(),
                        job.getTransientExtras(), null, 0, false, false, false, null, null, null));
                // The app's job finishes within onStartJob; the system then unbinds it
                controller.destroy();
                ran = true;
            }
        }
        return ran;
    }

    @SuppressWarnings("unchecked")
    private Class<JobService> jobService(JobInfo job) {
        try {
            if (!"android.permission.BIND_JOB_SERVICE".equals(app.getPackageManager().getServiceInfo(job.getService(), 0).permission)) {
                throw new IllegalArgumentException("job service not protected by BIND_JOB_SERVICE: " + job.getService());
            }
            return (Class<JobService>) Class.forName(job.getService().getClassName());
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // The installer's part: a committed APK is parsed and installed, and its status sent back
    private void install(int sessionId, byte[] apk, IntentSender statusReceiver) {
        Intent result = new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId);
        try {
            PackageInfo pkg = installApk(apk, System.currentTimeMillis());
            if (pkg == null) {
                result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_INVALID)
                        .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "not an APK");
            } else {
                shadowOf(app.getPackageManager()).installPackage(pkg);
                result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                        .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, pkg.packageName);
            }
            statusReceiver.sendIntent(app, 0, result, null, null);
        } catch (IOException | IntentSender.SendIntentException e) {
            throw new IllegalStateException(e);
        }
    }

    // The package manager's part of an install: the APK parsed, kept as the package's code and
    // dated as an update of the one installed, whose uid and permissions it keeps (null when it is
    // not an APK)
    private PackageInfo installApk(byte[] apk, long now) throws IOException {
        File codeDir = new File(app.getDataDir().getParentFile(), "app");
        codeDir.mkdirs();
        File file = File.createTempFile("base", ".apk", codeDir);
        Files.write(file.toPath(), apk);
        PackageInfo pkg = app.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        if (pkg == null) {
            file.delete();
            return null;
        }
        pkg.applicationInfo.sourceDir = pkg.applicationInfo.publicSourceDir = file.getPath();
        try {
            PackageInfo installed = app.getPackageManager().getPackageInfo(pkg.packageName,
                    android.content.pm.PackageManager.GET_PERMISSIONS);
            pkg.firstInstallTime = installed.firstInstallTime;
            pkg.applicationInfo.uid = installed.applicationInfo.uid;
            pkg.requestedPermissions = installed.requestedPermissions;
            pkg.requestedPermissionsFlags = installed.requestedPermissionsFlags;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            pkg.firstInstallTime = now;
        }
        pkg.lastUpdateTime = now;
        return pkg;
    }

    private long nextDue() {
        long next = Long.MAX_VALUE;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            Duration at = shadowOf(looper).getNextScheduledTaskTime();
            if (!at.isZero()) {
                next = Math.min(next, at.toMillis());
            }
        }
        for (long due : jobsDue.values()) {
            next = Math.min(next, due);
        }
        return events.isEmpty() ? next : Math.min(next, events.firstKey());
    }

    // The threads the app started that have work: all others wait in a looper with nothing due or
    // in an idle pool. The threads of the stand-in server, okhttp, the JDK's HTTP keep-alive
    // cache and those the JDK starts for a shown window's graphics are left out.
    private List<String> busyThreads() {
        Map<Thread, Looper> loopers = new HashMap<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            loopers.put(looper.getThread(), looper);
        }
        List<String> busy = new ArrayList<>();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread == Thread.currentThread() || systemThreads.contains(thread)
                    || thread.getName().matches("(MockWebServer|OkHttp|Okio) .*|Keep-Alive-Timer|Java2D Disposer|Cleaner-\\d+")) {
                continue;
            }
            boolean waiting = false;
            for (StackTraceElement frame : entry.getValue()) {
                waiting |= frame.getMethodName().equals("getTask") || frame.getMethodName().equals("nativePollOnce");
            }
            Looper looper = loopers.get(thread);
            if (!waiting || thread.getState() == Thread.State.RUNNABLE || (looper != null && !shadowOf(looper).isIdle())) {
                busy.add(thread.getName() + " " + thread.getState());
            }
        }
        return busy;
    }

    private ComponentName resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(ComponentName name) {
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<Service>) Class.forName(name.getClassName())).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, controller);
        }
        return controller;
    }

    private synchronized <T> T poll(Deque<T> queue) {
        return queue.poll();
    }

    private synchronized void queue(Deque<Object[]> queue, Object... request) {
        queue.add(request);
    }

    private synchronized void queue(Intent intent) {
        started.add(intent);
        starts.add(intent);
    }

    /**
     * Prints the app's log, its tables, the dialog showing, the reboots asked (the host doesn't
     * restart the app on one), the data resources, the installed packages, what each client app
     * called and heard and the server's requests.
     */
    public void print(PrintStream out) {
        out.println("== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SAUApplication")) {
            out.println(item.timeString + " " + item.msg);
        }
        for (Uri table : new Uri[] {UpdateInfoContract.contentUri, ZipInfoContract.contentUri, DataresInfoContract.contentUri}) {
            out.println("== " + table.getLastPathSegment());
            try (Cursor cursor = app.getContentResolver().query(table, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    StringBuilder line = new StringBuilder();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        line.append(i == 0 ? "" : ", ").append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                    }
                    out.println(line);
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.println("== dialog");
            for (int id : new int[] {color.support.v7.R.id.alert_title, android.R.id.message, android.R.id.button1, android.R.id.button2}) {
                TextView text = dialog.findViewById(id);
                out.println(text == null || !text.isShown() ? "-" : text.getText());
            }
        }
        out.println("== reboots");
        ((ShadowPowerManager) shadowOf(app.getSystemService(PowerManager.class))).getRebootReasons().forEach(out::println);
        out.println("== data resources");
        for (ResConfigInfo config : DataResUtil.getAllLocalConfigs()) {
            out.println(config.code + " " + config.version + " " + Arrays.toString(new File(SAU_RES + "/res/" + config.code).list()));
        }
        out.println("== packages");
        for (PackageInfo pkg : app.getPackageManager().getInstalledPackages(0)) {
            out.println(pkg.packageName + " " + pkg.getLongVersionCode());
        }
        for (ClientApp client : clients) {
            out.println("== client " + client.pkgName);
            client.heard.forEach(out::println);
        }
        out.println("== requests");
        for (String request : server.received()) {
            out.println(request);
        }
    }

    // Only the test that booted the host has it as its system
    private static boolean hosted() {
        return current != null && current.activityThread == RuntimeEnvironment.getActivityThread();
    }

    /**
     * Robolectric with the host's shadows, and the app's classes instrumented so that their wall
     * clock is the device's (the one the host advances); ApplyPatch stays as it is, for its natives.
     * Each test gets a class loader of its own, as each boot starts a new app process: the app's
     * singletons (its update engine binding among them) don't outlive the device they ran on. The
     * class that no test loads, named after the test, is what makes its configuration, and so its
     * Robolectric sandbox, its own.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedPackage("com.coloros.sau").doNotInstrumentClass(ApplyPatch.class.getName())
                    .doNotAcquireClass(method.getDeclaringClass().getName() + "$" + method.getName()).build();
        }

        @Override
        protected Class<?>[] getExtraShadows(FrameworkMethod method) {
            return new Class<?>[] {Services.class, Sessions.class, Recovery.class};
        }
    }

    /** ContextImpl's service calls, taken by the host as the system takes them. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Services extends ShadowContextImpl {
        @Implementation
        protected ComponentName startService(Intent service) {
            if (!hosted()) {
                return super.startService(service);
            }
            current.queue(service);
            return current.resolve(service);
        }

        @Implementation
        protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
            if (!hosted()) {
                return super.bindService(service, connection, flags);
            }
            ComponentName name = current.resolve(service);
            if (name != null) {
                current.queue(current.binds, service, connection, name);
            }
            return name != null;
        }
    }

    /** A PackageInstaller session that keeps what is written to it and hands its commit to the host. */
    @Implements(PackageInstaller.Session.class)
    public static class Sessions extends ShadowPackageInstaller.ShadowSession {
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();

        @Implementation
        protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
            return new FilterOutputStream(super.openWrite(name, offsetBytes, lengthBytes)) {
                @Override
                public void write(int b) throws IOException {
                    written.write(b);
                    super.write(b);
                }
            };
        }

        // Robolectric's own commit reports success at once, with no status
        @Implementation
        protected void commit(IntentSender statusReceiver) {
            if (!hosted()) {
                super.commit(statusReceiver);
                return;
            }
            current.queue(current.installs, ReflectionHelpers.getField(this, "sessionId"), written.toByteArray(), statusReceiver);
        }
    }

    /**
     * RecoverySystem's package check as the framework makes it (whose PKCS#7 reader the JDK hides
     * from it here), with the signature read through BouncyCastle: the footer locating the
     * signature in the zip comment, the end-of-central-directory record, the first certificate's key
     * among those of the trusted certificates zip, and the signature over the file less its comment
     * and comment length. A package handed to recovery reboots the device into it, as the framework
     * does once it has written the recovery command.
     */
    @Implements(RecoverySystem.class)
    public static class Recovery {
        @Implementation
        protected static void installPackage(Context context, File packageFile) {
            context.getSystemService(PowerManager.class).reboot(PowerManager.REBOOT_RECOVERY_UPDATE);
        }

        @Implementation
        protected static void verifyPackage(File packageFile, RecoverySystem.ProgressListener listener, File deviceCertsZipFile)
                throws IOException, GeneralSecurityException {
            byte[] file = Files.readAllBytes(packageFile.toPath());
            int n = file.length;
            if (n < 28 || file[n - 4] != (byte) 0xff || file[n - 3] != (byte) 0xff) {
                throw new SignatureException("no signature in file (no footer)");
            }
            int commentSize = (file[n - 2] & 0xff) | (file[n - 1] & 0xff) << 8;
            int signatureStart = (file[n - 6] & 0xff) | (file[n - 5] & 0xff) << 8;
            int eocd = n - commentSize - 22;
            if (eocd < 0 || signatureStart > commentSize || file[eocd] != 0x50 || file[eocd + 1] != 0x4b
                    || file[eocd + 2] != 0x05 || file[eocd + 3] != 0x06) {
                throw new SignatureException("no signature in file (bad footer)");
            }
            try {
                CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(Arrays.copyOf(file, n - commentSize - 2)),
                        Arrays.copyOfRange(file, n - signatureStart, n - 6));
                X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(null).iterator().next();
                PublicKey key = new JcaX509CertificateConverter().getCertificate(cert).getPublicKey();
                boolean trusted = false;
                try (ZipFile certs = new ZipFile(deviceCertsZipFile)) {
                    for (ZipEntry entry : Collections.list(certs.entries())) {
                        trusted |= CertificateFactory.getInstance("X.509").generateCertificate(certs.getInputStream(entry))
                                .getPublicKey().equals(key);
                    }
                }
                if (!trusted) {
                    throw new SignatureException("signature doesn't match any trusted key");
                }
                if (!signed.getSignerInfos().getSigners().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
                    throw new SignatureException("signature digest verification failed");
                }
            } catch (CMSException | OperatorCreationException | RuntimeException e) {
                throw new SignatureException("signature can't be read", e);
            }
        }
    }
}
