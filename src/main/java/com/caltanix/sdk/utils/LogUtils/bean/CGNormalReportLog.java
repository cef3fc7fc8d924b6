/*
 * An immutable log record made only through Builder. The builder fixes tag and module when it is
 * created and lets level and text be set in any order before build.
 */
package com.caltanix.sdk.utils.LogUtils.bean;

import com.caltanix.sdk.utils.LogUtils.CGLog;

/**
 * A log record: level, tag, module and text.
 */
public class CGNormalReportLog {

    public static final String MARKETING_MODULE = "marketing";

    public final String tag;
    public final String module;
    public final CGLog.LogLevel logLevel;
    public final String logs;

    private CGNormalReportLog(Builder builder) {
        tag = builder.tag;
        module = builder.module;
        logLevel = builder.logLevel;
        logs = builder.logs;
    }

    public static class Builder {
        private final String tag;
        private final String module;
        /**
         * Defaults to debug, so a record built without calling logLevel is still written at debug
         * priority.
         */
        private CGLog.LogLevel logLevel = CGLog.LogLevel.d;
        /**
         * Stays null if logs is never called, and String.format then prints it as "null".
         */
        private String logs;

        public Builder(String tag, String module) {
            this.tag = tag;
            this.module = module;
        }

        public Builder logLevel(CGLog.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder logs(String logs) {
            this.logs = logs;
            return this;
        }

        public CGNormalReportLog build() {
            // Each build makes a new record from the builder's current values, so one builder can
            // produce several records.
            return new CGNormalReportLog(this);
        }
    }
}
