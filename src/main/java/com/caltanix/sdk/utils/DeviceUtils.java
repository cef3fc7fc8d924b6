/*
 * Returns a new random UUID string, 36 characters with hyphens, on each call.
 */
package com.caltanix.sdk.utils;

import java.util.UUID;

public class DeviceUtils {

    public static String createUuid() {
        return UUID.randomUUID().toString();
    }
}
