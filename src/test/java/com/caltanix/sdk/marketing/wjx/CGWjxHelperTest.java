package com.caltanix.sdk.marketing.wjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CGWjxHelperTest {

    private final List<CGError> results = new ArrayList<>();
    /**
     * Collects each delegate result; null marks a survey that closed normally.
     */
    private final CGWjxHelper.OpenWjxSurveyDelegate delegate = results::add;

    @Before
    public void setCurrentActivity() {
        ContextConstantUtils.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** A helper of its own for each test, since the singleton keeps its state between tests. */
    private static CGWjxHelper newHelper(String suffix) throws Exception {
        // Reflection reaches the private constructor, so these instances are separate from
        // getInstance().
        Constructor<CGWjxHelper> constructor = CGWjxHelper.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        CGWjxHelper helper = constructor.newInstance();
        helper.initialize(new JSONObject().put("mobile_wjx_domain", "https://d").put("mobile_wjx_path", "p").put("mobile_wjx_suffix", suffix));
        return helper;
    }

    private static WebView webView(CGWjxHelper helper) {
        // Reads fullScreenDialog directly, so that field must stay visible within the package.
        return (WebView) ((ViewGroup) helper.fullScreenDialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void opensSurveyAndReportsHowItClosed() throws Exception {
        CGWjxHelper helper = newHelper("html");
        JsonObject params = new JsonObject();
        params.addProperty("x", 1);
        params.addProperty("name", "tom");
        helper.openWjxSurvey("abc", params, delegate);
        WebView webView = webView(helper);
        // The URL is domain/path/id.suffix followed by the params in insertion order:
        // x=1&name=tom.
        assertEquals("https://d/p/abc.html?x=1&name=tom", shadowOf(webView).getLastLoadedUrl());
        // An ordinary navigation leaves the dialog open.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://d/p/next?q=1");
        assertTrue(helper.fullScreenDialog.isShowing());
        // This completion URL is expected to close the dialog and report null to the delegate.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://d/complete?sojumpindex=3");
        shadowOf(Looper.getMainLooper()).idle();

        helper.openWjxSurvey("abc", null, delegate);
        // Backing out instead reports CGUserCancelled.
        helper.fullScreenDialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(null, CGError.CGUserCancelled), results);

        helper.openWjxSurvey("def", null, delegate);
        // With no params no query string follows, and a survey can be opened again after it
        // closed.
        assertEquals("https://d/p/def.html", shadowOf(webView(helper)).getLastLoadedUrl());
    }

    @Test
    public void reportsErrorsInOrder() throws Exception {
        // An empty suffix counts as not configured.
        CGWjxHelper unconfigured = newHelper("");
        // The missing activity is tested first, ahead of the configuration.
        ContextConstantUtils.setCurrentActivity(null);
        unconfigured.openWjxSurvey("", null, delegate);
        setCurrentActivity();
        // Once there is an activity, the unconfigured helper reports CGUnConfiguredFPCS.
        unconfigured.openWjxSurvey("", null, delegate);
        CGWjxHelper helper = newHelper("html");
        // Configured but given an empty id, the helper reports CGParamsError.
        helper.openWjxSurvey("", null, delegate);
        helper.openWjxSurvey("abc", null, delegate);
        // While abc is still open, another call reports CGFunctionExecuting before the empty id is
        // checked. The abc call itself added no result.
        helper.openWjxSurvey("", null, delegate);
        assertEquals(Arrays.asList(CGError.CGActivityIsNull, CGError.CGUnConfiguredFPCS, CGError.CGParamsError, CGError.CGFunctionExecuting), results);
    }

    @Test
    public void jsonToQueryFollowsItsRules() {
        JsonObject params = new JsonObject();
        // An empty object gives an empty string with no leading "?".
        assertEquals("", CGWjxHelper.getInstance().jsonToQuery(params));
        params.addProperty("n", 2.7);
        params.addProperty("s", "a b");
        params.addProperty("b", true);
        params.add("z", JsonNull.INSTANCE);
        params.add("o", new JsonObject());
        params.addProperty("id", 12345678901L);
        // Traced: 2.7 is cut to 2, the space becomes %20, true, null and an object give empty
        // values, and 12345678901 passes through whole.
        assertEquals("?n=2&s=a%20b&b=&z=&o=&id=12345678901", CGWjxHelper.getInstance().jsonToQuery(params));
    }
}
