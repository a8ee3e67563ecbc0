/*
 * Background task that deletes the database record kept for one package through
 * DbHelper.deletePkgRecord, using the context and package name captured at construction.
 */
package com.coloros.sau.strategy;

import android.content.Context;

import com.coloros.sau.db.DbHelper;

final class ClearAppDataRunnable implements Runnable {
    private Context context;
    private String packageName;

    public ClearAppDataRunnable(final AppInstallReceiver receiver, Context context, String packageName) {
        super();
        this.context = context;
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        DbHelper.deletePkgRecord(this.context, this.packageName);
    }
}
