/*
 * Turns calls on a dynamic proxy of the hook's callback interface into HookListener calls,
 * matching them by method name only.
 */
package com.coloros.sau.carrier;

import com.coloros.sau.util.SauLogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Forwards QcRilHookCallback calls to a HookListener.
 */
public final class HookCallbackHandler implements InvocationHandler {

    /**
     * May be null, in which case both callbacks are ignored.
     */
    private HookListener listener;

    public HookCallbackHandler(HookListener listener) {
        this.listener = listener;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        SauLogUtil.infoC("QcRilHookCallbackInvoke", "invoke method = " + method.getName());
        if ("onQcRilHookReady".equals(method.getName())) {
            if (listener != null) {
                listener.onHookReady();
            }
        } else if ("onQcRilHookDisconnected".equals(method.getName())) {
            if (listener != null) {
                listener.onHookDisconnected();
            }
        }
        // Every call returns null, whether or not its name matched, and any other method name does
        // nothing.
        return null;
    }
}
