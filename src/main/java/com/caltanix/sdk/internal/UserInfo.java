package com.caltanix.sdk.internal;

/**
 * The user info that the SDK passes on to its modules.
 */
public class UserInfo {
}
