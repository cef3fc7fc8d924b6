/*
 * Opens a survey web page in a full-screen WebView dialog and reports the outcome through a
 * delegate. initialize stores the domain, path and suffix from config and marks the helper usable
 * only when all three are present. openWjxSurvey checks its preconditions, then on the UI thread
 * builds the page address from those parts, the survey code and the query made by jsonToQuery, and
 * loads it. The dialog listener closes the dialog once a visited address carries the sojumpindex
 * parameter, and its dismiss callback clears isExecuting and reports success or cancellation.
 */
package com.caltanix.sdk.marketing.wjx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.marketing.BaseMarketingHelper;
import com.caltanix.sdk.proguardkeep.Proguard;
import com.caltanix.sdk.utils.FullScreenWebViewDialog;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

public class CGWjxHelper extends BaseMarketingHelper {
    public final static String LOG_TAG = "CGWjxHelper";
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "7.1.0.0", 0);

    private String domain;//wjx加载的网域
    private String path;//wjx加载的路径
    private String suffix;//wjx加载的后缀

    private static final String SO_JUMP_INDEX = "sojumpindex";//如果url包含该参数，则代表完成问卷

    /**
     * True from the moment a survey is scheduled until its dialog is dismissed; while set, further
     * openWjxSurvey calls fail with CGFunctionExecuting.
     */
    private boolean isExecuting = false;

    private static CGLogUtil mLogUtil = new CGLogUtil("marketing", LOG_TAG);

    private CGWjxHelper() {
    }

    /**
     * The holder class defers creation until the first getInstance call, and class initialization
     * runs once, so only one instance is made.
     */
    private static class SingletonHolder {
        private static final CGWjxHelper INSTANCE = new CGWjxHelper();
    }

    public static CGWjxHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void initialize(JSONObject helperConfig) throws Exception {

        // 打印模块版本
        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d)
                .logs(String.format("Module:%s,Version:%s", LOG_TAG, SUB_MODULE_VERSION))
                .build());

        traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("caltanix wjx init!").build());

        domain = helperConfig.optString("mobile_wjx_domain");
        path = helperConfig.optString("mobile_wjx_path");
        suffix = helperConfig.optString("mobile_wjx_suffix");

        // optString returns an empty string for missing keys, so any absent part leaves
        // moduleInitialized false and later opens fail with CGUnConfiguredFPCS.
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(path) || TextUtils.isEmpty(suffix)) {
            return;
        }
        moduleInitialized = true;
    }

    /**
     * 拉起wjx问卷
     * @param surveyEcode 问卷code
     * @param questionParams  问卷参数，附带到url中
     * @param delegate 回调
     */
    public void openWjxSurvey(String surveyEcode, JsonObject questionParams, OpenWjxSurveyDelegate delegate) {
        // Checks run in this order, each reporting one error and returning: no current activity, a
        // survey already open, missing configuration, then an empty survey code. A null delegate
        // only skips the report.
        Activity activity = ContextConstantUtils.getCurrentActivity();
        if (activity == null) {
            if (delegate != null) {
                delegate.onOpenWjxSurveyCallback(CGError.CGActivityIsNull);
            }
            return;
        }
        if (isExecuting) {
            if (delegate != null) {
                delegate.onOpenWjxSurveyCallback(CGError.CGFunctionExecuting);
            }
            return;
        }

        if (!moduleInitialized) {
            if (delegate != null) {
                delegate.onOpenWjxSurveyCallback(CGError.CGUnConfiguredFPCS);
            }
            return;
        }

        if (TextUtils.isEmpty(surveyEcode)) {
            if (delegate != null) {
                delegate.onOpenWjxSurveyCallback(CGError.CGParamsError);
            }
            return;
        }
        // Set before the UI task is posted, so a second call arriving before the dialog even
        // exists is already refused.
        isExecuting = true;
        activity.runOnUiThread(() -> {
            fullScreenDialog = new FullScreenWebViewDialog(ContextConstantUtils.getCurrentActivity());
            fullScreenDialog.setOnWebViewCallbackListener(new FullScreenWebViewDialog.OnWebViewCallbackListener() {
                @Override
                public void shouldOverrideUrlLoading(String url) {
                    traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("shouldOverrideUrlLoading url:" + url).build());
                    try {
                        Uri urlUri = Uri.parse(url);
                        String sojump = urlUri.getQueryParameter(SO_JUMP_INDEX);
                        if (!TextUtils.isEmpty(sojump)) {
                            // true marks completion; in onDialogDismiss a true status reports a
                            // null error and a false one reports CGUserCancelled.
                            fullScreenDialog.closeWebViewDialog(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDialogDismiss(boolean status) {
                    // Cleared on every dismissal, completed or cancelled, so a new survey can be
                    // opened afterwards.
                    isExecuting = false;
                    traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("onDialogDismiss status: " + status).build());
                    if (delegate != null) {
                        delegate.onOpenWjxSurveyCallback(status ? null : CGError.CGUserCancelled);
                    }
                }
            });
            // For example domain d, path p, code abc, suffix x and params {uid: 7} give
            // d/p/abc.x?uid=7; with no params the address ends at the suffix.
            String url = String.format("%s/%s/%s.%s%s", domain, path, surveyEcode, suffix, jsonToQuery(questionParams));
            traceRum(new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.MARKETING_MODULE).logLevel(CGLog.LogLevel.d).logs("openWjxSurvey url :" + url).build());
            fullScreenDialog.loadUrl(url);
        });
    }

    // wjx fullScreenDialog
    FullScreenWebViewDialog fullScreenDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fullScreenDialog != null) {
            // Forwarded only after the base class has handled the same result.
            fullScreenDialog.onActivityResultAboveL(requestCode, resultCode, data);
        }
    }
    public interface OpenWjxSurveyDelegate extends Proguard {
        void onOpenWjxSurveyCallback(CGError cgError);
    }

    @Override
    public boolean isUserLoginRequired() {
        // Surveys can be opened without a logged-in user.
        return false;
    }


    /**
     * A null or empty object gives "". Otherwise the result is "?k1=v1&k2=v2". Numbers go through
     * getAsLong, so 2.7 becomes 2. Keys and strings are URL-encoded. Booleans, nulls and nested
     * values get an empty value.
     */
    public String jsonToQuery(JsonObject jsonObject) {
        StringBuilder stringBuilder = new StringBuilder();
        if (jsonObject != null && jsonObject.size() > 0) {
            stringBuilder.append("?");
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                String key = entry.getKey();
                JsonElement e = entry.getValue();
                String value = e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? String.valueOf(e.getAsLong()) :
                        e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? Uri.encode(e.getAsString()) : "";
                stringBuilder.append(Uri.encode(key));
                stringBuilder.append("=").append(value);
                stringBuilder.append("&");
            }
        }
        if (stringBuilder.length() > 0) {
            // Drops the trailing ampersand after the last pair, e.g. ?a=1&b=x%20y& becomes
            // ?a=1&b=x%20y; an empty builder is left as it is.
            stringBuilder.setLength(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    @Override
    public void traceRum(CGNormalReportLog log) {
        // Logs only to the local terminal through LogUtil; a null log is ignored.
        if (log != null) {
            LogUtil.terminal(log);
        }
    }
}
