/*
 * Holds one saved parameter as a resource code, a key and a value; ResParamService matches entries
 * on code plus key and overwrites only the value.
 */
package com.coloros.sau.datares;

public final class ResParamEntry {
    public String code;
    public String paramKey;
    public String paramValue;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getParamKey() {
        return paramKey;
    }

    public void setParamKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }
}
