package com.coloros.sau.datares;

/**
 * One stored parameter, which processSetParamData keys by code plus paramKey.
 */
public final class ResParamEntry {
    public String code;
    public String paramKey;
    public String paramValue;
}
