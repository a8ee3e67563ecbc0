/*
 * Keeps the local state of per-business data resources on disk and in shared preferences, and
 * provides the file helpers used to install them. Each business code has a local_config.xml in its
 * own folder under a fixed config root. parseLocalConfig reads that file into a ResConfigInfo with
 * a pull parser, and writeLocalConfig writes it back using the same six tag names, so a file that
 * was written can be read back. Manifest parsers (parseFileInfoList, parseExpectFileList) produce
 * ResFileInfo lists. compareFileInfoLists checks such a list against what collectFilesRecursively
 * finds on disk, matching by path and MD5. Failure counters and flags live in SharedPrefManager
 * stores under the key "code&version". The class keeps no state in memory between calls.
 */
package com.coloros.sau.datares;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.FileUtils;
import android.text.TextUtils;
import android.util.Xml;

import com.coloros.sau.util.ApkPatcher;
import com.coloros.sau.util.CommonUtil;
import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;
import com.coloros.sau.util.SharedPrefManager;
import com.coloros.sau.db.DbHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.attribute.PosixFilePermission;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Static helpers only. Every method takes its inputs as arguments and reads or writes state only
 * through files and shared preferences, so a reader sees only what an earlier writer stored.
 */
public final class DataResUtil {
    private static final String TAG = "DataResUtil";
    private static final List<String> allowedSeContexts = Arrays.asList("u:object_r:hal_camera_default_exec:s0");

