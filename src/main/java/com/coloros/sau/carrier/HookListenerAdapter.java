/*
 * Passes hook callbacks back to CarrierVersionManager by writing its package-private fields.
 */
package com.coloros.sau.carrier;

final class HookListenerAdapter implements HookListener {

    final CarrierVersionManager outer;

    HookListenerAdapter(CarrierVersionManager outer) {
        this.outer = outer;
    }

    @Override
    public final void onHookReady() {
        // ready must be set before saveCarrierVersions runs, or the RIL read returns null and no
        // nv value is saved.
        outer.ready = true;
        outer.saveCarrierVersions();
        outer.dispose();
    }

    @Override
    public final void onHookDisconnected() {
        outer.qcRilHook = null;
    }
}
