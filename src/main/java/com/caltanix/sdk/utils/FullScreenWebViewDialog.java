/*
 * Shows a web page in a full-screen dialog and reports to one listener: each navigation URL, and
 * on dismissal the status last set by closeWebViewDialog. loadUrl shows the dialog before it
 * loads. A page's file input starts an activity through the Activity given to the constructor. The
 * host must pass that activity's results to onActivityResultAboveL, which answers the page once
 * and then clears the stored callback.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A full-screen dialog holding a WebView. Each URL the page navigates to is passed to the
 * listener and still loads; a page's file input is answered through onActivityResultAboveL.
 */
public class FullScreenWebViewDialog extends Dialog {

    /**
     * Code the chooser activity is started with; onActivityResultAboveL ignores results that carry
     * any other code.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 10001;

    private final WebView webView;
    private OnWebViewCallbackListener listener;
    // What onDialogDismiss reports; false unless closeWebViewDialog says otherwise.
    private boolean status = false;
    /**
     * The page's pending file-chooser answer, non-null only from onShowFileChooser until a
     * matching result arrives.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public FullScreenWebViewDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) {
                    listener.shouldOverrideUrlLoading(url);
                }
                // Returning false lets the WebView load the URL itself, so the listener only sees
                // navigation and cannot block it.
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Kept until onActivityResultAboveL hands the page its answer.
                filePathCallback = callback;
                activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST_CODE);
                // True tells the WebView the chooser is handled and the callback will be answered
                // later.
                return true;
            }
        });
        setContentView(webView);
        // Runs on every kind of dismissal, back press included, so the listener gets false unless
        // closeWebViewDialog stored true first.
        setOnDismissListener(dialog -> {
            if (listener != null) {
                listener.onDialogDismiss(status);
            }
        });
    }

    public void setOnWebViewCallbackListener(OnWebViewCallbackListener listener) {
        this.listener = listener;
    }

    public void loadUrl(String url) {
        show();
        webView.loadUrl(url);
    }

    public void closeWebViewDialog(boolean status) {
        // Stored before dismiss so the dismiss listener reports this value.
        this.status = status;
        dismiss();
    }

    /**
     * Hands the file chooser's result to the page: the picked file, or null when cancelled.
     */
    public void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        // Only RESULT_OK with an Intent that carries a data Uri counts as a pick; RESULT_CANCELED,
        // for example, gives null, which the page reads as no file.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Cleared so that a repeated or late result with the same code does nothing.
        filePathCallback = null;
    }

    public interface OnWebViewCallbackListener {
        void shouldOverrideUrlLoading(String url);

        void onDialogDismiss(boolean status);
    }
}