    /**
     * Never returns null. A missing file gives an empty info with no config path. An empty file
     * gives an info with only the config path set. A parse error keeps whatever fields were filled
     * before the failure. Tags are matched by name at any depth, so a repeated tag overwrites the
     * value from the earlier one.
     */
    private static ResConfigInfo parseLocalConfig(File file) {
        ResConfigInfo configInfo = new ResConfigInfo();
        if (!file.exists()) {
            return configInfo;
        }
        // The config path is set before the content is read, so an empty or malformed file still
        // yields an info that removeLocalConfig can use to locate and delete the file.
        configInfo.setConfigPath(file.getAbsolutePath());
        String xmlStr = SauFileUtil.getInstance().readFileText(file.getAbsolutePath());
        if (TextUtils.isEmpty(xmlStr)) {
            return configInfo;
        }
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xmlStr));
            // nextTag moves to the root element's start tag, so the loop's first next() sees the
            // root's content rather than the prolog. The root's own name is never checked.
            parser.nextTag();
            int event;
            do {
                event = parser.next();
                // In XmlPullParser, 2 is START_TAG and 1 is END_DOCUMENT. Any other event type
                // just advances the loop.
                if (event == 2) {
                    String tagName = parser.getName();
                    if (tagName.equals("businessCode")) {
                        configInfo.setCode(parser.nextText());
                    } else if (tagName.equals("version")) {
                        // A non-numeric version throws NumberFormatException, which is caught
                        // below. Parsing then stops, and tags after version stay unread.
                        configInfo.setVersion(Integer.parseInt(parser.nextText()));
                    } else if (tagName.equals("path")) {
                        configInfo.setPath(parser.nextText());
                    } else if (tagName.equals("perm")) {
                        configInfo.setPermission(parser.nextText());
                    } else if (tagName.equals("bindPkgs")) {
                        configInfo.setBindPackages(parser.nextText());
                    } else if (tagName.equals("updateTime")) {
                        configInfo.setUpdateTime(parser.nextText());
                    }
                }
            } while (event != 1);
        } catch (NullPointerException e) {
            SauLogUtil.warn(TAG, "failed parsing " +e);
        } catch (NumberFormatException e2) {
            SauLogUtil.warn(TAG, "failed parsing " + e2);
        } catch (XmlPullParserException e3) {
            SauLogUtil.warn(TAG, "failed parsing " +e3);
        } catch (IOException e4) {
            SauLogUtil.warn(TAG, "failed parsing " + e4);
        } catch (IndexOutOfBoundsException e5) {
            SauLogUtil.warn(TAG, "failed parsing " + e5);
        }
        return configInfo;
    }

    /**
     * Builds the path <config root>/<code>/local_config.xml with the code inserted as given. For
     * example, code "abc" resolves to the file local_config.xml inside the folder abc. The result
     * is never null.
     */
    public static ResConfigInfo getLocalConfig(String code) {
        File localConfig = new File("/data/oppo/common/sau_res/config"
                + File.separator + code + File.separator + "local_config.xml");
        return parseLocalConfig(localConfig);
    }

    /**
     * Only subdirectories that hold a local_config.xml are read, in the order listFiles returns
     * them. Configs missing a code or config path are dropped by isConfigValid. A missing root
     * directory makes listFiles return null, so the result is an empty list.
     */
    public static List<ResConfigInfo> getAllLocalConfigs() {
        List<ResConfigInfo> localConfigs = new ArrayList();
        File[] configFiles = new File("/data/oppo/common/sau_res/config").listFiles();
        if (configFiles != null) {
            for (File configDir : configFiles) {
                if (configDir != null && configDir.isDirectory()) {
                    File configFile = new File(configDir, "local_config.xml");
                    if (configFile.exists()) {
                        ResConfigInfo configInfo = parseLocalConfig(configFile);
                        if (isConfigValid(configInfo)) {
                            localConfigs.add(configInfo);
                        }
                    }
                }
            }
        }
        return localConfigs;
    }

    public static int getConfigVersion(String code) {
        ResConfigInfo configInfo;
        File localConfig = new File("/data/oppo/common/sau_res/config"
                + File.separator + code, "local_config.xml");
        // A missing file yields 0. Otherwise the result is whatever version parseLocalConfig
        // stored.
        if (localConfig.exists()) {
            configInfo = parseLocalConfig(localConfig);
        } else {
            configInfo = null;
        }
        return configInfo != null ? configInfo.getVersion() : 0;
    }

    /**
     * Deletes the config's local_config.xml; true when it is gone.
     */
    public static boolean removeLocalConfig(ResConfigInfo configInfo) {
        // Relies on the info carrying a config path, which isConfigValid requires and
        // parseLocalConfig sets whenever the file existed.
        File configFile = new File(configInfo.getConfigPath());
        // Short-circuits, so a file that is already absent counts as removed without calling
        // delete.
        return !configFile.exists() || configFile.delete();
    }

    /**
     * Silently does nothing for an info without a code or config path. The file is overwritten
     * whole with a config root holding businessCode, version, path, perm, bindPkgs and updateTime,
     * which are the tags parseLocalConfig reads back. The version is written as decimal text.
     */
    public static void writeLocalConfig(ResConfigInfo configInfo) {
        if (!isConfigValid(configInfo)) {
            return;
        }
        // Creating the file first also creates any missing parent folders, which FileOutputStream
        // alone would not do. A false result leaves the old content untouched.
        if (!ensureFileExists(configInfo.getConfigPath())) {
            SauLogUtil.infoTypeD(TAG, "updateResXmlConfigInfo fail to create dir " + configInfo.getConfigPath());
            return;
        }
        File configFile = new File(configInfo.getConfigPath());
        FileOutputStream stream = null;
        try {
            // Opening the stream truncates any previous content before the new XML is written.
            stream = new FileOutputStream(configFile);
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(stream, "utf-8");
            // Writes an XML declaration with UTF-8 encoding and standalone="yes".
            xmlSerializer.startDocument(null, Boolean.valueOf(true));
            xmlSerializer.startTag(null, "config");
            xmlSerializer.startTag(null, "businessCode");
            xmlSerializer.text(configInfo.getCode());
            xmlSerializer.endTag(null, "businessCode");
            xmlSerializer.startTag(null, "version");
            xmlSerializer.text(String.valueOf(configInfo.getVersion()));
            xmlSerializer.endTag(null, "version");
            xmlSerializer.startTag(null, "path");
            xmlSerializer.text(configInfo.getPath());
            xmlSerializer.endTag(null, "path");
            xmlSerializer.startTag(null, "perm");
            xmlSerializer.text(configInfo.getPermission());
            xmlSerializer.endTag(null, "perm");
            xmlSerializer.startTag(null, "bindPkgs");
            xmlSerializer.text(configInfo.getBindPackages());
            xmlSerializer.endTag(null, "bindPkgs");
            xmlSerializer.startTag(null, "updateTime");
            xmlSerializer.text(configInfo.getUpdateTime());
            xmlSerializer.endTag(null, "updateTime");
            xmlSerializer.endTag(null, "config");
            // endDocument closes any open tags and flushes the serializer's output into the stream
            // before it is closed in finally.
            xmlSerializer.endDocument();
        } catch (FileNotFoundException e) {
            SauLogUtil.infoTypeD(TAG, "FileNotFoundException: " + e);
        } catch (IOException e) {
            SauLogUtil.infoTypeD(TAG, "Failed to write state: " + e);
        } finally {
            if (stream != null) {
                try {
                    // A failure while closing is ignored because the document has already been
                    // flushed by endDocument.
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns null when set_param.xml is absent, but an empty list when the file exists without
     * SetParam elements, so callers must handle both cases. Missing attributes are stored as null.
     * After a parse error, the entries read before the failure are still returned.
     */
    public static ArrayList<ResParamEntry> loadSetParamInfos() {
        ArrayList<ResParamEntry> infos = new ArrayList<>();
        File paramFile = new File("/data/oppo/common/sau_res", "set_param.xml");
        if (!paramFile.exists()) {
            return null;
        }
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(paramFile);
            XmlPullParser parser = Xml.newPullParser();
            // Passing null as the encoding lets the parser detect it from the document itself.
            parser.setInput(stream, null);
            while (true) {
                int eventType = parser.next();
                // Collects every SetParam start tag at any depth. The name of the enclosing root
                // is not checked.
                if (eventType == 2 && "SetParam".equals(parser.getName())) {
                    ResParamEntry entry = new ResParamEntry();
                    String code = parser.getAttributeValue(null, "code");
                    String paramKey = parser.getAttributeValue(null, "paramKey");
                    String paramValue = parser.getAttributeValue(null, "paramValue");
                    entry.setCode(code);
                    entry.setParamKey(paramKey);
                    entry.setParamValue(paramValue);
                    infos.add(entry);
                }
                // The end-of-document test runs after the tag test, so each event is examined
                // before the loop exits.
                if (eventType == 1) {
                    break;
                }
            }
        } catch (NullPointerException e) {
            SauLogUtil.debugC(TAG, "failed parsing " + e);
        } catch (NumberFormatException e) {
            SauLogUtil.debugC(TAG, "failed parsing " + e);
        } catch (XmlPullParserException e) {
            SauLogUtil.debugC(TAG, "failed parsing " + e);
        } catch (IOException e) {
            SauLogUtil.debugC(TAG, "failed IOException " + e);
        } catch (IndexOutOfBoundsException e) {
            SauLogUtil.debugC(TAG, "failed parsing " + e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    SauLogUtil.debugC(TAG, "Failed to close state FileInputStream " + e);
                }
            }
        }
        return infos;
    }

    /**
     * A null or empty list is a no-op, so any existing file is left as it was. Otherwise the whole
     * file is rewritten with an infos root. An entry with an empty code, key or value is not
     * written, so a later loadSetParamInfos returns only complete entries.
     */
    public static void saveSetParamInfos(ArrayList<ResParamEntry> infos) {
        if (infos != null && !infos.isEmpty()) {
            SauLogUtil.infoTypeD(TAG, "saveSetParamInfo");
            File paramFile = new File("/data/oppo/common/sau_res", "set_param.xml");
            FileOutputStream stream = null;
            try {
                // Opening truncates the file. Unlike writeLocalConfig, the parent folder is not
                // created first.
                stream = new FileOutputStream(paramFile);
                XmlSerializer xmlSerializer = Xml.newSerializer();
                xmlSerializer.setOutput(stream, "utf-8");
                xmlSerializer.startDocument(null, Boolean.valueOf(true));
                xmlSerializer.startTag(null, "infos");
                for (ResParamEntry info : infos) {
                    if (!TextUtils.isEmpty(info.getCode()) && !TextUtils.isEmpty(info.getParamKey()) && !TextUtils.isEmpty(info.getParamValue())) {
                        xmlSerializer.startTag(null, "SetParam");
                        xmlSerializer.attribute(null, "code", info.getCode());
                        xmlSerializer.attribute(null, "paramKey", info.getParamKey());
                        xmlSerializer.attribute(null, "paramValue", info.getParamValue());
                        xmlSerializer.endTag(null, "SetParam");
                    }
                }
                xmlSerializer.endTag(null, "infos");
                xmlSerializer.endDocument();
            } catch (FileNotFoundException e) {
                SauLogUtil.infoTypeD(TAG, "FileNotFoundException: " + e);
            } catch (IOException e) {
                SauLogUtil.infoTypeD(TAG, "Failed to write state: " + e);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Returns 1 when the patch-fail flag for "code&version" is set in the DATARES_PATCH_FAIL_PKGS
     * store, and 0 when it is not set or the info is invalid. For example, after
     * recordPatchFail(context, "abc", 3, true), an info with code "abc" and version 3 yields 1.
     */
    public static int storeConfigVersion(Context context, ResConfigInfo info) {
        if (!isConfigValid(info)) {
            return 0;
        }
        String code = info.getCode();
        int version = info.getVersion();
        return new SharedPrefManager(context, SharedPrefManager.DATARES_PATCH_FAIL_PKGS).getBooleanOrDefault(code + "&" + version, false) ? 1 : 0;
    }

    /**
     * Returns null when the file is missing or empty, or when no patchs element was seen. The
     * patchs element must sit below the document root, because nextTag consumes the root's own
     * start tag before the loop runs. A file end tag reached before patchs has created the list
     * throws NullPointerException, which is caught, and null is returned.
     */
    public static List<ResFileInfo> parseFileInfoList(String filePath) {
        if (!new File(filePath).exists()) {
            return null;
        }
        String xmlStr = SauFileUtil.getInstance().readFileText(filePath);
        if (TextUtils.isEmpty(xmlStr)) {
            return null;
        }
        ArrayList<ResFileInfo> arrayList = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xmlStr));
            parser.nextTag();
            // Each file start tag begins a fresh ResFileInfo. Child tags that appear before any
            // file tag are ignored by the null checks.
            ResFileInfo currentInfo = null;
            // Parsing stops at the patchs end tag, so anything after it in the document is never
            // read.
            boolean isInPatchsTag = true;
            int event;
            do {
                event = parser.next();
                switch (event) {
                    case 2:
                        String tagName = parser.getName();
                        if (tagName.equals("patchs")) {
                            SauLogUtil.warn(TAG, "getResFileInfoListFromXml start");
                            arrayList = new ArrayList<>();
                        } else if (tagName.equals("file")) {
                            currentInfo = new ResFileInfo();
                        } else if (tagName.equals("type")) {
                            if (currentInfo != null) {
                                String typeValue = parser.nextText();
                                // Maps the type text to a code: "patch" gives 1, "add" gives 0,
                                // "delete" gives 2, and any other text, including case variants,
                                // gives -1.
                                if (typeValue.equals("patch")) {
                                    currentInfo.setType(1);
                                } else if (typeValue.equals("add")) {
                                    currentInfo.setType(0);
                                } else if (typeValue.equals("delete")) {
                                    currentInfo.setType(2);
                                } else {
                                    currentInfo.setType(-1);
                                }
                            }
                        } else if (tagName.equals("name")) {
                            if (currentInfo != null) {
                                String nameValue = parser.nextText();
                                currentInfo.setName(nameValue);
                                SauLogUtil.infoTypeD(TAG, "getResFileInfoListFromXml file name = " + nameValue);
                            }
                        } else if (tagName.equals("baseMd5")) {
                            if (currentInfo != null) {
                                currentInfo.setBaseMd5(parser.nextText());
                            }
                        } else if (tagName.equals("patchMd5")) {
                            if (currentInfo != null) {
                                currentInfo.setPatchMd5(parser.nextText());
                            }
                        } else if (tagName.equals("allMd5")) {
                            if (currentInfo != null) {
                                currentInfo.setAllMd5(parser.nextText());
                            }
                        } else if (tagName.equals("path")) {
                            if (currentInfo != null) {
                                String pathValue = parser.nextText();
                                currentInfo.setPath(pathValue);
                                SauLogUtil.infoTypeD(TAG, "getResFileInfoListFromXml file path = " + pathValue);
                            }
                        } else if (tagName.equals("baseFileName") && currentInfo != null) {
                            currentInfo.setBaseFileName(parser.nextText());
                        }
                        break;
                    case 3:
                        String tagName2 = parser.getName();
                        if (tagName2.equals("file")) {
                            // A file entry with no name or an empty name is dropped when its
                            // element closes.
                            if (currentInfo != null && !TextUtils.isEmpty(currentInfo.getName())) {
                                arrayList.add(currentInfo);
                                SauLogUtil.infoTypeD(TAG, "getResFileInfoListFromXml add file = " + currentInfo.getPath() + "/ " + currentInfo.getName());
                            }
                        } else if (tagName2.equals("patchs")) {
                            SauLogUtil.warn(TAG, "getResFileInfoListFromXml end");
                            isInPatchsTag = false;
                        }
                        break;
                    default:
                        break;
                }
            } while (event != 1 && isInPatchsTag);
            // A normal run returns from here, and the list may be empty if patchs held no named
            // files.
            return arrayList;
        } catch (NullPointerException e) {
            SauLogUtil.warn(TAG, "failed parsing " + e);
        } catch (NumberFormatException e2) {
            SauLogUtil.warn(TAG, "failed parsing " + e2);
        } catch (XmlPullParserException e3) {
            SauLogUtil.warn(TAG, "failed parsing " + e3);
        } catch (IOException e4) {
            SauLogUtil.warn(TAG, "failed parsing " + e4);
        } catch (IndexOutOfBoundsException e5) {
            SauLogUtil.warn(TAG, "failed parsing " + e5);
        }
        return arrayList;
    }

    /**
     * Reads a fileList manifest and prefixes each path with resId and a separator. For example,
     * resId "R" and path "a/b.bin" give "R/a/b.bin". The md5 value is stored as allMd5, so the
     * result can be compared with collectFilesRecursively's output. Returns null when the file is
     * missing or empty, or when no fileList element was seen below the root.
     */
    public static List<ResFileInfo> parseExpectFileList(String filePath, String resId) {
        if (!new File(filePath).exists()) {
            return null;
        }
        String xmlStr = SauFileUtil.getInstance().readFileText(filePath);
        if (TextUtils.isEmpty(xmlStr)) {
            return null;
        }
        ArrayList<ResFileInfo> arrayList = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xmlStr));
            parser.nextTag();
            ResFileInfo currentInfo = null;
            // Tracks whether parsing is inside a fileList. file, md5 and path tags outside one are
            // ignored.
            boolean isInTag = false;
            int event;
            do {
                event = parser.next();
                switch (event) {
                    case 2:
                        String tagName = parser.getName();
                        if (tagName.equals("fileList")) {
                            // Each fileList start tag replaces the list, so when several are
                            // present only the files of the last one are returned.
                            arrayList = new ArrayList<>();
                            SauLogUtil.warn(TAG, "getExpectFileInfoListFromXml start");
                            isInTag = true;
                        } else if (tagName.equals("file")) {
                            if (isInTag) {
                                currentInfo = new ResFileInfo();
                            }
                        } else if (tagName.equals("md5")) {
                            if (isInTag && currentInfo != null) {
                                currentInfo.setAllMd5(parser.nextText());
                            }
                        } else if (tagName.equals("path") && isInTag && currentInfo != null) {
                            String filePath2 = resId + File.separator + parser.nextText();
                            currentInfo.setPath(filePath2);
                            SauLogUtil.infoTypeD(TAG, "getExpectFileInfoListFromXml path=" + filePath2);
                        }
                        break;
                    case 3:
                        String tagName2 = parser.getName();
                        if (tagName2.equals("file")) {
                            // The null check on the list skips a file that closes before any
                            // fileList was opened.
                            if (currentInfo != null && arrayList != null) {
                                arrayList.add(currentInfo);
                            }
                        } else if (tagName2.equals("fileList")) {
                            isInTag = false;
                        }
                        break;
                    default:
                        break;
                }
            } while (event != 1);
        } catch (NullPointerException e) {
            SauLogUtil.warn(TAG, "failed parsing " + e);
        } catch (NumberFormatException e2) {
            SauLogUtil.warn(TAG, "failed parsing " + e2);
        } catch (XmlPullParserException e3) {
            SauLogUtil.warn(TAG, "failed parsing " + e3);
        } catch (IOException e4) {
            SauLogUtil.warn(TAG, "failed parsing " + e4);
        } catch (IndexOutOfBoundsException e5) {
            SauLogUtil.warn(TAG, "failed parsing " + e5);
        }
        return arrayList;
    }

    /**
     * Walks the tree depth-first and lists only regular files, each with its absolute path and MD5
     * from SauFileUtil. Directories themselves are not listed. An empty path, a missing folder or
     * an empty folder gives an empty list, never null. The context is only passed down to the
     * recursive calls.
     */
    public static List<ResFileInfo> collectFilesRecursively(Context context, String dir) {
        ArrayList arrayList = new ArrayList();
        if (TextUtils.isEmpty(dir)) {
            return arrayList;
        }
        File[] files = new File(dir).listFiles();
        if (files == null || files.length == 0) {
            return arrayList;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                arrayList.addAll(collectFilesRecursively(context, file.getAbsolutePath()));
            } else {
                ResFileInfo info = new ResFileInfo();
                info.setPath(file.getAbsolutePath());
                info.setAllMd5(SauFileUtil.getInstance().getFileMd5(file));
                arrayList.add(info);
            }
        }
        return arrayList;
    }

    /**
     * True only when both lists are non-empty, of equal size, and every expected path appears in
     * the actual list with an MD5 equal ignoring case. Paths are compared exactly, so both lists
     * need the same prefix form. For example, expected {p, "AB"} against actual {p, "ab"} gives
     * true, while actual {q, "ab"} fails with "can't find".
     */
    public static boolean compareFileInfoLists(List<ResFileInfo> expectList, List<ResFileInfo> infoList) {
        if (expectList == null || expectList.isEmpty() || infoList == null || infoList.isEmpty() || expectList.size() != infoList.size()) {
            return false;
        }
        // The two logging passes run before any comparison, so the full expected and actual lists
        // are logged even when the check fails early.
        for (ResFileInfo item : expectList) {
            SauLogUtil.infoTypeD(TAG, "expect info : " + item.getPath() + "     " + item.getAllMd5());
        }
        for (ResFileInfo item2 : infoList) {
            SauLogUtil.infoTypeD(TAG, "real   info : " + item2.getPath() + "     " + item2.getAllMd5());
        }
        for (ResFileInfo expectInfo : expectList) {
            SauLogUtil.infoTypeD(TAG, "compareFileInfoList checking expectInfo " + expectInfo.getPath());
            boolean found = false;
            // The scan continues after a match, so every actual entry with that path must carry
            // the expected MD5.
            for (ResFileInfo info : infoList) {
                if (info.getPath().equals(expectInfo.getPath())) {
                    found = true;
                    if (!info.getAllMd5().equalsIgnoreCase(expectInfo.getAllMd5())) {
                        SauLogUtil.error(TAG, expectInfo.getPath() + " expect " + expectInfo.getAllMd5() + " but found " + info.getAllMd5());
                        return false;
                    }
                }
            }
            if (!found) {
                SauLogUtil.error(TAG, "can't find " + expectInfo.getPath() + " in resource dir");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the text after the first underscore: "ab_cd_ef" gives "cd_ef" and "ab_" gives "".
     * Returns null for null, empty, or underscore-free input.
     */
    public static String getAfterUnderscore(String originStr) {
        if (TextUtils.isEmpty(originStr) || !originStr.contains("_")) {
            return null;
        }
        String afterUnderscore = "";
        try {
            return originStr.substring(originStr.indexOf("_") + 1, originStr.length());
        } catch (Exception e) {
            return afterUnderscore;
        }
    }

    /**
     * Sets owner system, group saures and mode 0750 (owner rwx, group r-x, others nothing) on path
     * and on everything beneath it. The root itself is changed only when it has at least one
     * child, because an empty or missing folder returns first. Each subdirectory is set here and
     * again as the root of its own recursive call.
     */
    public static void applyResPermissions(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File[] files = new File(path).listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        
        java.nio.file.attribute.PosixFilePermission[] perms = new java.nio.file.attribute.PosixFilePermission[]{
                PosixFilePermission.OWNER_READ,
                PosixFilePermission.OWNER_WRITE,
                PosixFilePermission.OWNER_EXECUTE,
                PosixFilePermission.GROUP_READ,
                PosixFilePermission.GROUP_EXECUTE};
        CommonUtil.changeOwnerAndGroup(path, "system", "saures");
        CommonUtil.setFilePermissions(path, perms);
        // Directories recurse after their own ownership and mode are set. Regular files are set
        // once.
        for (File file : files) {
            if (file.isDirectory()) {
                CommonUtil.changeOwnerAndGroup(file.getAbsolutePath(), "system", "saures");
                CommonUtil.setFilePermissions(file.getAbsolutePath(), perms);
                applyResPermissions(context, file.getAbsolutePath());
            } else {
                CommonUtil.changeOwnerAndGroup(file.getAbsolutePath(), "system", "saures");
                CommonUtil.setFilePermissions(file.getAbsolutePath(), perms);
            }
        }
    }

    /**
     * Does nothing if any argument is null. The argument order differs from ApkPatcher.patch,
     * which takes the old APK, the patch, then the output. An IOException is only logged, so the
     * caller receives no result and must check the output file itself.
     */
    public static void patchApk(String output, String oldApkPath, String patchPath) {
        if (output == null || oldApkPath == null || patchPath == null) {
            return;
        }
        try {
            ApkPatcher.patch(oldApkPath, patchPath, output);
        } catch (IOException e) {
            SauLogUtil.error(TAG, "patch apk error");
        }
    }

    /**
     * Delegates to CommonUtil.deleteDir and passes through both the flag and the result.
     */
    public static boolean removePath(String path, boolean keepDir) {
        return CommonUtil.deleteDir(path, keepDir);
    }

    /**
     * Formats the current time in the default locale with a two-digit year and a 24-hour clock.
     * java.sql.Date extends java.util.Date, so SimpleDateFormat still prints the time fields.
     */
    public static String formatCurrentTime() {
        long currentTime = System.currentTimeMillis();
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date(currentTime));
    }

    /**
     * Recursively copies sourceDir's contents into targetDir, keeping names and structure. Returns
     * false for empty paths or a missing source, and stops with false as soon as a subdirectory
     * copy fails. Files copied before that failure stay in place.
     */
    public static boolean copyDir(String sourceDir, String targetDir) {
        if (TextUtils.isEmpty(sourceDir) || TextUtils.isEmpty(targetDir)) {
            SauLogUtil.warn(TAG, "copyDir fail for empty path");
            return false;
        }
        File source = new File(sourceDir);
        File target = new File(targetDir);
        if (!source.exists()) {
            SauLogUtil.warn(TAG, "copyDir fail for non-exist dir");
            return false;
        }
        // A failed mkdirs is only logged, and copying goes on.
        if (!target.exists() && !target.mkdirs()) {
            SauLogUtil.warn(TAG, "copyDir fail for mkdir " + targetDir);
        }
        File[] children = source.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    if (!copyDir(child.getAbsolutePath(), targetDir + File.separator + child.getName())) {
                        SauLogUtil.warn(TAG, "copy dir fail while copying to dir " + targetDir);
                        return false;
                    }
                } else {
                    // Regular files are copied under the same name directly into targetDir.
                    FileUtils.copyFile(child, new File(targetDir, child.getName()));
                }
            }
        }
        return true;
    }

    /**
     * Creates the missing parent folders, then an empty file. An existing file is left untouched
     * with its content. The result reflects only whether the file exists afterwards, so a failed
     * createNewFile shows up as false rather than as an exception.
     */
    public static boolean ensureFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            if (!file.getParentFile().exists()) {
                // The logged text includes mkdirs's own result.
                SauLogUtil.optInC(TAG, "ensureFileExist " + filePath + " " + file.getParentFile().mkdirs());
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.exists();
    }

    /**
     * Like ensureFileExists but for a folder. Creates any missing parents, and the result is
     * whether the folder exists afterwards.
     */
    public static boolean ensureDirExists(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            SauLogUtil.optInC(TAG, "ensureDirExist " + dirPath + " " + dir.mkdirs());
        }
        return dir.exists();
    }

    /**
     * Only the code and the config path are required. Version and the other fields are not
     * checked.
     */
    public static boolean isConfigValid(ResConfigInfo info) {
        if (info == null || TextUtils.isEmpty(info.getCode()) || TextUtils.isEmpty(info.getConfigPath())) {
            return false;
        }
        return true;
    }

    /**
     * Requires a code and non-empty extra info on the upgrade entry.
     */
    public static boolean isResEntryValid(UpgradeInfo info) {
        if (info == null || TextUtils.isEmpty(info.getCode()) || TextUtils.isEmpty(info.getExtraInfo())) {
            return false;
        }
        return true;
    }

    /**
     * Extracts every file entry of the zip under descDir, creating parent folders as needed and
     * overwriting files with the same name. Directory entries are skipped because files create
     * their own parents. Entries whose names would place them outside descDir are skipped. An
     * IOException ends extraction at that entry, leaving later entries unwritten, and is only
     * logged.
     */
    public static void unzipFile(String srcFile, String descDir) {
        BufferedOutputStream outSteam = null;
        InputStream inputStream = null;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcFile);
            Enumeration<? extends ZipEntry> em = zipFile.entries();
            if (em != null) {
                while (em.hasMoreElements()) {
                    ZipEntry entry = em.nextElement();
                    // A quick name check. Names containing "../" are skipped before any file
                    // object is built.
                    if (entry.getName().contains("../")) {
                        SauLogUtil.error(TAG, "zip path cross error! skip.");
                        continue;
                    }
                    SauLogUtil.warn(TAG, "unzip debug -- " + entry.getName());
                    if (entry.isDirectory()) {
                        continue;
                    }
                    String saveFileName = descDir + File.separator + entry.getName();
                    File unzipFile = new File(saveFileName);
                    // The canonical check also catches entries that resolve outside descDir
                    // through other path forms.
                    if (!isInsideDir(unzipFile, descDir)) {
                        SauLogUtil.error(TAG, "zip path cross error! skip.");
                        continue;
                    }
                    if (!unzipFile.getParentFile().exists()) {
                        if (!unzipFile.getParentFile().mkdirs()) {
                            SauLogUtil.warn(TAG, unzipFile.getParentFile().getName() + " mkdirs failed!");
                        }
                        unzipFile = new File(unzipFile.getAbsolutePath());
                    }
                    SauLogUtil.infoTypeD(TAG, "zip extract targetFile = " + unzipFile);
                    outSteam = new BufferedOutputStream(new FileOutputStream(unzipFile));
                    inputStream = zipFile.getInputStream(entry);
                    if (inputStream != null) {
                        // Copies in 4096-byte chunks until read returns -1 at the end of the
                        // entry.
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int count = inputStream.read(buffer, 0, 4096);
                            if (count < 0) {
                                break;
                            }
                            outSteam.write(buffer, 0, count);
                        }
                        // Streams are closed per entry so that the next entry opens fresh ones.
                        // The finally block closes the last pair again.
                        inputStream.close();
                        outSteam.flush();
                        outSteam.close();
                    }
                }
            }
        } catch (IOException e) {
            SauLogUtil.error(TAG, "unzip error : " + e);
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
            if (outSteam != null) {
                try {
                    outSteam.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links. The base
     * always ends with a separator, so "/x/outer/f" is not taken as inside "/x/out". For example,
     * "/x/out/../etc/f" becomes "/x/etc/f", which does not start with "/x/out/".
     */
    private static boolean isInsideDir(File file, String dirPath) throws IOException {
        String base = new File(dirPath + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * An empty package string counts as installed. A comma list returns true as soon as any
     * trimmed, non-empty name is found by PackageManager. A single name is trimmed and looked up
     * directly. For example, "a, b" returns true if either "a" or "b" is installed.
     */
    public static boolean hasInstalledPackage(Context context, String packageInfo) {
        boolean packageInstalled = false;
        if (TextUtils.isEmpty(packageInfo)) {
            return true;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageInfo.contains(",")) {
            String[] packages = packageInfo.split(",");
            if (packages != null) {
                for (String pkg : packages) {
                    if (!TextUtils.isEmpty(pkg)) {
                        ApplicationInfo info = null;
                        try {
                            // NameNotFoundException leaves info null, which means the package is
                            // not installed, and the loop moves on to the next name.
                            info = packageManager.getApplicationInfo(pkg.trim(), PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        if (info != null) {
                            return true;
                        }
                    }
                }
            }
        } else {
            String singlePkg = packageInfo.trim();
            ApplicationInfo info2 = null;
            try {
                info2 = packageManager.getApplicationInfo(singlePkg, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e2) {
            }
            if (info2 != null) {
                packageInstalled = true;
            }
        }
        return packageInstalled;
    }

    /**
     * Returns the trimmed names that PackageManager finds, in input order, with duplicates kept.
     * An empty or null string gives an empty list. For example, "a, ,b" checks only "a" and "b".
     */
    public static List<String> getInstalledPackages(Context context, String packageInfo) {
        ArrayList arrayList = new ArrayList();
        if (TextUtils.isEmpty(packageInfo)) {
            return arrayList;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageInfo.contains(",")) {
            String[] packages = packageInfo.split(",");
            if (packages != null) {
                for (String pkg : packages) {
                    if (!TextUtils.isEmpty(pkg)) {
                        String singlePkg = pkg.trim();
                        ApplicationInfo applicationInfo = null;
                        try {
                            applicationInfo = packageManager.getApplicationInfo(singlePkg, PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                        }
                        if (applicationInfo != null) {
                            arrayList.add(singlePkg);
                        }
                    }
                }
            }
        } else {
            String singlePkg2 = packageInfo.trim();
            ApplicationInfo applicationInfo2 = null;
            try {
                applicationInfo2 = packageManager.getApplicationInfo(singlePkg2, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e2) {
            }
            if (applicationInfo2 != null) {
                arrayList.add(singlePkg2);
            }
        }
        return arrayList;
    }

    /**
     * Reads the upgrade-failure counter for "code&version", adds one and stores it. For example,
     * "abc&3" goes from 0 to 1 on the first call and to 2 on the next.
     */
    public static void incrementFailTime(Context context, String code, int version) {
        SharedPrefManager spManager = new SharedPrefManager(context, SharedPrefManager.DATA_RES_UPGRADE_FAILED_TIMES);
        String key = code + "&" + version;
        int failTime = spManager.getIntOrDefault(key, 0) + 1;
        spManager.putInt(key, failTime);
        SauLogUtil.infoTypeD(TAG, "datares " + key + " fail time inc to " + failTime);
    }

    /**
     * Returns 0 for a version that has never failed or has been reset.
     */
    public static int getFailTime(Context context, String code, int version) {
        SharedPrefManager spManager = new SharedPrefManager(context, SharedPrefManager.DATA_RES_UPGRADE_FAILED_TIMES);
        String key = code + "&" + version;
        return spManager.getIntOrDefault(key, 0);
    }

    /**
     * Stores 0 instead of removing the key, so getFailTime returns 0 in either case.
     */
    public static void resetFailTime(Context context, String code, int version) {
        String key = code + "&" + version;
        SauLogUtil.infoTypeD(TAG, "resetDataResFailTime for " + key);
        new SharedPrefManager(context, SharedPrefManager.DATA_RES_UPGRADE_FAILED_TIMES).putInt(key, 0);
    }

    /**
     * Increments the download failure counter of the given version and returns the new count.
     */
    public static int incrementDownloadFailTime(Context context, String code, int version) {
        // Download failures are kept in a separate store from upgrade failures, with the same key
        // form, so the two counts for one version never affect each other.
        SharedPrefManager spManager = new SharedPrefManager(context, SharedPrefManager.DATARES_DOWNLOAD_FAILED_TIMES);
        String key = code + "&" + version;
        int failTime = spManager.getIntOrDefault(key, 0) + 1;
        spManager.putInt(key, failTime);
        SauLogUtil.infoTypeD(TAG, "datares " + key + " download-fail time inc to " + failTime);
        return failTime;
    }

    /**
     * Returns 0 when no download failure has been counted for this code and version.
     */
    public static int getDownloadFailTime(Context context, String code, int version) {
        SharedPrefManager spManager = new SharedPrefManager(context, SharedPrefManager.DATARES_DOWNLOAD_FAILED_TIMES);
        return spManager.getIntOrDefault(code + "&" + version, 0);
    }

    /**
     * Writes 0 for the key rather than removing it.
     */
    public static void resetDownloadFailTime(Context context, String code, int version) {
        String key = code + "&" + version;
        SauLogUtil.infoTypeD(TAG, "resetDataResDownloadFailTime for " + key);
        new SharedPrefManager(context, SharedPrefManager.DATARES_DOWNLOAD_FAILED_TIMES).putInt(key, 0);
    }

    /**
     * Records the patch failure flag of a version, stored under the key "code&version".
     */
    public static void recordPatchFail(Context context, String code, int version, boolean fail) {
        SharedPrefManager spManager = new SharedPrefManager(context, SharedPrefManager.DATARES_PATCH_FAIL_PKGS);
        String key = code + "&" + version;
        // Storing false clears the flag, so storeConfigVersion returns 0 for this version again.
        spManager.putBoolean(key, fail);
        SauLogUtil.infoTypeD(TAG, "datares " + key + " patch fail=" + fail);
    }

    /**
     * Runs two independent steps. If the database record for the code has the same version, the
     * push flag is set, whatever isPush is. The database lookup is dereferenced directly, so it
     * must return a record. If isPush is true and the local config has that version, the code's
     * config folder and resource folder are passed to CommonUtil.deleteDir with keepDir false.
     */
    public static void cleanupResForPush(Context context, String code, int version, boolean isPush) {
        if (DbHelper.queryDataResByBusiness(context, code).version == version) {
            setPushFlag(context, code, true);
        }
        // getLocalConfig never returns null, so a missing config reads as its default version and
        // passes the check only if that matches version.
        if (isPush && getLocalConfig(code).getVersion() == version) {
            String configDir = "/data/oppo/common/sau_res/config" + File.separator + code;
            SauLogUtil.warn(TAG, "delete " + configDir + " for push");
            CommonUtil.deleteDir(configDir, false);
            String resDir = "/data/oppo/common/sau_res/res" + File.separator + code;
            SauLogUtil.warn(TAG, "delete " + resDir + " for push");
            CommonUtil.deleteDir(resDir, false);
        }
    }

    /**
     * The flag is keyed by the code alone, so it applies to every version of that business.
     */
    public static void setPushFlag(Context context, String code, boolean isPush) {
        new SharedPrefManager(context, SharedPrefManager.DATA_RESOURCE_PUSH_CLEAR).putBoolean(code, isPush);
    }

    /**
     * Defaults to false when no flag was ever stored for the code.
     */
    public static boolean getPushFlag(Context context, String code) {
        return new SharedPrefManager(context, SharedPrefManager.DATA_RESOURCE_PUSH_CLEAR).getBooleanOrDefault(code, false);
    }
}
