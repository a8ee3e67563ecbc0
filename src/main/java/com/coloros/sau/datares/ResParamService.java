/*
 * Android service that takes a set-parameter request as an intent and saves the code, key and
 * value it carries into a persisted list of ResParamEntry records. onStartCommand checks the three
 * extras and posts them in a Bundle as message 2001 to ParamHandler on its own HandlerThread.
 * processSetParamData, a static method that takes such a Bundle, loads the saved list through
 * DataResUtil. It then updates or appends the entry and writes the list back only when something
 * changed.
 */
package com.coloros.sau.datares;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.coloros.sau.util.SauLogUtil;

import java.util.ArrayList;

public class ResParamService extends Service {

    /**
     * Priority 10 is the value of Process.THREAD_PRIORITY_BACKGROUND.
     */
    private final HandlerThread workThread = new HandlerThread("DataResParamThread", 10);
    private Context context;
    private ParamHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        this.workThread.start();
        // getLooper needs the thread already started; the handler then takes set-parameter
        // messages in order on that thread.
        this.handler = new ParamHandler(this, this.workThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // quitSafely lets messages already due finish and drops any scheduled for later.
        this.workThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SauLogUtil.infoTypeD("ResParamService", "onStartCommand");
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return Service.START_NOT_STICKY;
        }
        SauLogUtil.infoTypeD("ResParamService", "onStartCommand action=" + intent.getAction());
        if (action.equals("com.coloros.sau.DATARES_SET_PARAMETER")) {
            String code = null;
            String paramKey = null;
            String paramValue = null;
            // An exception while reading the extras is printed and leaves the values null, so the
            // empty check below drops the request.
            try {
                code = intent.getStringExtra("code");
                paramKey = intent.getStringExtra("paramKey");
                paramValue = intent.getStringExtra("paramValue");
            } catch (Exception e) {
                e.printStackTrace();
            }
            SauLogUtil.infoTypeD("ResParamService", "paramKey=" + paramKey + ", paramValue=" + paramValue);
            // All three values must be non-empty; otherwise no message is sent.
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(paramKey) || TextUtils.isEmpty(paramValue)) {
                return Service.START_NOT_STICKY;
            }
            Message msg = this.handler.obtainMessage(2001);
            Bundle data = new Bundle();
            data.putString("paramKey", paramKey);
            data.putString("paramValue", paramValue);
            data.putString("code", code);
            msg.setData(data);
            this.handler.sendMessage(msg);
        }
        return Service.START_NOT_STICKY;
    }

    /**
     * Repeats the empty checks on the Bundle values, then matches saved entries on code plus
     * paramKey. Example with saved (c, k, 1): request (c, k, 1) saves nothing, (c, k, 2) updates
     * the value and saves, (c, j, 1) appends and saves. The loop does not stop at the first match,
     * so every matching entry is updated.
     */
    static void processSetParamData(Bundle bundle) {
        String code = bundle.getString("code");
        String paramKey = bundle.getString("paramKey");
        String paramValue = bundle.getString("paramValue");
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(paramKey) || TextUtils.isEmpty(paramValue)) {
            return;
        }
        ResParamEntry entry = new ResParamEntry();
        entry.code = code;
        entry.paramKey = paramKey;
        entry.paramValue = paramValue;
        SauLogUtil.infoTypeD("ResParamService",
                "processSetParamData code=" + code + ", paramKey=" + paramKey + ", paramValue=" + paramValue);
        ArrayList<ResParamEntry> list = DataResUtil.loadSetParamInfos();
        boolean needSave = true;
        if (list != null) {
            boolean found = false;
            boolean changed = false;
            for (ResParamEntry saved : list) {
                if (code.equals(saved.code) && paramKey.equals(saved.paramKey)) {
                    found = true;
                    if (!paramValue.equals(saved.paramValue)) {
                        saved.paramValue = paramValue;
                        changed = true;
                    }
                }
            }
            if (!found) {
                list.add(entry);
            } else {
                // Only persist when an existing entry actually changed
                needSave = changed;
            }
        } else {
            // With no list loaded, a new one holding only this entry is saved.
            list = new ArrayList<>();
            list.add(entry);
        }
        if (needSave) {
            DataResUtil.saveSetParamInfos(list);
        }
    }

}
