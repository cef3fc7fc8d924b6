/*
 * Owns the set of marketing helpers chosen by the init config and fans out every lifecycle, user,
 * network and event callback to them. initialize reads the adapters array, turns each name into a
 * helper class by reflection through getHelper, initializes it with its own config section and
 * stores it in marketingHelpers under its lowercased name. Every callback then walks that map and
 * forwards the call unchanged, so no helper hears anything before initialize has run, and only
 * helpers whose initialize returned normally are reached.
 */
package com.caltanix.sdk.marketing;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.marketing.reportdata.CGReportDataToChannel;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ReflectionUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CGMarketing extends BaseModule {

    private static final String LOG_TAG = "CGMarketing";
    /**
     * Formats to 7.1.0.0.0 and is only printed when the module initializes.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "7.1.0.0", 0);

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private final static CGMarketing instance = new CGMarketing();

    private static CGLogUtil mLogUtil = new CGLogUtil("marketing", LOG_TAG);

    private CGMarketing() {
    }

    public static CGMarketing getInstance() {
        return instance;
    }

    /**
     * Keyed by lowercased adapter name; filled only in initialize, and only with non-null helpers
     * whose own initialize did not throw. While empty, every callback below does nothing.
     */
    private Map<String, BaseMarketingHelper> marketingHelpers = new HashMap<>();

    @Override
    public void initialize(JSONObject initConfig) throws Exception {

        // 打印模块版本
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                .build());

        // optString gives an empty string when custom_report is absent, and that empty string is
        // still passed to setConfig.
        String customReport = initConfig.optString("custom_report");
        CGReportDataToChannel.getInstance().setConfig(customReport);

        // getJSONArray throws when adapters is missing or not an array; that exception leaves
        // initialize before moduleInitialized is set.
        JSONArray adapterArray = initConfig.getJSONArray("adapters");
        for (int i = 0; i < adapterArray.length(); i++) {
            // Each adapter gets its own try, so one bad entry is logged and skipped while the
            // remaining entries still load.
            try {
                String adapterName = adapterArray.getString(i).toLowerCase(Locale.getDefault());
                // The survey adapter needs no config section and gets an empty object; any other
                // name must have an object under the same lowercased key, or getJSONObject throws
                // and that adapter is skipped.
                JSONObject adapterConfig = "survey".equals(adapterName) ? new JSONObject() : initConfig.getJSONObject(adapterName);
                BaseMarketingHelper helper = getHelper(adapterName);
                if (helper != null) {
                    helper.initialize(adapterConfig);
                    // A name listed twice is initialized twice but stored once, the second put
                    // replacing the first under that key.
                    marketingHelpers.put(adapterName, helper);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                        .logLevel(CGLog.LogLevel.d)
                        .logs("Marketing Module initialize failed：" + e.getMessage())
                        .build());
            }
        }

        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("Enabled helpers: " + marketingHelpers.keySet())
                .build());
        // Set even when no helper loaded, as long as the adapters array itself was readable.
        moduleInitialized = true;
    }

    /**
     * Derives the helper class by naming rule and calls its static getInstance. For example, "wjx"
     * gives com.caltanix.sdk.marketing.wjx.CGWjxHelper. An empty name throws at charAt(0), and
     * the caller catches it.
     */
    private BaseMarketingHelper getHelper(String channelName) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Lowercasing here keeps the package part of the class name lowercase for any caller, e.g.
        // Wjx still maps to the wjx package.
        channelName = channelName.toLowerCase(Locale.getDefault());

        String helperClassName = String.format("com.caltanix.sdk.marketing.%s.CG%c%sHelper",
                channelName,
                Character.toUpperCase(channelName.charAt(0)),
                channelName.substring(1));

        // A class that is not found, has no getInstance or returns something that is not a
        // BaseMarketingHelper makes this throw, and initialize catches it; a null return is
        // skipped by initialize.
        return (BaseMarketingHelper) ReflectionUtils.invokeStaticMethod(
                helperClassName, "getInstance", null);
    }

    @Override
    public void onTraceData(String type, JSONObject jsonObject, int code) {
        // Forwarding follows HashMap iteration order, which need not match the adapter order in
        // the config; an exception from one helper stops the call for the helpers after it.
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onTraceData(type, jsonObject, code);
        }
    }

    @Override
    public void onSessionStart() {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onSessionStart();
        }
    }

    @Override
    public void onSesseionEnd() {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onSesseionEnd();
        }
    }

    @Override
    public void onStart() {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onStart();
        }
    }

    @Override
    public void onStop() {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onStop();
        }
    }

    @Override
    public void onPause() {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onPause();
        }
    }

    @Override
    public void onResume() {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onResume();
        }
    }

    @Override
    public void onDestroy() {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onDestroy();
        }
    }

    @Override
    public void onUserLogin(String userId) {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onUserLogin(userId);
        }
    }

    @Override
    public void onUserInfoUpdate(UserInfo userInfo) {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onUserInfoUpdate(userInfo);
        }
    }

    @Override
    public void onUserLogout() {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onUserLogout();
        }
    }

    @Override
    public void onNewUser(String s) {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onNewUser(s);
        }
    }

    /**
     * The same context and intent objects are handed to every helper in turn.
     */
    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onInstallReferrerReceiver(context, intent);
        }
    }

    @Override
    public void netWorkConnection(boolean netWorkConnection) {
        // Logged once here, before each helper receives the connection flag.
        mLogUtil.logToTerminal(mLogUtil.setTerminalBuilder()
                .logLevel(CGLog.LogLevel.d)
                .logs("network_change:onNetWorkConnect-market")
                .build());
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).netWorkConnection(netWorkConnection);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()) {
            marketingHelpers.get(it.next()).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void logCommonEvent(String eventName, Map<String, String> map) {
        Iterator<String> it = marketingHelpers.keySet().iterator();
        while (it.hasNext()){
            BaseMarketingHelper helper = marketingHelpers.get(it.next());
            if (helper != null){
                helper.logCommonEvent(eventName, map);
            }
        }
    }
}
