/*
 * A singleton that turns each service-monitoring record into JSON with Gson and logs it at debug
 * priority under the tag CGRumProxy, where the interceptor tests read it back.
 */
package com.caltanix.sdk.rumproxy;

import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.bean.CGServiceMonitoringLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Takes the SDK's monitoring records and writes each to the log as JSON.
 */
public class CGRumProxy {

    private static final String TAG = "CGRumProxy";

    private static final CGRumProxy instance = new CGRumProxy();

    /**
     * With HTML escaping off, characters such as = and & stay literal. Gson leaves null fields out
     * by default, so a record with no errorCode has no such key.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private CGRumProxy() {
    }

    public static CGRumProxy getInstance() {
        return instance;
    }

    public void traceServiceMonitoring(CGServiceMonitoringLog log) {
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, gson.toJson(log));
    }
}
