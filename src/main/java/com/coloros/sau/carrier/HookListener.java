/*
 * The callback pair that the RIL hook proxy drives through HookCallbackHandler.
 */
package com.coloros.sau.carrier;

public interface HookListener {

    void onHookReady();

    void onHookDisconnected();
}
