// Stand-in for the vendor "hephaestus" daemon, which can't be had here: it runs each command it is
// given as a shell script (sh), as the daemon runs it for the update app, and sets the properties
// that the script sets with setprop in the device's system properties. Its answer is the script's
// exit status, -1 when it can't run.
package com.oppo.hephaestus;

import android.os.Binder;
import android.os.IBinder;
import android.os.SystemProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class HephaestusService extends Binder implements IHephaestusService {
    public HephaestusService() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int queryStatus(String command) {
        try {
            java.lang.Process shell = new ProcessBuilder("sh", "-c",
                    "setprop() { echo \"setprop $1 $2\"; }\n" + command).redirectErrorStream(true).start();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(shell.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    String[] setprop = line.split(" ", 3);
                    if (setprop.length == 3 && setprop[0].equals("setprop")) {
                        SystemProperties.set(setprop[1], setprop[2]);
                    }
                }
            }
            return shell.waitFor();
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
