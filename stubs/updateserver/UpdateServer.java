// Stand-in for the update server, which can't be had here. It serves on loopback through okhttp's
// MockWebServer and answers each endpoint that RequestBuilder names from the Catalog it is given:
// each request is opened with the app's own JsonUnpacker and each reply is sealed the way
// RequestBuilder seals a request (CryptoUtil, seed appended). It serves the catalog's files under
// files/, a data resource's package signed as its publisher signs it (the key and certificate
// beside this file; the app trusts that certificate through its asset orescerts.zip), an app's
// bsdiff patch from the installed APK where a device asks for one, and records every request it
// reads. Point the setting com.coloros.sau.url at url().
package updateserver;

import com.coloros.sau.update.codec.JsonUnpacker;
import com.coloros.sau.update.crypto.CryptoUtil;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateServer extends Dispatcher {

    /** An app the server offers: its newest version and the APK file. */
    public static final class App {
        public final String pkgName;
        public final int versionCode;
        public final String versionName;
        public final byte[] apk;
        public boolean withdrawn;
        public int forceInstall;
        public int forceDownload;
        public int canUseOld = 1;
        public int sauType;
        public int iconExists;
        public String intro = "";
        public String cfgMd5 = "";
        /** The install dialog's title and text, for an app that iconExists bit 16 offers by dialog. */
        public String dialogTitle = "";
        public String dialogContent = "";
        /** When set, the MD5 of the whole APK that the server states in place of the real one. */
        public String md5All;
        /** The APK that devices have installed: given, a device that asks for a patch gets one from it. */
        public byte[] patchFrom = new byte[0];

        public App(String pkgName, int versionCode, String versionName, byte[] apk) {
            this.pkgName = pkgName;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.apk = apk;
        }
    }

    /** A zip package: updateType bit 4 carries the system part (sau_system*), bit 8 the data part (sau_data*). */
    public static final class Zip {
        public final String zipName;
        public final int updateType;
        public final String newVersion;
        public final String newDataVersion;
        public final byte[] file;
        public boolean withdrawn;
        public int forceDownload = 1;
        public int updateTime;
        public String dialogContent = "";

        public Zip(String zipName, int updateType, String newVersion, String newDataVersion, byte[] file) {
            this.zipName = zipName;
            this.updateType = updateType;
            this.newVersion = newVersion;
            this.newDataVersion = newDataVersion;
            this.file = file;
        }
    }

    /**
     * A data resource package of one business code: a zip without a comment, holding
     * sau_resource.xml and resource/. It is served signed unless marked unsigned.
     */
    public static final class Resource {
        public final String businessCode;
        public final int version;
        public final String fileName;
        public final byte[] file;
        public boolean unsigned;
        public int type = 1;
        public int resType;
        public int cfgValue;
        public String perm = "";
        public String path = "";
        public String bindPkgNameList = "";
        public String seCtx = "";

        public Resource(String businessCode, int version, String fileName, byte[] file) {
            this.businessCode = businessCode;
            this.version = version;
            this.fileName = fileName;
            this.file = file;
        }
    }

    public static final class Catalog {
        public final List<App> apps = new ArrayList<>();
        public final List<Zip> zips = new ArrayList<>();
        public final List<Resource> resources = new ArrayList<>();

        /**
         * The apps, zips and resources of a catalog file's JSON: each entry names the fields of its
         * kind, and "file" the path of its bytes beside the catalog file (none: no bytes).
         */
        public static Catalog read(File catalogFile, JSONObject json) throws IOException, JSONException {
            Catalog catalog = new Catalog();
            JSONArray entries = json.optJSONArray("apps");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject o = entries.getJSONObject(i);
                catalog.apps.add(fill(new App(o.getString("pkgName"), o.getInt("versionCode"),
                        o.getString("versionName"), bytes(catalogFile, o)), o));
                catalog.apps.get(catalog.apps.size() - 1).patchFrom = bytes(catalogFile, o, "patchFrom");
            }
            entries = json.optJSONArray("zips");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject o = entries.getJSONObject(i);
                catalog.zips.add(fill(new Zip(o.getString("zipName"), o.getInt("updateType"),
                        o.getString("newVersion"), o.getString("newDataVersion"), bytes(catalogFile, o)), o));
            }
            entries = json.optJSONArray("resources");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject o = entries.getJSONObject(i);
                catalog.resources.add(fill(new Resource(o.getString("businessCode"), o.getInt("version"),
                        o.getString("fileName"), bytes(catalogFile, o)), o));
            }
            return catalog;
        }

        private static byte[] bytes(File catalogFile, JSONObject entry) throws IOException, JSONException {
            return bytes(catalogFile, entry, "file");
        }

        private static byte[] bytes(File catalogFile, JSONObject entry, String key) throws IOException, JSONException {
            return !entry.has(key) ? new byte[0]
                    : Files.readAllBytes(new File(catalogFile.getParentFile(), entry.getString(key)).toPath());
        }

        // Sets each public field that the entry names and the constructor left settable
        private static <T> T fill(T item, JSONObject entry) throws JSONException {
            for (Field field : item.getClass().getFields()) {
                if (!Modifier.isFinal(field.getModifiers()) && entry.has(field.getName()) && field.getType() != byte[].class) {
                    try {
                        field.set(item, field.getType() == String.class ? entry.getString(field.getName())
                                : field.getType() == boolean.class ? (Object) entry.getBoolean(field.getName())
                                : (Object) entry.getInt(field.getName()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return item;
        }
    }

    // Held here so that its level stays: one log line a request is noise in test output
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static UpdateServer running;

    private final MockWebServer server = new MockWebServer();
    private final List<String> endpoints = new ArrayList<>();
    private final List<JSONObject> requests = new ArrayList<>();
    private Catalog catalog;
    /** When set, replies go out as plain JSON, outside the envelope: a server the app can't read. */
    public boolean plainReplies;
    /** When set, files go out at 64 bytes each 50 ms, as over a slow link. */
    public boolean slowLink;

    /**
     * Serves catalog from now on. The server starts once and keeps its address, because
     * RequestBuilder fixes its URIs when it is loaded; the record of requests starts empty.
     */
    public static synchronized UpdateServer start(Catalog catalog) throws IOException {
        if (running == null) {
            SERVER_LOG.setLevel(Level.WARNING);
            running = new UpdateServer();
            running.server.setDispatcher(running);
            running.server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        synchronized (running) {
            running.catalog = catalog;
            running.plainReplies = false;
            running.slowLink = false;
            running.endpoints.clear();
            running.requests.clear();
        }
        return running;
    }

    /** The base URL, ending with the separator RequestBuilder expects. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** Every request received, oldest first, as its endpoint and its unpacked JSON. */
    public synchronized List<String> received() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < endpoints.size(); i++) {
            list.add(endpoints.get(i) + " " + requests.get(i));
        }
        return list;
    }

    /** The unpacked requests received at an endpoint such as "Result_Feedback", oldest first. */
    public synchronized List<JSONObject> received(String endpoint) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < endpoints.size(); i++) {
            if (endpoints.get(i).equals(endpoint)) {
                list.add(requests.get(i));
            }
        }
        return list;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest recorded) {
        String endpoint = recorded.getPath().substring(1);
        if (endpoint.startsWith("files/")) {
            byte[] file = findFile(endpoint.substring("files/".length()));
            if (file == null) {
                return new MockResponse().setResponseCode(404);
            }
            MockResponse response = new MockResponse().setBody(new Buffer().write(file));
            return slowLink ? response.throttleBody(64, 50, TimeUnit.MILLISECONDS) : response;
        }
        try {
            JSONObject request = JsonUnpacker.unpack(new JSONObject(recorded.getBody().readUtf8()));
            endpoints.add(endpoint);
            requests.add(request);
            JSONObject reply = answer(endpoint, request);
            if (reply == null) {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setBody(plainReplies ? reply.toString() : seal(reply));
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400);
        }
    }

    private JSONObject answer(String endpoint, JSONObject request) throws JSONException {
        JSONObject reply = new JSONObject();
        switch (endpoint) {
            case "Query_App": {
                StringBuilder pkgs = new StringBuilder();
                for (App app : catalog.apps) {
                    if (!app.withdrawn) {
                        pkgs.append(pkgs.length() == 0 ? "" : ",").append(app.pkgName);
                    }
                }
                return reply.put("pkgs", pkgs.toString());
            }
            case "Query_Down": {
                // "0": the server no longer offers the app
                App app = findApp(request.getString("pkgName"));
                return reply.put("result", app == null || app.withdrawn ? "0" : "1");
            }
            case "Query_Update": {
                App app = findApp(request.getString("pkgName"));
                if (app == null || app.withdrawn || app.versionCode <= request.optInt("verCode")) {
                    return reply.put("resultCode", 0);
                }
                // Type 0, a patch from the installed APK, where the device asks for one and the
                // catalog has that APK; else type 1, the whole APK, whose md5/size are md5All/sizeAll
                boolean patch = request.optInt("type", 1) == 0 && app.patchFrom.length > 0;
                byte[] file = patch ? patch(app) : app.apk;
                String name = app.pkgName + (patch ? ".patch" : ".apk");
                return reply.put("resultCode", 1).put("type", patch ? 0 : 1).put("newVerCode", app.versionCode)
                        .put("newVerName", app.versionName).put("md5", md5(file))
                        .put("md5All", app.md5All != null ? app.md5All : md5(app.apk))
                        .put("size", file.length).put("sizeAll", app.apk.length)
                        .put("url", url() + "files/" + name)
                        .put("forceInstall", app.forceInstall).put("canUseOld", app.canUseOld)
                        .put("forceDownload", app.forceDownload).put("sauType", app.sauType)
                        .put("iconExists", app.iconExists).put("name", name)
                        .put("intro", app.intro).put("cfgMd5", app.cfgMd5)
                        .put("dialogTitle", app.dialogTitle).put("dialogContent", app.dialogContent);
            }
            case "Query_Zip":
                return answerZip(request, reply);
            case "Zip_Query_Down": {
                // result 0: the zip of these versions is still offered
                int result = 1;
                for (Zip zip : catalog.zips) {
                    if (!zip.withdrawn && (zip.newVersion.equals(request.optString("otaVersion"))
                            || zip.newDataVersion.equals(request.optString("dataVersion")))) {
                        result = 0;
                    }
                }
                return reply.put("resultCode", 1).put("result", result);
            }
            case "Resource_Query_Update": {
                JSONArray resps = new JSONArray();
                JSONArray infos = request.optJSONArray("infos");
                for (int i = 0; infos != null && i < infos.length(); i++) {
                    JSONObject info = infos.getJSONObject(i);
                    for (Resource res : catalog.resources) {
                        if (res.businessCode.equals(info.getString("businessCode"))
                                && res.version > info.optInt("version")) {
                            byte[] served = served(res);
                            resps.put(new JSONObject().put("businessCode", res.businessCode)
                                    .put("version", res.version).put("fileName", res.fileName)
                                    .put("md5", md5(served)).put("size", served.length)
                                    .put("url", url() + "files/" + res.fileName).put("type", res.type)
                                    .put("perm", res.perm).put("path", res.path)
                                    .put("bindPkgNameList", res.bindPkgNameList)
                                    .put("cfgValue", res.cfgValue).put("seCtx", res.seCtx)
                                    .put("resType", res.resType));
                        }
                    }
                }
                return reply.put("resultCode", resps.length() == 0 ? 0 : 1).put("resps", resps);
            }
            case "Download_Feedback":
            case "Zip_Download_Fb":
            case "Result_Feedback":
            case "Zip_Feedback":
            case "Resource_Download_Feedback":
            case "Resource_Result_Feedback":
            case "Push_Feedback":
                // recorded above
                return reply.put("result", 1);
            default:
                return null;
        }
    }

    // Offers the first zip whose every part (bit 4 system, bit 8 data) is newer than the device's
    private JSONObject answerZip(JSONObject request, JSONObject reply) throws JSONException {
        for (Zip zip : catalog.zips) {
            boolean system = (zip.updateType & 0x4) != 0;
            boolean data = (zip.updateType & 0x8) != 0;
            if (zip.withdrawn || (!system && !data)
                    || (system && zip.newVersion.compareTo(request.optString("otaVersion")) <= 0)
                    || (data && zip.newDataVersion.compareTo(request.optString("dataVersion")) <= 0)) {
                continue;
            }
            byte[] served = served(zip);
            reply.put("resultCode", 1).put("updateType", zip.updateType).put("zipName", zip.zipName)
                    .put("zipMd5", md5(served)).put("zipSize", served.length)
                    .put("url", url() + "files/" + zip.zipName).put("update_time", zip.updateTime)
                    .put("forceDownload", zip.forceDownload).put("dialogContent", zip.dialogContent);
            if (system) {
                byte[] part = zipPart(served, "sau_system");
                reply.put("newVersion", zip.newVersion).put("zipSystemPatchMd5", md5(part))
                        .put("zipSystemPatchSize", part.length);
            }
            if (data) {
                byte[] part = zipPart(served, "sau_data");
                reply.put("newDataVersion", zip.newDataVersion).put("zipDataMd5", md5(part))
                        .put("zipDataSize", part.length);
            }
            return reply;
        }
        return reply.put("resultCode", 0);
    }

    private App findApp(String pkgName) {
        for (App app : catalog.apps) {
            if (app.pkgName.equals(pkgName)) {
                return app;
            }
        }
        return null;
    }

    private byte[] findFile(String name) {
        for (App app : catalog.apps) {
            if ((app.pkgName + ".apk").equals(name)) {
                return app.apk;
            }
            if ((app.pkgName + ".patch").equals(name) && app.patchFrom.length > 0) {
                return patch(app);
            }
        }
        for (Zip zip : catalog.zips) {
            if (zip.zipName.equals(name)) {
                return served(zip);
            }
        }
        for (Resource res : catalog.resources) {
            if (res.fileName.equals(name)) {
                return served(res);
            }
        }
        return null;
    }

    // The bsdiff patch that turns the installed APK into the offered one
    private static byte[] patch(App app) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Diff.diff(app.patchFrom, app.apk, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // The bytes of the first entry whose name contains part, empty when there is none
    private static byte[] zipPart(byte[] zipFile, String part) {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zipFile))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.getName().contains(part)) {
                    return in.readAllBytes();
                }
            }
        } catch (IOException e) {
            // not a zip: no part
        }
        return new byte[0];
    }

    // A zip package as served: each data part (sau_data*) signed as its publisher signs it, the
    // entries keeping their times, so that each serving gives the same bytes
    private static byte[] served(Zip zip) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.file));
                ZipOutputStream signed = new ZipOutputStream(out)) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] part = in.readAllBytes();
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setTime(entry.getTime());
                signed.putNextEntry(copy);
                signed.write(entry.getName().contains("sau_data") ? sign(part, entry.getName()) : part);
            }
        } catch (IOException e) {
            // not a zip: served as it is
            return zip.file;
        }
        return out.toByteArray();
    }

    private static byte[] served(Resource res) {
        return res.unsigned ? res.file : sign(res.file, res.fileName);
    }

    // A package signed the way a package signer signs a whole file: a CMS signature (the
    // publisher's key, its certificate included, no signed attributes) over the file less its
    // comment-length field, put in the zip comment and closed by a footer that locates it. Bytes
    // that don't end as such a zip (its end record, no comment) can't be signed so and go as they are.
    private static byte[] sign(byte[] file, String name) {
        int n = file.length;
        if (n < 22 || file[n - 22] != 0x50 || file[n - 21] != 0x4b
                || file[n - 20] != 0x05 || file[n - 19] != 0x06) {
            return file;
        }
        try {
            File dir = new File("stubs/updateserver");
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new FileInputStream(new File(dir, "publisher.x509.pem")));
            String pem = new String(Files.readAllBytes(new File(dir, "publisher.pk8.pem").toPath()), "US-ASCII");
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                    Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""))));
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .setDirectSignature(true).build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert));
            generator.addCertificates(new JcaCertStore(Arrays.asList(cert)));
            byte[] data = Arrays.copyOf(file, file.length - 2);
            byte[] block = generator.generate(new CMSProcessableByteArray(data), false).getEncoded();
            int size = block.length + 6;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(data);
            out.write(new byte[] {(byte) size, (byte) (size >> 8)});
            out.write(block);
            out.write(new byte[] {(byte) size, (byte) (size >> 8), (byte) 0xff, (byte) 0xff, (byte) size, (byte) (size >> 8)});
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("can't sign " + name, e);
        }
    }

    // The same envelope RequestBuilder.buildEncryptedRequest puts around a request
    private static String seal(JSONObject reply) throws JSONException {
        String seed = CryptoUtil.generateRandomKey();
        return new JSONObject().put("params", CryptoUtil.encrypt(reply.toString(), CryptoUtil.deriveKey(seed)) + seed)
                .put("version", "3").toString();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
