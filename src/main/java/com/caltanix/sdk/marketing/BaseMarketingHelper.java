package com.caltanix.sdk.marketing;

import com.caltanix.sdk.BaseModule;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

/**
 * Base of the marketing helpers that CGMarketing finds by name and forwards its callbacks to.
 */
public abstract class BaseMarketingHelper extends BaseModule {

    public abstract boolean isUserLoginRequired();

    public abstract void traceRum(CGNormalReportLog log);
}
