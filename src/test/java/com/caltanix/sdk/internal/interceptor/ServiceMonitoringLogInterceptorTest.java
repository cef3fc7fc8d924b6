/*
 * Checks the monitoring interceptor through the records it leaves. Each test sends requests
 * through a client that carries the interceptor to a MockWebServer, then parses every message
 * logged under the CGRumProxy tag as JSON. The cases cover successful and failing POSTs and
 * requests that must leave no record. In them the service name comes from a service_name value in
 * the query or the form, and the error code from the body's code field or the HTTP status.
 */
package com.caltanix.sdk.internal.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServiceMonitoringLogInterceptorTest {

    /**
     * As a JUnit rule the server starts before each test and shuts down after it, so each test
     * enqueues its own responses.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ServiceMonitoringLogInterceptor()).build();

    private final FormBody form = new FormBody.Builder().add("service_name", "login").add("uid", "7").build();

    /**
     * Reads the whole body and closes the response, so each call has finished before the records
     * are inspected.
     */
    private String call(OkHttpClient client, Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    private Request post(String path, FormBody body) {
        return new Request.Builder().url(server.url(path)).post(body).build();
    }

    /** The records that CGRumProxy wrote to the log. */
    private static List<JSONObject> records() throws Exception {
        List<JSONObject> records = new ArrayList<>();
        // Robolectric clears ShadowLog between tests, so only the current test's records are read
        // here.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CGRumProxy")) {
            records.add(new JSONObject(item.msg));
        }
        return records;
    }

    @Test
    public void successfulPostsAreReportedWithTheBodysCode() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":1001}"));
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        // The caller still gets the body unchanged after the interceptor has seen it.
        assertEquals("{\"code\":1001}", call(client, post("/a", form)));
        // This form has no service_name, so the expected service name is unknown. The body's code
        // of 1 leaves errorCode unset, while 1001 above is reported.
        call(client, post("/b", new FormBody.Builder().add("uid", "7").build()));

        List<JSONObject> records = records();
        assertEquals(2, records.size());
        JSONObject first = records.get(0);
        assertEquals("success", first.getString("httpStatus"));
        assertEquals("login", first.getString("serviceName"));
        // targetUserId holds the whole form body text, service_name=login&uid=7, not just the uid.
        assertEquals("service_name=login&uid=7", first.getString("targetUserId"));
        int latency = first.getInt("httpLatency");
        // Latency varies from run to run, so it is only checked against bounds.
        assertTrue(latency >= 0 && latency < 60000);
        assertEquals(1001, first.getInt("errorCode"));
        assertEquals("unknown", records.get(1).getString("serviceName"));
        assertFalse(records.get(1).has("errorCode"));
    }

    @Test
    public void failedPostIsReportedWithItsStatus() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));
        // The form is empty, so service_name comes from the query. The body oops is not JSON, so
        // the expected errorCode is the HTTP status, 500.
        assertEquals("oops", call(client, post("/c?service_name=pay", new FormBody.Builder().build())));

        List<JSONObject> records = records();
        assertEquals(1, records.size());
        assertEquals("failure", records.get(0).getString("httpStatus"));
        assertEquals("pay", records.get(0).getString("serviceName"));
        assertEquals(500, records.get(0).getInt("errorCode"));
        // The failure record holds the body behind the prefix "parseNetworkError data:".
        assertEquals("parseNetworkError data:oops", records.get(0).getString("responseData"));
    }

    @Test
    public void getAndTheTsCallAreNotReported() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        // A GET without a body, which must leave no record.
        call(client, new Request.Builder().url(server.url("/d")).build());
        // The ts call is answered here, before it reaches the network.
        OkHttpClient answered = client.newBuilder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(null, "{}")).build()).build();
        // A POST to the /ts/ts path, which, like the GET, must leave no record.
        call(answered, new Request.Builder().url("http://127.0.0.1:7080/ts/ts").post(form).build());
        assertTrue(records().isEmpty());
    }
}
