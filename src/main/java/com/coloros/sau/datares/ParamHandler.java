/*
 * Handler bound to the given looper that picks out set-parameter messages (what 2001), logs them
 * and passes their data bundle to ResParamService's static processing; any other message code is
 * ignored after the base handler call.
 */
package com.coloros.sau.datares;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.coloros.sau.util.SauLogUtil;

final class ParamHandler extends Handler {
    final ResParamService service;

    public ParamHandler(ResParamService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 2001) {
            SauLogUtil.infoTypeD("ResParamService", "MSG_SET_PARAMETER");
            Bundle bundle = msg.getData();
            if (bundle != null) {
                ResParamService.processSetParamData(bundle);
            }
        }
    }
}
