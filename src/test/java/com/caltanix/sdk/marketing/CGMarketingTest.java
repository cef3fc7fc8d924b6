/*
 * Tests CGMarketing's initialize and how it forwards activity results, using a config that lists
 * wjx, which has settings, and nosuch, which no helper answers to. The first test reads the last
 * CGMarketing log line to see that only wjx was enabled. The second expects a JSONException when
 * adapters is absent. The third opens a survey, fires the WebView's file chooser twice and sends
 * results through CGMarketing, checking that only results with the dialog's request code reach the
 * page.
 */
package com.caltanix.sdk.marketing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.marketing.wjx.CGWjxHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CGMarketingTest {

    /**
     * Lenient JSON with unquoted keys and single-quoted strings, which org.json accepts. The name
     * nosuch has to be skipped without throwing.
     */
    private static final String CONFIG = "{adapters: ['wjx', 'nosuch'],"
            + " wjx: {mobile_wjx_domain: 'https://d', mobile_wjx_path: 'p', mobile_wjx_suffix: 'html'}}";

    @Test
    public void initializeKeepsHelpersThatStartAndSkipsTheRest() throws Exception {
        CGMarketing.getInstance().initialize(new JSONObject(CONFIG));
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CGMarketing")) {
            logs.add(item.msg);
        }
        // Only the last line is checked, and its helper list leaves nosuch out.
        assertEquals("[marketing] Enabled helpers: [wjx]", logs.get(logs.size() - 1));
    }

    @Test(expected = JSONException.class)
    public void initializeWithoutAdaptersThrows() throws Exception {
        CGMarketing.getInstance().initialize(new JSONObject());
    }

    @Test
    public void activityResultReachesTheQuestionnairesFileInput() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContextConstantUtils.setCurrentActivity(activity);
        CGMarketing.getInstance().initialize(new JSONObject(CONFIG));
        // With null params and a null delegate the survey still opens, which gives the test a
        // dialog to work with.
        CGWjxHelper.getInstance().openWjxSurvey("abc", null, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        List<Uri[]> picked = new ArrayList<>();
        Uri file = Uri.parse("content://files/a.png");

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::add, params);
        // The chooser started an activity for result on the current activity, and its request code
        // is the one the dialog waits for.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        // A code off by one is ignored, so nothing reaches the page yet.
        CGMarketing.getInstance().onActivityResult(requestCode + 1, Activity.RESULT_CANCELED, null);
        // The matching code with RESULT_OK delivers the picked Uri as a one-element array.
        CGMarketing.getInstance().onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(file));
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, picked::add, params);
        // A cancel delivers null, which the page reads as no file chosen.
        CGMarketing.getInstance().onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // Two answers in total, which shows the mismatched code added nothing.
        assertEquals(2, picked.size());
        assertArrayEquals(new Uri[]{file}, picked.get(0));
        assertNull(picked.get(1));
    }
}
