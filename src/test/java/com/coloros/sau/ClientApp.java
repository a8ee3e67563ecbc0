package com.coloros.sau;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;

import com.coloros.sau.aidl.AppUpdateInfo;
import com.coloros.sau.aidl.DataresUpdateInfo;
import com.coloros.sau.aidl.UpdateAppObserverStub;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBinder;

/**
 * A client app of the update app's binder service, as the catalog's "clients" name it, played by
 * the host: at its device time ("at") it binds SauBinderUpdateService through its action, registers
 * itself as observer and reports its aar version (4 unless "aarVersion" says otherwise); once
 * granted, it checks its own app and its data resources ("resources", business codes), and asks to
 * download and install each offer it hears. Its calls go over the binder with its uid as the calling
 * identity; it hears the callbacks through UpdateAppObserverStub, on its main thread it acts on them,
 * and it keeps each call, refusal and callback with its device time in heard.
 */
public final class ClientApp extends UpdateAppObserverStub implements ServiceConnection {
    /** What a client writes as its interface token and binds with as its action. */
    static final String SERVICE = "com.coloros.sau.aidl.ISauUpdateAidlInterface";
    /** Download flags: a client's request (bit 31), installed once downloaded (bit 27). */
    static final int DOWNLOAD_AND_INSTALL = 0x88000000;

    public final String pkgName;
    public final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private final int uid;
    private final int aarVersion;
    private final List<String> resources = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private IBinder service;

    ClientApp(Context context, JSONObject entry) throws JSONException {
        this.pkgName = entry.getString("pkgName");
        try {
            this.uid = context.getPackageManager().getApplicationInfo(pkgName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException("client " + pkgName + " not installed", e);
        }
        this.aarVersion = entry.optInt("aarVersion", 4);
        JSONArray codes = entry.optJSONArray("resources");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            resources.add(codes.getString(i));
        }
        main.postAtTime(() -> context.bindService(new Intent(SERVICE).setPackage("com.coloros.sau"), this,
                Context.BIND_AUTO_CREATE), LocalTime.parse(entry.getString("at")).toSecondOfDay() * 1000L);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = binder;
        call(13, pkgName, this);
        call(15, pkgName, "", aarVersion);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    /**
     * A call of the client's over the binder, with its uid as the calling identity: the interface
     * token, then strings, ints and binders in order. False when the service refuses it.
     */
    public boolean call(int code, Object... args) {
        StringBuilder line = new StringBuilder("call ").append(code);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(SERVICE);
        for (Object arg : args) {
            if (arg instanceof String) {
                data.writeString((String) arg);
            } else if (arg instanceof Integer) {
                data.writeInt((Integer) arg);
            } else {
                data.writeStrongBinder((IBinder) arg);
            }
            line.append(' ').append(arg instanceof Integer ? Integer.toHexString((Integer) arg) : arg == this ? "observer" : arg);
        }
        ShadowBinder.CallingIdentity caller = ShadowBinder.setCallingIdentityForCurrentThread(ShadowBinder.CallingIdentity.newBuilder()
                .setUid(uid).setUserHandle(UserHandle.getUserHandleForUid(uid)).build());
        try {
            service.transact(code, data, reply, 0);
            reply.readException();
            hear(line.toString());
            return true;
        } catch (RemoteException | RuntimeException e) {
            hear(line + " refused: " + e.getMessage());
            return false;
        } finally {
            ShadowBinder.setCallingIdentityForCurrentThread(caller);
            data.recycle();
            reply.recycle();
        }
    }

    private void hear(String what) {
        long t = SystemClock.uptimeMillis();
        heard.add(String.format("%02d:%02d:%02d.%03d %s", t / 3600000, t / 60000 % 60, t / 1000 % 60, t % 1000, what));
    }

    // The permission reply: bit 0 of flags is the grant
    @Override
    public void onError(String pkg, int granted, String flags) {
        hear("onError " + pkg + " granted=" + granted + " flags=" + flags);
        if (granted == 1) {
            main.post(() -> {
                call(1, pkgName, pkgName, 1);
                for (String code : resources) {
                    call(7, pkgName, code, 1);
                }
            });
        }
    }

    @Override
    public void onStatusChanged(String pkg, int found) {
        hear("onStatusChanged " + pkg + " " + found);
    }

    @Override
    public void onAppUpdate(String pkg, AppUpdateInfo info) {
        hear("onAppUpdate " + pkg + " " + info);
        if (info != null && info.packageName != null) {
            main.post(() -> call(2, pkgName, pkg, DOWNLOAD_AND_INSTALL));
        }
    }

    @Override
    public void onProgress(String pkg, long current, long total, long speed, int status) {
        hear("onProgress " + pkg + " " + current + "/" + total + " status=" + status);
    }

    @Override
    public void onComplete(String pkg, int result) {
        hear("onComplete " + pkg + " " + result);
    }

    @Override
    public void onInstallStatus(String code, int found) {
        hear("onInstallStatus " + code + " " + found);
    }

    @Override
    public void onDataresUpdate(String code, DataresUpdateInfo info) {
        hear("onDataresUpdate " + code + " " + info);
        if (info != null && info.busCode != null) {
            main.post(() -> call(8, pkgName, code, DOWNLOAD_AND_INSTALL));
        }
    }

    @Override
    public void onDownloadProgress(String code, long current, long total, long speed, int status) {
        hear("onDownloadProgress " + code + " " + current + "/" + total + " status=" + status);
    }

    @Override
    public void onDownloadStatus(String code, int result) {
        hear("onDownloadStatus " + code + " " + result);
    }
}
