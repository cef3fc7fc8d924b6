/*
 * A plain data record for one HTTP service call, filled in through Builder setters and handed to
 * CGRumProxy. Gson reads the private fields directly, so the field names become the JSON keys,
 * such as httpStatus, serviceName and errorCode, that the tests check.
 */
package com.caltanix.sdk.utils.LogUtils.bean;

/**
 * One service call's monitoring record. errorCode stays null when no error is set.
 */
public class CGServiceMonitoringLog {

    private String serviceName;
    private String httpUrl;
    private String httpStatus;
    /**
     * Numeric fields that no setter touches stay 0 and still appear in the JSON, unlike a null
     * String or errorCode.
     */
    private int httpLatency;
    private int requestSize;
    private int responseSize;
    private String targetUserId;
    private String requestId;
    private String gameserverId;
    private long requestTs;
    private long receivedTs;
    private String responseData;
    /**
     * Integer rather than int, so an unset code is null and Gson leaves the key out. The tests
     * rely on this to tell records without a code apart.
     */
    private Integer errorCode;

    public static class Builder {
        /**
         * The builder fills this one instance in place instead of copying it at build.
         */
        private final CGServiceMonitoringLog log = new CGServiceMonitoringLog();

        public Builder setServiceName(String serviceName) {
            log.serviceName = serviceName;
            return this;
        }

        public Builder setHttpUrl(String httpUrl) {
            log.httpUrl = httpUrl;
            return this;
        }

        public Builder setHttpStatus(String httpStatus) {
            log.httpStatus = httpStatus;
            return this;
        }

        public Builder setHttpLatency(int httpLatency) {
            log.httpLatency = httpLatency;
            return this;
        }

        public Builder setRequestSize(int requestSize) {
            log.requestSize = requestSize;
            return this;
        }

        public Builder setResponseSize(int responseSize) {
            log.responseSize = responseSize;
            return this;
        }

        public Builder setTargetUserId(String targetUserId) {
            log.targetUserId = targetUserId;
            return this;
        }

        public Builder setRequestId(String requestId) {
            log.requestId = requestId;
            return this;
        }

        public Builder setGameserverId(String gameserverId) {
            log.gameserverId = gameserverId;
            return this;
        }

        public Builder setRequestTs(long requestTs) {
            log.requestTs = requestTs;
            return this;
        }

        public Builder setReceivedTs(long receivedTs) {
            log.receivedTs = receivedTs;
            return this;
        }

        public Builder setResponseData(String responseData) {
            log.responseData = responseData;
            return this;
        }

        /**
         * Autoboxed to Integer, so once this is called the key appears in the JSON, even for 0.
         */
        public Builder errorCode(int errorCode) {
            log.errorCode = errorCode;
            return this;
        }

        public CGServiceMonitoringLog build() {
            // Returns the same instance on each call, so setters called after build still change a
            // record already handed out.
            return log;
        }
    }
}
