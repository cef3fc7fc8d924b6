/*
 * Writes messages to the Android log at the priority held by LogType. A CGNormalReportLog is
 * mapped by level name and written as "[module] text".
 */
package com.caltanix.sdk.utils;

import android.util.Log;

import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

/**
 * Writes to android.util.Log.
 */
public class LogUtil {

    public enum LogType {
        d(Log.DEBUG);

        private final int priority;

        LogType(int priority) {
            this.priority = priority;
        }
    }

    public static void terminal(LogType type, Throwable throwable, String tag, String msg) {
        // A throwable's stack trace goes on a new line after the message.
        Log.println(type.priority, tag, throwable == null ? msg : msg + "\n" + Log.getStackTraceString(throwable));
    }

    /**
     * Each CGLog.LogLevel is written at the LogType of the same name.
     */
    public static void terminal(CGNormalReportLog log) {
        // valueOf throws IllegalArgumentException if a LogLevel has no LogType of the same name.
        terminal(LogType.valueOf(log.logLevel.name()), null, log.tag, String.format("[%s] %s", log.module, log.logs));
    }
}
