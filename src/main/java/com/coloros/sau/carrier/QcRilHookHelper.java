/*
 * Wraps a RIL hook library that is reached only through reflection. createQcRilHook builds the
 * hook with a dynamic proxy as its callback, so the library's ready and disconnect events reach a
 * HookListener through HookCallbackHandler. readNvData sends one fixed request through
 * sendQcRilHookMsg, then unpacks the reply's exception and result fields with the two AsyncResult
 * accessors. Reflection failures in the private helpers turn into null, and readNvData turns a
 * null reply into an IOException.
 */
package com.coloros.sau.carrier;

import android.content.Context;

import com.coloros.sau.util.SauLogUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public final class QcRilHookHelper {

    /**
     * create a RIL hook instance
     *
     * @return a RIL hook instance or null
     */
    public static Object createQcRilHook(Context context, HookListener listener) {
        // When isMtk() is true, no hook is made and the caller gets null.
        if (!EngineerCarrierReader.isMtk()) {
            SauLogUtil.infoC("QcRilHookHelper", "getQcRilHookInstance");
            try {
                final Class<?> qcRilHook = Class.forName("com.qualcomm.qcrilhook.QcRilHook");
                final Class<?> qcRilHookCallback =
                        Class.forName("com.qualcomm.qcrilhook.QcRilHookCallback");
                // The proxy is defined in the callback interface's own class loader and implements
                // that interface, so it can be passed to the hook constructor as the callback.
                final Object proxy = Proxy.newProxyInstance(
                        qcRilHookCallback.getClassLoader(),
                        new Class[] {qcRilHookCallback},
                        new HookCallbackHandler(listener));
                // Passes the application-wide context rather than the context given by the caller.
                return qcRilHook
                        .getConstructor(Context.class, qcRilHookCallback)
                        .newInstance(context.getApplicationContext(), proxy);
            } catch (Exception e) {
                // Any failure, such as the classes being absent, returns null.
                // CarrierVersionManager then never becomes ready on this path.
                SauLogUtil.infoC("QcRilHookHelper", "getQcRilHookInstance exception caught, " + e);
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * get AsyncResult.result
     *
     * @param asyncResult AsyncResult
     * @return AsyncResult.result
     */
    private static Object getAsyncResultResult(Object asyncResult) {
        // A null reply yields null without any reflection.
        if (asyncResult != null) {
            try {
                Field resultField =
                        Class.forName("org.codeaurora.telephony.utils.AsyncResult")
                                .getDeclaredField("result");
                // setAccessible lets a non-public field be read.
                resultField.setAccessible(true);
                return resultField.get(asyncResult);
            } catch (Exception e) {
                SauLogUtil.infoC(
                        "QcRilHookHelper", "getAsyncResult exception caught, " + e);
            }
        }
        return null;
    }

    /**
     * get AsyncResult.exception
     *
     * @param asyncResult AsyncResult
     * @return AsyncResult.exception
     */
    private static Throwable getAsyncResultException(Object asyncResult) {
        if (asyncResult != null) {
            try {
                Field exceptionField =
                        Class.forName("org.codeaurora.telephony.utils.AsyncResult")
                                .getDeclaredField("exception");
                exceptionField.setAccessible(true);
                // A value that is not a Throwable fails the cast, is caught below, and yields
                // null.
                return (Throwable) exceptionField.get(asyncResult);
            } catch (Exception e) {
                SauLogUtil.infoC(
                        "QcRilHookHelper", "getAsyncResultException exception caught, " + e);
            }
        }
        return null;
    }

    /**
     * send qcRilHook message
     *
     * @param qcRilHook qcRilHook Object
     */
    private static Object sendQcRilHookMsg(Object qcRilHook) {
        if (qcRilHook != null) {
            // A fixed request id and payload, passed unchanged to the hook's sendQcRilHookMsg(int,
            // int).
            final int requestId = 0x80001;
            final int payload = 0x1ac5;
            SauLogUtil.infoC(
                    "QcRilHookHelper",
                    "sendQcRilHookMsg requestId = " + requestId + ", payload = " + payload);
            try {
                final Class<?> classQcRilHook = Class.forName("com.qualcomm.qcrilhook.QcRilHook");
                final Method methodQcRilHook =
                        classQcRilHook.getMethod("sendQcRilHookMsg", int.class, int.class);
                // The accessors above read the returned object as an AsyncResult. A reflection
                // failure returns null.
                return methodQcRilHook.invoke(qcRilHook, requestId, payload);
            } catch (Exception e) {
                SauLogUtil.infoC("QcRilHookHelper", "sendQcRilHookMsg exception caught, " + e);
            }
        }
        return null;
    }

    /** do read operation */
    public static byte[] readNvData(Object qcRilHook) throws IOException {
        // A null hook returns null instead of throwing, so the caller sees the same result as an
        // empty read.
        if (qcRilHook != null) {
            final Object reply = sendQcRilHookMsg(qcRilHook);
            if (reply == null) {
                // A null reply, which also covers a failed send, becomes an IOException.
                // getCarrierVersionFromRil catches it and returns null.
                throw new IOException();
            } else {
                final Throwable exception = getAsyncResultException(reply);
                if (exception != null) {
                    SauLogUtil.warn(
                            "QcRilHookHelper",
                            String.format("doNvRead() Failed : %s", exception.toString()));
                    exception.printStackTrace();
                    // An error reported by the hook is logged and then also surfaces as an
                    // IOException.
                    throw new IOException();
                } else {
                    final byte[] byteArray = (byte[]) getAsyncResultResult(reply);
                    if (null != byteArray) {
                        SauLogUtil.infoC(
                                "QcRilHookHelper", "Received: " + Arrays.toString(byteArray));
                    }
                    // The result may be null, which CarrierVersionManager treats as having no nv
                    // value.
                    return byteArray;
                }
            }
        }
        return null;
    }
}
