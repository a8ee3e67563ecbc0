// Stand-in for the vendor's top-app record, which can't be had here: the application of one app in
// front.
package com.oplus.app;

import android.content.pm.ApplicationInfo;

public class OplusAppInfo {
    public ApplicationInfo appInfo;
}
