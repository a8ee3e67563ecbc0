/*
 * Checks that the file provider's setWlanSwitch call changes the market_wlan_setting preference
 * only when the caller is the market package and the app holds the component permission. callFrom
 * makes each call look like a binder call from an installed package: it sets both the calling uid
 * and the provider's attribution source, then resets the uid after the call.
 */
package com.coloros.sau.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.AttributionSource;
import android.content.ContentProvider;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.coloros.sau.util.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SauFileProviderTest {

    // The caller is an installed package with its own uid, as a binder call from it would be.
    private static void callFrom(ContentProvider provider, String caller, int uid) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = caller;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = caller;
        info.applicationInfo.uid = uid;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ShadowBinder.setCallingUid(uid);
        // The attribution setter is not public, so it is reached by reflection. Without it, the
        // provider would not see the caller's package.
        Method setCaller = ContentProvider.class.getDeclaredMethod("setCallingAttributionSource", AttributionSource.class);
        setCaller.setAccessible(true);
        setCaller.invoke(provider, new AttributionSource.Builder(uid).setPackageName(caller).build());
        // The argument "true" is the value the switch is asked to take.
        provider.call("setWlanSwitch", "true", null);
        ShadowBinder.reset();
    }

    @Test
    public void marketSetsItsWlanSwitch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentProvider provider = Robolectric.setupContentProvider(SauFileProvider.class, "com.coloros.sau.file");
        // Preferences file 0 is where the switch is expected to be stored.
        SharedPrefManager settings = new SharedPrefManager(app, 0);

        // The permission has not been granted yet, so even the market is refused.
        callFrom(provider, "com.heytap.market", 10060);
        assertFalse("refused without the permission", settings.getBoolean("market_wlan_setting"));

        shadowOf(app).grantPermissions("oppo.permission.OPPO_COMPONENT_SAFE");
        // The permission is now held, but the package is not the market, so the call is refused
        // again.
        callFrom(provider, "com.example.other", 10061);
        assertFalse("refused for another caller", settings.getBoolean("market_wlan_setting"));
        callFrom(provider, "com.heytap.market", 10060);
        assertTrue(settings.getBoolean("market_wlan_setting"));
    }
}
