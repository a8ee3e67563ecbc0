/*
 * Drives the edify interpreter both directly and through PatchParser. runScript writes a zip
 * holding an updater-script and a patch. It then opens the shared PatchZip, parses with the shared
 * PatchParser and copies the rest of the original entries into the repack. Evaluated lines act on
 * files, while lines left unevaluated are copied into the target script. The tests then check the
 * patched file, the target script and the repacked zip, the code and encryption checks of the
 * repack, and the errors for aborts and malformed lines.
 */
package com.coloros.sau.patch.edify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.coloros.sau.patch.PatchParser;
import com.coloros.sau.patch.PatchUtil;
import com.coloros.sau.patch.PatchZip;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EdifyTest {
    /**
     * With ro.product.device set to sau this evaluates to true. With any other value, abort raises
     * an error whose message is ABORT.
     */
    private static final String DEVICE_CHECK =
            "getprop(\"ro.product.device\") == \"sau\" || abort(\"wrong device\");";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Runs the package's updater-script the way PatchParser does: evaluated lines run, the others
    // are copied to the target script; patched files go into the repacked package.
    private boolean runScript(String script, byte[] patch, File target) throws Exception {
        // The zip holds the script at the parser's path and the patch at the path the script
        // extracts.
        File zip = folder.newFile("ota.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(PatchParser.SCRIPT_PATH_IN_ZIP));
            out.write(script.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("patch/app.bin.p"));
            out.write(patch);
        }
        // PatchParser and PatchZip are single shared instances, so every path is set again on each
        // run, under this test's temporary folder.
        PatchParser parser = PatchParser.getInstance();
        parser.setZipFile(zip.getPath());
        parser.setTempPath(folder.getRoot() + "/temp/");
        parser.setUpdatePath(folder.getRoot() + "/update/");
        parser.setSourceScript(folder.getRoot() + "/updater-script");
        parser.setTargetScript(target.getPath());
        // The order of open, parse, copy and close matters: entries are copied into the repack
        // only after parsing has produced the patched files.
        PatchZip.getInstance().open(zip.getPath());
        boolean result = parser.parse(RuntimeEnvironment.getApplication(), 0);
        PatchZip.getInstance().copyAllEntryFromOriginal(RuntimeEnvironment.getApplication(), 0);
        PatchZip.getInstance().close();
        return result;
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte, 40 in all, in the form the script's checks compare
        // against.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void updaterScriptPatchesAFile() throws Exception {
        ShadowSystemProperties.override("ro.product.device", "sau");
        byte[] old = "old contents of the app binary".getBytes(StandardCharsets.UTF_8);
        byte[] updated = "new contents of the app binary, longer".getBytes(StandardCharsets.UTF_8);
        File source = folder.newFile("app.bin");
        Files.write(source.toPath(), old);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(old, updated, patch);
        File target = folder.newFile("target-script");

        // The device check, the comment line, the extraction, the check and the patch are
        // evaluated. The set_metadata line is not evaluated, and it is the only line expected in
        // the target script. The check's path is built with + inside the argument.
        assertTrue(runScript(DEVICE_CHECK + "\n# comment\npackage_extract_file(\"patch/app.bin.p\");\n"
                + "apply_patch_check(\"" + source.getParent() + "\" + \"/app.bin\", " + sha1(updated) + ", "
                + sha1(old) + ") || abort(\"app.bin is neither old nor new\");\n"
                + "apply_patch(\"" + source + "\", \"-\", " + sha1(updated) + ", " + updated.length + ", "
                + sha1(old) + ", \"patch/app.bin.p\");\n"
                + "set_metadata(\"/system/bin\", \"mode\", 0755);\n", patch.toByteArray(), target));
        // The patched file is written under update/, named after the source file.
        assertArrayEquals(updated, Files.readAllBytes(new File(folder.getRoot(), "update/app.bin").toPath()));
        assertEquals("set_metadata(\"/system/bin\", \"mode\", 0755);\n",
                new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        // The repack drops the patch entry. It stores the patched file at the source's absolute
        // path without its leading slash.
        try (ZipFile repack = new ZipFile(folder.getRoot() + "/update/ota_repack.zip")) {
            assertNull(repack.getEntry("patch/app.bin.p"));
            assertArrayEquals(updated, repack.getInputStream(repack.getEntry(source.getPath().substring(1))).readAllBytes());
        }
    }

    @Test
    public void plusJoinsToTheLinesEndOrToItsArgumentsEnd() throws Exception {
        ShadowSystemProperties.override("ro.product.device", "sau");
        // The plus joins getprop's result and -ota before the comparison, so sau-ota == sau-ota
        // gives TRUE.
        assertEquals("TRUE", Edify.parse("getprop(\"ro.product.device\") + \"-ota\" == \"sau-ota\";").eval());
        assertEquals("sau-ota", Edify.parse("getprop(\"ro.product.device\") + \"-\" + \"ota\";").eval());
        // Chains of plus on both sides of == are each joined first, so sau-ota is compared with
        // sau-ota.
        assertEquals("TRUE", Edify.parse("\"sa\" + \"u\" + \"-ota\" == getprop(\"ro.product.device\") + \"-ota\";").eval());
        // A plus inside an argument joins within that argument, so getprop receives
        // ro.product.device.
        assertEquals("TRUE", Edify.parse("getprop(\"ro.product.\" + \"device\") == \"sau\";").eval());
    }

    // The setup installs a repacked package only when the patch library passes it.
    @Test
    public void aRepackPassesItsCheckOnlyWithItsCodeAndEncryptsBothWays() throws Exception {
        ShadowSystemProperties.override("ro.product.device", "sau");
        // A script with only the device check still succeeds and leaves a repack to check.
        assertTrue(runScript(DEVICE_CHECK + "\n", new byte[0], folder.newFile()));
        PatchZip zip = PatchZip.getInstance();
        String repack = zip.getTargetZip();
        // Without its code the repack fails the check, and after createEncryptCode it passes.
        assertFalse(PatchUtil.verifyRepackedPackage(repack));
        zip.createEncryptCode();
        assertTrue(PatchUtil.verifyRepackedPackage(repack));

        // These are the repack's bytes once the code is in place, and they are the reference for
        // the round trip.
        byte[] coded = Files.readAllBytes(Paths.get(repack));
        assertTrue(zip.createEncryptedFile());
        // Only the encrypted file is recognised as the package type, and decrypting the plain
        // repack fails.
        assertTrue(zip.isOppoPackage(zip.getEncryptZip()));
        assertFalse(zip.isOppoPackage(repack));
        assertFalse(zip.createDecryptedFile(repack));
        assertTrue(zip.createDecryptedFile(zip.getEncryptZip()));
        // Decrypting the encrypted file gives back exactly the coded repack.
        assertArrayEquals(coded, Files.readAllBytes(Paths.get(zip.getDecryptZip())));

        // Flipping one bit in the middle of the repack makes the check fail.
        coded[coded.length / 2] ^= 1;
        Files.write(Paths.get(repack), coded);
        assertFalse(PatchUtil.verifyRepackedPackage(repack));
    }

    @Test
    public void abortAndBadExpressionsRaiseTheirErrors() throws Exception {
        // With any device other than sau, the device check aborts, both directly and inside a
        // script.
        ShadowSystemProperties.override("ro.product.device", "other");
        assertError(Edify.parse(DEVICE_CHECK), "ABORT");
        assertFalse(runScript(DEVICE_CHECK + "\n", new byte[0], folder.newFile()));
        // A single = is not a known operator, and the message names the expression.
        assertParseError("getprop(\"ro.product.device\") = \"sau\";", "unkown expression: = ");
        // A line without its closing semicolon is rejected.
        assertParseError("getprop(\"ro.product.device\")", "incorrect line");
        // abort takes one argument, so two are reported as 2/1.
        assertParseError("abort(\"a\", \"b\");", "function abort has too many argument(2/1)");
        assertParseError("getprop(ro.\"product\");", "incorrect quotation character position");
        // A format line parses to null instead of an expression.
        assertNull(Edify.parse("format(\"/system\");"));
    }

    /**
     * Fails the test if evaluation raises nothing, and otherwise compares the error's exact
     * message.
     */
    private static void assertError(Expression expression, String message) {
        try {
            expression.eval();
            fail("no error for " + expression);
        } catch (EdifyException e) {
            assertEquals(message, e.getMessage());
        }
    }

    private static void assertParseError(String line, String message) {
        try {
            Edify.parse(line);
            fail("no error for " + line);
        } catch (EdifyException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
