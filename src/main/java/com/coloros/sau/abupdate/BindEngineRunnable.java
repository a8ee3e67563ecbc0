/*
 * Binds the manager's update engine to its callback off the calling thread, so bindUpdateEngine
 * can wait with a timeout.
 */
package com.coloros.sau.abupdate;

final class BindEngineRunnable implements Runnable {
    final UpdateManager manager;

    BindEngineRunnable(UpdateManager updateManager) {
        this.manager = updateManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.manager.mUpdateEngine.bind(this.manager.engineCallback);
    }
}
