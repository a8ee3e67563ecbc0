// Stand-in for the vendor sleep prediction service's cluster, which can't be had here: one
// predicted sleep and wake time, in hours of the day.
package com.oplus.deepthinker.sdk.aidl.proton.deepsleep;

public class DeepSleepCluster {
    private final double sleepTimePeriod;
    private final double wakeTimePeriod;

    public DeepSleepCluster(double sleepTimePeriod, double wakeTimePeriod) {
        this.sleepTimePeriod = sleepTimePeriod;
        this.wakeTimePeriod = wakeTimePeriod;
    }

    public double getSleepTimePeriod() {
        return sleepTimePeriod;
    }

    public double getWakeTimePeriod() {
        return wakeTimePeriod;
    }

    @Override
    public String toString() {
        return "sleep=" + sleepTimePeriod + ", wake=" + wakeTimePeriod;
    }
}
