package com.caltanix.sdk;

/**
 * The errors that a delegate receives.
 */
public enum CGError {
    CGActivityIsNull,
    CGFunctionExecuting,
    CGUnConfiguredFPCS,
    CGParamsError,
    CGUserCancelled
}
