/*
 * Loads the config list XML for a given config type and hands a non-null result to the owning
 * ConfigReceiver for parsing, so the query and the parsing both run on the thread that executes
 * this task.
 */
package com.coloros.sau.strategy;

import android.content.Context;

import com.coloros.sau.util.SauLogUtil;

final class ConfigLoadRunnable implements Runnable {
    final ConfigReceiver receiver;
    private int configType;
    private Context context;

    public ConfigLoadRunnable(final ConfigReceiver receiver, final Context context, final int configType) {
        super();
        this.receiver = receiver;
        this.context = context;
        this.configType = configType;
    }

    @Override
    public final void run() {
        String xmlString = null;
        // Types 1 and 2 query the same config list, and type 2 only adds a log line; any other
        // type leaves xmlString null.
        switch (this.configType) {
            case 1: {
                xmlString = ConfigReceiver.queryRomUpdateXml(this.context, "sys_sau_config_list");
                break;
            }
            case 2: {
                xmlString = ConfigReceiver.queryRomUpdateXml(this.context, "sys_sau_config_list");
                if (xmlString != null) {
                    SauLogUtil.debugC("ConfigReceiver", "update config my self");
                    break;
                }
                break;
            }
        }
        // A null query result skips parsing, so parseConfigXml is only ever called with a non-null
        // string.
        if (xmlString != null) {
            this.receiver.parseConfigXml(this.context, xmlString);
        }
    }
}
