// Stand-in for the device's update_engine daemon, which can't be had here. Registered as
// "android.os.UpdateEngineService", where android.os.UpdateEngine looks its binder up, it applies a
// payload as the daemon checks one: the bytes at the given offset and size of the file that a
// file:// URL names must start with the payload magic "CrAU" and match FILE_SIZE and FILE_HASH
// (base64 SHA-256) of the header pairs. On its own thread it reports its status to each bound
// callback (downloading with its progress, verifying, finalizing, then updated-need-reboot, or idle
// after an error) and then the result, 0 or the daemon's error code. Writing partitions and
// switching slots are the device's and are left out.
package updateengine;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IUpdateEngine;
import android.os.IUpdateEngineCallback;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.ServiceSpecificException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UpdateEngineService extends Binder implements IUpdateEngine {
    // UpdateEngine.UpdateStatusConstants
    private static final int IDLE = 0;
    private static final int DOWNLOADING = 3;
    private static final int VERIFYING = 4;
    private static final int FINALIZING = 5;
    private static final int UPDATED_NEED_REBOOT = 6;
    // UpdateEngine.ErrorCodeConstants
    private static final int SUCCESS = 0;
    private static final int DOWNLOAD_TRANSFER_ERROR = 9;
    private static final int PAYLOAD_HASH_MISMATCH_ERROR = 10;
    private static final int PAYLOAD_SIZE_MISMATCH_ERROR = 11;
    private static final int DOWNLOAD_INVALID_METADATA_MAGIC_STRING = 21;
    private static final int USER_CANCELED = 48;

    private final List<IUpdateEngineCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile int status = IDLE;
    private volatile float progress;
    private volatile boolean canceled;

    public UpdateEngineService() {
        attachInterface(this, IUpdateEngine.class.getName());
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean bind(IUpdateEngineCallback callback) throws RemoteException {
        callbacks.add(callback);
        callback.onStatusUpdate(status, progress);
        return true;
    }

    @Override
    public boolean unbind(IUpdateEngineCallback callback) {
        return callbacks.remove(callback);
    }

    @Override
    public synchronized void applyPayload(String url, long offset, long size, String[] headerKeyValuePairs) {
        if (status == UPDATED_NEED_REBOOT) {
            throw new ServiceSpecificException(1, "An update already applied, waiting for reboot");
        }
        if (status != IDLE) {
            throw new ServiceSpecificException(1, "Already processing an update, cancel it first.");
        }
        canceled = false;
        status = DOWNLOADING;
        new Thread(() -> apply(url, offset, size, headerKeyValuePairs), "update_engine").start();
    }

    @Override
    public void cancel() {
        if (status == DOWNLOADING || status == VERIFYING) {
            canceled = true;
        }
    }

    @Override
    public synchronized void resetStatus() {
        if (status == UPDATED_NEED_REBOOT) {
            report(IDLE, 0f);
        }
    }

    private void apply(String url, long offset, long size, String[] headerKeyValuePairs) {
        int error;
        try {
            report(DOWNLOADING, 0f);
            byte[] payload = new byte[(int) size];
            try (RandomAccessFile file = new RandomAccessFile(Uri.parse(url).getPath(), "r")) {
                file.seek(offset);
                file.readFully(payload);
            }
            // Progress jumps from 0 straight to 1 once the whole range has been read, whereas the
            // real daemon reports fractions as the payload downloads.
            report(DOWNLOADING, 1f);
            Map<String, String> headers = new HashMap<>();
            for (String pair : headerKeyValuePairs) {
                headers.put(pair.substring(0, Math.max(0, pair.indexOf('='))), pair.substring(pair.indexOf('=') + 1));
            }
            if (size < 4 || !new String(payload, 0, 4, StandardCharsets.US_ASCII).equals("CrAU")) {
                error = DOWNLOAD_INVALID_METADATA_MAGIC_STRING;
            } else if (!String.valueOf(size).equals(headers.get("FILE_SIZE"))) {
                error = PAYLOAD_SIZE_MISMATCH_ERROR;
            } else {
                report(VERIFYING, 1f);
                String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(payload));
                error = hash.equals(headers.get("FILE_HASH")) ? SUCCESS : PAYLOAD_HASH_MISMATCH_ERROR;
            }
        } catch (IOException | RuntimeException e) {
            error = DOWNLOAD_TRANSFER_ERROR;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        if (canceled) {
            error = USER_CANCELED;
        }
        if (error == SUCCESS) {
            report(FINALIZING, 1f);
            report(UPDATED_NEED_REBOOT, 1f);
        } else {
            report(IDLE, 0f);
        }
        for (IUpdateEngineCallback callback : callbacks) {
            try {
                callback.onPayloadApplicationComplete(error);
            } catch (RemoteException e) {
                callbacks.remove(callback);
            }
        }
    }

    private void report(int newStatus, float newProgress) {
        status = newStatus;
        progress = newProgress;
        for (IUpdateEngineCallback callback : callbacks) {
            try {
                callback.onStatusUpdate(newStatus, newProgress);
            } catch (RemoteException e) {
                callbacks.remove(callback);
            }
        }
    }

    // Not called by the update app
    @Override
    public void applyPayloadFd(ParcelFileDescriptor pfd, long offset, long size, String[] headerKeyValuePairs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void suspend() {
        // The real daemon pauses an ongoing update here and resume continues it; this stub throws
        // for both.
        throw new UnsupportedOperationException();
    }

    @Override
    public void resume() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setShouldSwitchSlotOnReboot(String metadataFilename) {
        // The real daemon reads the named metadata file to mark or check the slot switch and the
        // space an update needs; this stub throws for these calls.
        throw new UnsupportedOperationException();
    }

    @Override
    public void resetShouldSwitchSlotOnReboot() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean verifyPayloadApplicable(String metadataFilename) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long allocateSpaceForPayload(String metadataFilename, String[] headerKeyValuePairs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void cleanupSuccessfulUpdate(IUpdateEngineCallback callback) {
        // The real daemon reports the cleanup of a finished update to the given callback; this
        // stub throws instead.
        throw new UnsupportedOperationException();
    }
}
