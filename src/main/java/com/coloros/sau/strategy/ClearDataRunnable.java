/*
 * Background task that clears the stored package update data and then the zip update data through
 * DbHelper, on whichever thread runs it.
 */
package com.coloros.sau.strategy;

import android.content.Context;

import com.coloros.sau.db.DbHelper;

final class ClearDataRunnable implements Runnable {
    private String action;
    private Context context;

    ClearDataRunnable(final Context context, String action) {
        super();
        this.context = context;
        this.action = action;

    }

    @Override
    public final void run() {
        DbHelper.clearPkgUpdateData(this.context);
        DbHelper.clearZipUpdateData(this.context);

    }
}
