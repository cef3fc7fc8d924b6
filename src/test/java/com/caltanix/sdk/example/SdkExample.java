/*
 * Runs the SDK end to end under Robolectric and prints what happens. It sets a built activity as
 * current, initializes CGMarketing with the wjx adapter and its domain, path and suffix, and opens
 * a survey with two query parameters. It then prints the URL the dialog's WebView loaded and backs
 * out of the dialog, so the delegate's result is printed. Finally it posts a form through an
 * OkHttpClient that carries the monitoring interceptor to a mock server, so the logged record
 * shows up next to the body the caller reads.
 */
package com.caltanix.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.internal.interceptor.ServiceMonitoringLogInterceptor;
import com.caltanix.sdk.marketing.CGMarketing;
import com.caltanix.sdk.marketing.wjx.CGWjxHelper;
import com.google.gson.JsonObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's part, under Robolectric: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // Sends Robolectric's captured log lines, including CGRumProxy's JSON, to standard output.
        ShadowLog.stream = System.out;
        // Must come before the survey is opened; with no current activity the helper reports
        // CGActivityIsNull instead.
        ContextConstantUtils.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        CGMarketing.getInstance().initialize(new JSONObject()
                .put("adapters", new JSONArray().put("wjx"))
                .put("wjx", new JSONObject().put("mobile_wjx_domain", "https://survey.example.com")
                        .put("mobile_wjx_path", "vm").put("mobile_wjx_suffix", "aspx")));

        JsonObject params = new JsonObject();
        params.addProperty("uid", 42);
        params.addProperty("lang", "en");
        CGWjxHelper.getInstance().openWjxSurvey("abc123", params, error -> System.out.println("delegate got: " + error));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content view holds the WebView as its first child.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        dialog.onBackPressed();
        // Runs queued main-looper tasks, so the dismiss listener and the delegate call finish
        // before the request is sent.
        shadowOf(Looper.getMainLooper()).idle();

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"msg\":\"ok\"}"));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServiceMonitoringLogInterceptor()).build();
        Request request = new Request.Builder().url(server.url("/api/login"))
                .post(new FormBody.Builder().add("service_name", "login").add("uid", "42").build()).build();
        try (Response response = client.newCall(request).execute()) {
            System.out.println("body read by caller: " + response.body().string());
        }
        server.shutdown();
    }
}
