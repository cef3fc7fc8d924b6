/*
 * Declares the lifecycle, session, user, install-referrer, network, activity-result and event
 * hooks that SDK modules receive. Every hook except initialize has an empty body, so a subclass
 * overrides only the ones it needs and the rest do nothing. initialize is the one method each
 * subclass must implement, and it may throw.
 */
package com.caltanix.sdk;

import android.content.Context;
import android.content.Intent;

import com.caltanix.sdk.internal.UserInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the SDK modules. Each callback is an empty hook that a module overrides when it cares.
 */
public abstract class BaseModule {

    /**
     * Starts false, and this class never reads or changes it, so keeping it current is up to
     * subclasses.
     */
    protected boolean moduleInitialized = false;

    public abstract void initialize(JSONObject initConfig) throws Exception;

    public void onTraceData(String type, JSONObject jsonObject, int code) {
    }

    public void onSessionStart() {
    }

    public void onSesseionEnd() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onUserLogin(String userId) {
    }

    public void onUserInfoUpdate(UserInfo userInfo) {
    }

    public void onUserLogout() {
    }

    public void onNewUser(String s) {
    }

    public void onInstallReferrerReceiver(Context context, Intent intent) {
    }

    public void netWorkConnection(boolean netWorkConnection) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void logCommonEvent(String eventName, Map<String, String> map) {
    }
}
