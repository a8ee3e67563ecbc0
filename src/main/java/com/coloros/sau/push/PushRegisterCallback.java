/*
 * Overrides a(int, String) to log the code and ID, and saves the ID through
 * PushUtil.saveRegisterId only when the code is zero, using the Context captured at construction.
 */
package com.coloros.sau.push;

import android.content.Context;

import com.coloros.sau.util.SauLogUtil;
import com.heytap.mcssdk.c.b;

final class PushRegisterCallback extends b {
	
	final Context appContext;
	
	PushRegisterCallback(Context context) {
		appContext = context;
	}

	@Override
	public final void a(int code, String id) {
		SauLogUtil.debugC("PushUtil", "code = " + code + ", register id is: "+ id);
		if (code == 0) {
			PushUtil.saveRegisterId(appContext, id);
		}
	}
}
