/*
 * Rebuilds a file from an old copy and a bsdiff delta using jbsdiff, reading both inputs wholly
 * into memory first.
 */
package com.coloros.sau.util;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Applies a bsdiff (BSDIFF40) delta: oldPath patched by patchPath is written to outPath.
 */
public final class ApkPatcher {
    private ApkPatcher() {
    }

    public static void patch(String oldPath, String patchPath, String outPath) throws IOException {
        byte[] old = Files.readAllBytes(Paths.get(oldPath));
        byte[] delta = Files.readAllBytes(Paths.get(patchPath));
        // outPath is created or truncated before patching starts, so a failed patch can leave
        // partial output there.
        try (OutputStream out = new FileOutputStream(outPath)) {
            Patch.patch(old, delta, out);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad patch " + patchPath, e);
        }
    }
}
