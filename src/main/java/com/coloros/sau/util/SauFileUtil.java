/*
 * Provides one shared helper for the updater's file work. It creates and sets permissions on the
 * local and shared directories, stores string lists as small XML files in the app files directory,
 * hashes files with MD5 and reads text files. initDirectories must run first, because it records
 * the files directory that saveListToFile and readListFile resolve names against. List writes and
 * reads lock on the singleton, so concurrent callers never interleave on one file.
 */
package com.coloros.sau.util;

import android.content.Context;
import android.os.FileUtils;
import android.os.Process;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public final class SauFileUtil {

    /**
     * Created lazily by getInstance; it also serves as the lock that serializes list file reads
     * and writes.
     */
    private static SauFileUtil instance;

    /**
     * App files directory recorded by initDirectories; while it is null, saveListToFile returns
     * without writing.
     */
    private String path;

    private SauFileUtil() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static SauFileUtil getInstance() {
        if (instance == null) {
            instance = new SauFileUtil();
        }
        return instance;
    }

    /**
     * Creates parent directories before their children and sets owner and mode right after each
     * one is made; each failure is only logged, the method keeps going and reports nothing to the
     * caller.
     */
    public void initDirectories(Context context) {

        //init download dir
        File downloadDir = CommonUtil.getDownloadDir(context);
        ensureDirExists(downloadDir);

        //init patch
        File patchDir = CommonUtil.getPatchDir(context);
        ensureDirExists(patchDir);

        path = context.getFilesDir().getPath();

        ensureDirExists(new File(path));

        //init sau_res
        File dir = new File("/data/oppo/common/sau_res");
        ensureDirExists(dir);
        // Owner gets full access and the group only execute, so group members can enter sau_res to
        // reach its subdirectories but cannot list it.
        PosixFilePermission[] ps = {
                PosixFilePermission.OWNER_READ,
                PosixFilePermission.OWNER_WRITE,
                PosixFilePermission.OWNER_EXECUTE,
                PosixFilePermission.GROUP_EXECUTE,
        };
        // The owner and group are changed first so that the group bits set next apply to that
        // group.
        CommonUtil.changeOwnerAndGroup("/data/oppo/common/sau_res", "system", "saures");
        CommonUtil.setFilePermissions("/data/oppo/common/sau_res", ps);

        //init sau_res/config
        File dir0 = new File("/data/oppo/common/sau_res/config");
        ensureDirExists(dir0);
        // Owner-only access, used for config here and reused below for res_tmp.
        PosixFilePermission[] ps0 = {
                PosixFilePermission.OWNER_READ,
                PosixFilePermission.OWNER_WRITE,
                PosixFilePermission.OWNER_EXECUTE
        };
        CommonUtil.setFilePermissions("/data/oppo/common/sau_res/config", ps0);

        //init sau_res/res
        File dir1 = new File("/data/oppo/common/sau_res/res");
        ensureDirExists(dir1);
        // Group read and execute let group members list and open the res directory.
        PosixFilePermission[] ps1 = {
                PosixFilePermission.OWNER_READ,
                PosixFilePermission.OWNER_WRITE,
                PosixFilePermission.OWNER_EXECUTE,
                PosixFilePermission.GROUP_READ,
                PosixFilePermission.GROUP_EXECUTE
        };
        CommonUtil.changeOwnerAndGroup("/data/oppo/common/sau_res/res", "system", "saures");
        CommonUtil.setFilePermissions("/data/oppo/common/sau_res/res", ps1);

        //init sau_res/res_tmp
        File dir2 = new File("/data/oppo/common/sau_res/res_tmp");
        ensureDirExists(dir2);
        CommonUtil.setFilePermissions("/data/oppo/common/sau_res/res_tmp", ps0);

        File execDir = new File("/data/oppo_lib/sau_res");
        ensureDirExists(execDir);
        // Mode 0750 gives the owner full access and the group read and execute; a nonzero return
        // means the change failed, which is only logged.
        if (FileUtils.setPermissions(execDir, 0750,
                Process.SYSTEM_UID, 2989) != 0) {
            SauLogUtil.warn("OppoFileUtil", "setpermission for exec dir fail!");
        }

    }

    /**
     * Acts only when nothing exists at the path; mkdirs also creates missing parents, and a
     * failure is logged rather than thrown.
     */
    private static void ensureDirExists(File file) {
        if (!file.exists()) {
            try {
                boolean isSuccess = file.mkdirs();
                if (!isSuccess) {
                    SauLogUtil.warn("OppoFileUtil", file.getName() + " mkdirs failed!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the file's whole content with the list; elements must be Strings, null elements are
     * skipped, and a non-String element makes the write fail and get logged.
     */
    public void saveListToFile(String fileName, List strLst) {
        SauLogUtil.debugTypeA("OppoFileUtil", "saveListToLocalFile "
                + " path=" + path
                + ", fileName=" + fileName
                + ", list=" + String.valueOf(strLst));
        if (path == null || strLst == null)
            return;

        File file = new File(path, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ex) {
                SauLogUtil.debugTypeA("OppoFileUtil", "failed create file " + ex);
            }
        }
        // Uses the same lock as readXmlFile, so a reader never sees a half-written file.
        synchronized (instance) {
            writeListFile(file, strLst);
        }
    }

    /**
     * Writes the list as a gs root with one p element per non-null entry, e.g. ["a", null, "b"]
     * becomes two p elements with att "a" and "b"; the stream truncates the file on open, so a
     * failure midway can leave it partly written.
     */
    private static void writeListFile(File path, List list) {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(path);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.startTag(null, "gs");
            for (int i = 0; i < list.size(); i++) {
                String att = (String) list.get(i);
                if (att != null) {
                    serializer.startTag(null, "p");
                    serializer.attribute(null, "att", att);
                    serializer.endTag(null, "p");
                }
            }
            serializer.endTag(null, "gs");
            serializer.endDocument();
            serializer.flush();
        } catch (IllegalArgumentException ex) {
            SauLogUtil.debugTypeA("OppoFileUtil", "failed write file " + ex);
        } catch (IllegalStateException ex) {
            SauLogUtil.debugTypeA("OppoFileUtil", "failed write file " + ex);
        } catch (IOException ex) {
            SauLogUtil.debugTypeA("OppoFileUtil", "failed write file " + ex);
        } catch (Exception ex) {
            SauLogUtil.debugTypeA("OppoFileUtil", "failed write file " + ex);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ex) {
                    SauLogUtil.debugTypeA("OppoFileUtil", "failed close stream " + ex);
                }
            }
        }
    }

    /**
     * Returns null when the file does not exist, otherwise the entries parsed from it, which may
     * be empty.
     */
    public List readListFile(String fileName) {
        return readXmlFile(path, fileName);
    }

    /**
     * Null and an empty list mean different things here: null means no file, and empty means a
     * file with no readable entries.
     */
    private static List readXmlFile(String parentDir, String path) {
        List list = null;
        SauLogUtil.infoTypeA("OppoFileUtil", "readXMLFile" + ":" + parentDir + "/" + path);

        File file = new File(parentDir, path);
        if (!file.exists()) {
            SauLogUtil.infoTypeA("OppoFileUtil", "file not exist! " + file.getAbsolutePath());
            return list;
        }
        synchronized (instance) {
            list = parseXmlList(file);
        }
        return list;
    }

    /**
     * Collects the att value of every p start tag, however deeply nested, and skips p tags that
     * have no att; on a parse error it returns the entries read up to that point.
     */
    private static List parseXmlList(File path) {
        List list = new ArrayList();

        FileInputStream fis = null;

        try {
            fis = new FileInputStream(path);
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(fis, null);

            int evenType;
            String att;

            do {
                evenType = parser.next();
                if (evenType == XmlPullParser.START_TAG) {
                    if ("p".equals(parser.getName())) {
                        att = parser.getAttributeValue(null, "att");
                        if (att != null){
                            list.add(att);
                        }
                    }
                }
            } while (evenType != XmlPullParser.END_DOCUMENT);
        } catch (NullPointerException ex) {
            SauLogUtil.debugTypeA("OppoFileUtil", "failed parsing " + ex);
        } catch (NumberFormatException ex) {
            SauLogUtil.debugTypeA("OppoFileUtil", "failed parsing " + ex);
        } catch (XmlPullParserException ex) {
            SauLogUtil.debugTypeA("OppoFileUtil", "failed parsing " + ex);
        } catch (IOException ex) {
            SauLogUtil.debugTypeA("OppoFileUtil", "failed IOException " + ex);
        } catch (IndexOutOfBoundsException ex) {
            SauLogUtil.debugTypeA("OppoFileUtil", "failed parsing " + ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    SauLogUtil.debugTypeA("OppoFileUtil", "Failed to close state FileInputStream " + ex);
                }
            }
        }
        return list;
    }

    /**
     * Returns the MD5 as 32 lowercase hex characters, or null when the file is missing, the
     * algorithm is unavailable or reading fails; the file is read in 1 KB chunks.
     */
    public static String getFileMd5(File file) {
        if (null == file || !file.exists()) {
            SauLogUtil.error("OppoFileUtil", "getFileMd5 can't find file");
            return null;
        }
        String value = null;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("md5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) > 0) {
                // Copying only the len bytes just read keeps a short final read from hashing stale
                // bytes left over from the previous chunk.
                byte[] trueData = new byte[len];
                System.arraycopy(buffer, 0, trueData, 0, len);
                digest.update(trueData);
            }
            value = toHex(digest.digest());
        } catch (FileNotFoundException e) {
            SauLogUtil.infoC("OppoFileUtil", String.valueOf(e));
            return null;
        } catch (IOException e2) {
            SauLogUtil.infoC("OppoFileUtil", String.valueOf(e2));
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException exception) {
                }
            }
        }
        return value;
    }

    /**
     * Turns each byte into two hex digits; masking with 0xff makes negative bytes positive, so -1
     * becomes "ff", and a single digit is padded, so 10 becomes "0a".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() == 1) {
                res.append("0").append(hex);
            } else {
                res.append(hex);
            }
        }
        return res.toString().toLowerCase(Locale.getDefault());
    }

    /**
     * Returns null when the file is missing; otherwise it joins all lines after trimming each one
     * and drops the line breaks, so "  a \n b" gives "ab". After a read error it returns the text
     * read so far. Bytes are decoded with the platform default charset.
     */
    public static String readFileText(String fileName){
        StringBuffer contentBuilder = new StringBuffer();
        FileInputStream inputS = null;
        InputStreamReader inputR = null;
        BufferedReader buffer = null;
        try {
            File file = new File(fileName);
            if(!file.exists()){
                return null ;
            }
            inputS = new FileInputStream(file);
            inputR = new InputStreamReader(inputS);
            buffer = new BufferedReader(inputR);
            String tmp = null;
            while ((tmp = buffer.readLine()) != null) {
                contentBuilder.append(tmp.trim());
            }
        } catch (Exception e) {
            SauLogUtil.warn("OppoFileUtil", "readStrFromFile exception=" + String.valueOf(e));
        } finally {
            if (inputS != null) {
                try {
                    inputS.close();
                } catch (IOException e) {
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputR != null) {
                try {
                    inputR.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return contentBuilder.toString();
    }

}
