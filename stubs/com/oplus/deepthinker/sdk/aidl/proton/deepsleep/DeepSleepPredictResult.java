// Stand-in for the vendor sleep prediction service's result, which can't be had here.
package com.oplus.deepthinker.sdk.aidl.proton.deepsleep;

import java.util.List;

public class DeepSleepPredictResult {
    private final int resultType;
    private final List<DeepSleepCluster> clusters;

    public DeepSleepPredictResult(int resultType, List<DeepSleepCluster> clusters) {
        this.resultType = resultType;
        this.clusters = clusters;
    }

    public int getResultType() {
        return resultType;
    }

    public List<DeepSleepCluster> getDeepSleepClusterList() {
        return clusters;
    }
}
