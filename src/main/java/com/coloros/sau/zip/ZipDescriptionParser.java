/*
 * Reads an XML description file into a ZipDescription and later checks extracted files against it.
 * loadDescription confirms the file exists and passes it to parseDescriptionFile. That method
 * requires a descriotions or config root element, then reads its children: file elements add a
 * path-to-MD5 entry, reboot_flag sets rebootFlag, and anything else is skipped whole. checkMd5
 * then hashes each listed file under the setup directory and stops at the first missing file or
 * mismatch.
 */
package com.coloros.sau.zip;

import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import libcore.io.IoUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.coloros.sau.util.SauFileUtil;
import com.coloros.sau.util.SauLogUtil;

public final class ZipDescriptionParser {
    /**
     * Returns false only when the file is missing. Parse errors are logged inside
     * parseDescriptionFile and still yield true, possibly with a partly filled description.
     */
    public static boolean loadDescription(String descriptionPath, ZipDescription outDescription) {
        File descriptionFile = new File(descriptionPath);
        if (!descriptionFile.exists()) {
            SauLogUtil.warn("SAUApplication", "zip description file not exist!!!");
            return false;
        }
        parseDescriptionFile(descriptionFile, outDescription);
        return true;
    }

    private static void parseDescriptionFile(File descriptionFile, ZipDescription outDescription)  {
        final FileReader descriptionReader;
        try {
            descriptionReader = new FileReader(descriptionFile);
        } catch (FileNotFoundException e) {
            SauLogUtil.warn("SAUApplication", "zip couldn't find or open permissions file " + descriptionFile);
            return;
        }
        SauLogUtil.infoTypeZ("SAUApplication", "zip start parse description");

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(descriptionReader);

            int type;
            // Skips the prolog, comments and text up to the root element. An empty document leaves
            // type at END_DOCUMENT and triggers the exception below.
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                ;
            }

            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }

            // Allow either descriotions or config at the top level
            if (!parser.getName().equals("descriotions") && !parser.getName().equals("config")) {
                throw new XmlPullParserException("Unexpected start tag in " + descriptionFile + ": found "
                        + parser.getName() + ", expected 'permissions' or 'config'");
            }

            // Every element found is skipped to its end tag, so only direct children of the root
            // element are ever examined.
            while (true) {
                while ((type = parser.next()) != XmlPullParser.START_TAG
                        && type != XmlPullParser.END_DOCUMENT) {
                    ;
                }

                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                String name = parser.getName();
                if ("file".equals(name)) {
                    String fileName = parser.getAttributeValue(null, "path");
                    String md5 = parser.getAttributeValue(null, "md5");
                    // An entry is stored only when both path and md5 attributes exist. A repeated
                    // path overwrites the earlier MD5 because ArrayMap keys are unique.
                    if (fileName == null) {
                        SauLogUtil.warn("SAUApplication", "zip < file> without path in " + descriptionFile
                                + " at " + parser.getPositionDescription());
                    } else if (md5 == null) {
                        SauLogUtil.warn("SAUApplication", "zip <library> without file in " + descriptionFile
                                + " at " + parser.getPositionDescription());
                    } else {
                        SauLogUtil.infoTypeZ("SAUApplication", "zip save file info path = " + fileName + " md5 = " + md5);
                        outDescription.fileMd5s.put(fileName, md5);
                    }
                    skipToEndTag(parser);
                } else if ("reboot_flag".equals(name)){
                    String rebootFlag = parser.getAttributeValue(null, "flag");
                    if (rebootFlag == null) {
                        outDescription.rebootFlag = 0;
                        SauLogUtil.warn("SAUApplication", "zip <reboot_flag> without package in " + descriptionFile
                                + " at " + parser.getPositionDescription());
                    } else {
                        SauLogUtil.debugC("SAUApplication", "zip save reboot_flag info: " + rebootFlag);
                        // A non-numeric flag throws NumberFormatException, which neither catch
                        // clause handles. It propagates out of loadDescription after the finally
                        // block closes the reader. A later reboot_flag element overrides an
                        // earlier one.
                        outDescription.rebootFlag = Integer.parseInt(rebootFlag);
                    }
                    skipToEndTag(parser);
                }  else {
                    skipToEndTag(parser);
                }
            }
        } catch (XmlPullParserException e) {
            SauLogUtil.warn("SAUApplication", "zip exception parsing permissions." + e);
        } catch (IOException e) {
            SauLogUtil.warn("SAUApplication", "zip exception parsing permissions." + e);
        } finally {
            IoUtils.closeQuietly(descriptionReader);
        }
    }

    /**
     * Returns true when every described file exists and its MD5 equals the stored value; an empty
     * map passes. Paths are joined by plain concatenation: "dir/" + "a.bin" gives "dir/a.bin", but
     * "dir" + "a.bin" gives "dira.bin".
     */
    public static boolean checkMd5(String zipSetupDir, ZipDescription description) {
        ArrayList<String> list = new ArrayList<String>(description.fileMd5s.keySet());
        for (String relativePath : list) {
            File checkFile = new File(zipSetupDir + relativePath);
            if (!checkFile.exists()) {
                SauLogUtil.warn("SAUApplication", "check md5 file not exist " + relativePath);
                return false;
            }

            SauFileUtil.getInstance();
            String md5 = SauFileUtil.getFileMd5(checkFile);
            if (md5 == null) {
                SauLogUtil.warn("SAUApplication", "check md5 file is null: " + relativePath);
                return false;
            } else {
                SauLogUtil.warn("SAUApplication", "check md5 path =  " + relativePath + " md5 = " + md5);
                // The check uses case-sensitive String.equals, so stored MD5s must match the
                // format that getFileMd5 returns.
                if (!md5.equals(description.fileMd5s.get(relativePath))) {
                    SauLogUtil.warn("SAUApplication", "check md5 not compare path = " + relativePath + " md5 = " + md5);
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Consumes events until the end tag of the element whose start tag is current, or until end of
     * document. End tags report the same depth as their start tags: an element at depth 2 passes
     * over a nested end tag at depth 3 and stops at its own end tag at depth 2.
     */
    private static void skipToEndTag(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            ;
        }
    }
}
