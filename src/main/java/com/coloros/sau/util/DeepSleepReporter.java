/*
 * Gives every analytics call site a static method that only writes one log line: the method's own
 * name followed by its arguments, through SauLogUtil.infoC under a single tag. No event is kept,
 * counted or sent anywhere else here, so the methods share no state and need no call order beyond
 * what the logger has.
 */
package com.coloros.sau.util;

import android.content.Context;

import java.util.Arrays;

/**
 * Usage events for the analytics host. That host can't be had here, so each event is recorded in
 * the app's own log (category C) as its name and values.
 */
public final class DeepSleepReporter {
    /**
     * One shared tag, so that all these lines can be filtered together.
     */
    private static final String TAG = "DeepSleepReporter";

    /**
     * A caller's Object... array arrives here as the same array, not wrapped again, and
     * deepToString prints nested arrays element by element. For example, report(ctx, 3, new
     * int[]{1, 2}) logs "report [3, [1, 2]]". A call with no values logs the name followed by [],
     * and a null array prints as null.
     */
    private static void record(String event, Object... values) {
        SauLogUtil.infoC(TAG, event + " " + Arrays.deepToString(values));
    }

    /**
     * Each public method passes its own name as the event, so the log line names the method that
     * was called; a new event needs only one more method that does the same.
     */
    public static void onDownloadBlockedByDialog(Context context, Object... values) {
        record("onDownloadBlockedByDialog", values);
    }

    public static void report(Context context, Object... values) {
        record("report", values);
    }

    public static void reportAppDownloadSuccess(Context context, Object... values) {
        record("reportAppDownloadSuccess", values);
    }

    public static void reportAppStart(Context context, Object... values) {
        record("reportAppStart", values);
    }

    public static void reportCancelDataresDownload(Context context, Object... values) {
        record("reportCancelDataresDownload", values);
    }

    public static void reportCancelDownload(Context context, Object... values) {
        record("reportCancelDownload", values);
    }

    public static void reportCheckAppUpdate(Context context, Object... values) {
        record("reportCheckAppUpdate", values);
    }

    public static void reportCheckDataresUpdate(Context context, Object... values) {
        record("reportCheckDataresUpdate", values);
    }

    public static void reportCheckEvent(Context context, Object... values) {
        record("reportCheckEvent", values);
    }

    public static void reportDataResDownloadSuccess(Context context, Object... values) {
        record("reportDataResDownloadSuccess", values);
    }

    public static void reportDownloadAppUpdate(Context context, Object... values) {
        record("reportDownloadAppUpdate", values);
    }

    public static void reportDownloadDataresUpdate(Context context, Object... values) {
        record("reportDownloadDataresUpdate", values);
    }

    public static void reportDownloadInstallClick(Context context, Object... values) {
        record("reportDownloadInstallClick", values);
    }

    public static void reportInstallAppUpdate(Context context, Object... values) {
        record("reportInstallAppUpdate", values);
    }

    public static void reportInstallDataresUpdate(Context context, Object... values) {
        record("reportInstallDataresUpdate", values);
    }

    public static void reportPauseDataresDownload(Context context, Object... values) {
        record("reportPauseDataresDownload", values);
    }

    public static void reportPauseDownload(Context context, Object... values) {
        record("reportPauseDownload", values);
    }

    public static void reportResumeDataresDownload(Context context, Object... values) {
        record("reportResumeDataresDownload", values);
    }

    public static void reportResumeDownload(Context context, Object... values) {
        record("reportResumeDownload", values);
    }

    public static void reportSleepPeriods(Context context, Object... values) {
        record("reportSleepPeriods", values);
    }

    public static void reportUpdateResult(Context context, Object... values) {
        record("reportUpdateResult", values);
    }

    public static void reportZipDialogClick(Context context, Object... values) {
        record("reportZipDialogClick", values);
    }

    public static void reportZipDownloadSuccess(Context context, Object... values) {
        record("reportZipDownloadSuccess", values);
    }

    public static void reportZipUpdate(Context context, Object... values) {
        record("reportZipUpdate", values);
    }
}
