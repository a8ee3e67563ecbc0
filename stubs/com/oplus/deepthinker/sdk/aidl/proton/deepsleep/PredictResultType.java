// Stand-in for the vendor sleep prediction service's result types, which can't be had here.
package com.oplus.deepthinker.sdk.aidl.proton.deepsleep;

public class PredictResultType {
    public static final int PREDICT_RESULT_TYPE_OK = 0;
}
