/*
 * An eagerly created singleton that holds one config string. Each setConfig call replaces the
 * previous value, including with null.
 */
package com.caltanix.sdk.marketing.reportdata;

/**
 * Keeps the "custom_report" config of the marketing module.
 */
public class CGReportDataToChannel {

    private static final CGReportDataToChannel instance = new CGReportDataToChannel();

    private String config;

    private CGReportDataToChannel() {
    }

    public static CGReportDataToChannel getInstance() {
        return instance;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
