package com.caltanix.sdk.utils.LogUtils;

/**
 * Levels of the SDK's log records.
 */
public class CGLog {

    public enum LogLevel {
        d
    }
}
