/*
 * Registers a stub engineer service and names the board platform like an MTK one, then constructs
 * the manager once and reads both carrier versions through its static getters.
 */
package com.coloros.sau.carrier;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.engineer.IOplusEngineerManager;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CarrierVersionManagerTest {
    // On an MTK platform the start reads both versions through the engineer service; the first 8
    // binary digits of each are kept.
    @Test
    public void carrierVersionsAreReadThroughTheEngineerServiceAsDigits() {
        ShadowSystemProperties.override("ro.board.platform", "mt6885");
        ShadowServiceManager.addBinderService("engineer", IOplusEngineerManager.class, new IOplusEngineerManager() {
            @Override
            public String getCarrierVersion() {
                // This version has ten digits, and only the first eight, 01101001, are expected
                // back.
                return "0110100111";
            }

            @Override
            public byte[] getCarrierVersionFromNvram() {
                // The NVRAM version arrives as bytes that spell exactly eight digits, so all of it
                // is expected back as text.
                return "10000001".getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        // The getters are read only after the constructor has run, in the same order as the app's
        // start.
        new CarrierVersionManager(context);
        assertEquals("01101001", CarrierVersionManager.getPartCarrierVersion(context));
        assertEquals("10000001", CarrierVersionManager.getNvCarrierVersion(context));
    }
}
