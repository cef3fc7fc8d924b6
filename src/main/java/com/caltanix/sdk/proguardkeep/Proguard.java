package com.caltanix.sdk.proguardkeep;

/**
 * Marker: a type that implements it is kept from obfuscation.
 */
public interface Proguard {
}
