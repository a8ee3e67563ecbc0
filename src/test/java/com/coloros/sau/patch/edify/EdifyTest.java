package com.coloros.sau.patch.edify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.coloros.sau.patch.PatchParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EdifyTest {
    private static final String DEVICE_CHECK =
            "getprop(\"ro.product.device\") == \"sau\" || abort(\"wrong device\");";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Runs the package's updater-script the way PatchParser does: evaluated lines run, the others
    // are copied to the target script.
    private boolean runScript(String script, File target) throws Exception {
        File zip = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(PatchParser.SCRIPT_PATH_IN_ZIP));
            out.write(script.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("patch/boot.p"));
            out.write("boot patch".getBytes(StandardCharsets.UTF_8));
        }
        PatchParser parser = PatchParser.getInstance();
        parser.setZipFile(zip.getPath());
        parser.setTempPath(folder.getRoot() + "/temp/");
        parser.setSourceScript(folder.getRoot() + "/updater-script");
        parser.setTargetScript(target.getPath());
        return parser.parse(RuntimeEnvironment.getApplication(), 0);
    }

    @Test
    public void updaterScriptRunsAgainstItsPackage() throws Exception {
        ShadowSystemProperties.override("ro.product.device", "sau");
        File target = folder.newFile("target-script");
        assertTrue(runScript(DEVICE_CHECK + "\n# comment\npackage_extract_file(\"patch/boot.p\");\n"
                + "set_metadata(\"/system/bin\", \"mode\", 0755);\n", target));
        assertEquals("boot patch", new String(Files.readAllBytes(new File(folder.getRoot(), "temp/boot.p").toPath()),
                StandardCharsets.UTF_8));
        assertEquals("set_metadata(\"/system/bin\", \"mode\", 0755);\n",
                new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        assertEquals("TRUE", Edify.parse("getprop(\"ro.product.device\") + \"-ota\" == \"sau-ota\";").eval());

        ShadowSystemProperties.override("ro.product.device", "other");
        assertFalse(runScript(DEVICE_CHECK + "\n", folder.newFile()));
    }

    @Test
    public void abortAndBadExpressionsRaiseTheirErrors() throws Exception {
        ShadowSystemProperties.override("ro.product.device", "other");
        assertError(Edify.parse(DEVICE_CHECK), "ABORT");
        assertParseError("getprop(\"ro.product.device\") = \"sau\";", "unkown expression: = ");
        assertParseError("getprop(\"ro.product.device\")", "incorrect line");
        assertParseError("abort(\"a\", \"b\");", "function abort has too many argument(2/1)");
        assertParseError("getprop(ro.\"product\");", "incorrect quotation character position");
        assertNull(Edify.parse("format(\"/system\");"));
    }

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
