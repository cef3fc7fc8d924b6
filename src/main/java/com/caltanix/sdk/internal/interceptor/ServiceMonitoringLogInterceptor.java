/*
 * For non-GET OkHttp calls whose response has a body, reads that body once, sends a service
 * monitoring record for the call to CGRumProxy, and hands later interceptors a response rebuilt
 * around the same text. intercept drives the flow and passes the already read body text to
 * serviceMonitoringLog, which builds one record per call. Non-2xx responses are recorded as
 * failures with the HTTP code as error code. 2xx responses are recorded as successes, with an
 * error code attached only when StringUtils.getErrorCode returns something other than 1.
 */
package com.caltanix.sdk.internal.interceptor;

import android.text.TextUtils;

import com.caltanix.sdk.rumproxy.CGRumProxy;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.bean.CGServiceMonitoringLog;
import com.caltanix.sdk.utils.StringUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * <p>文件描述：监控上报拦截器<p>
 */

public class ServiceMonitoringLogInterceptor extends BaseInterceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // GET请求不拦截
        String method = request.method();
        // GET calls pass through untouched, so they are neither read nor reported.
        if ("GET".equals(method)) {
            return chain.proceed(request);
        } else {
            // 执行请求，获取响应Response
            Response response = chain.proceed(request);

            // 1、判断有没有ResponseBody
            ResponseBody responseBody = response.body();
            if (responseBody != null) {

                //返回bodyString
                String bodyString = responseBody.string();

                //RUM上报
                serviceMonitoringLog(request, response, bodyString);

                //重新包装ResponseBody，不然会被清空
                ResponseBody newResponseBody = ResponseBody.create(responseBody.contentType(), bodyString);
                // 构建新的Response对后面的拦截器来说，数据对象就已经更换了，该Response是修改后的Response
                return response.newBuilder().body(newResponseBody).build();
            }
            // Reached only when the response has no body; the request is proceeded through the
            // chain again and that result is returned without any report.
            return chain.proceed(request);
        }

    }

    private static final String TAG = "ServiceMonitoringLogInt";

    /**
     * bodyStr is the text intercept already consumed, because the response body itself can no
     * longer be read here.
     */
    private void serviceMonitoringLog(Request request, Response response, String bodyStr) throws IOException {

        //url，服务名
        String url  = request.url().toString();
        LogUtil.terminal(LogUtil.LogType.d, null, TAG, "start serviceMonitoringLog url：" + url);

        String serviceName;
        // A missing or empty service_name value is reported as unknown.
        if(TextUtils.isEmpty(getParamValue("service_name", request))) {
            serviceName = "unknown";
        } else {
            serviceName = getParamValue("service_name", request);
        }

        // isSuccessful covers codes 200 to 299; anything else, e.g. 404, is reported as a failure
        // with that code as error code and the body text prefixed in the response data.
        if (!response.isSuccessful()) {
            // Latency is received time minus sent time, e.g. sent at 1000 and received at 1250
            // gives 250 ms. contentLength is -1 when the length is unknown, and that value is
            // passed on as the size.
            CGServiceMonitoringLog.Builder builder = new CGServiceMonitoringLog.Builder()
                    .setServiceName(serviceName)
                    .setHttpUrl(url)
                    .setHttpStatus("failure")
                    .setHttpLatency((int) (response.receivedResponseAtMillis() - response.sentRequestAtMillis()))
                    .setResponseSize(0)
                    .setRequestSize(request.body() == null ? 0 : (int) request.body().contentLength())
                    .setResponseSize(response.body() == null ? 0 : (int) response.body().contentLength())
                    .setTargetUserId(getRequestParams(request))
                    .setRequestId(DeviceUtils.createUuid())
                    .setGameserverId("sdk")
                    .setRequestTs(response.sentRequestAtMillis())
                    .setReceivedTs(System.currentTimeMillis())
                    .setResponseData(String.format("parseNetworkError data:%s", bodyStr));
            builder.errorCode(response.code());
            CGRumProxy.getInstance().traceServiceMonitoring(builder.build());
        } else {
            // 跳过该url的上报
            if ("http://127.0.0.1:7080/ts/ts".equals(url)) {
                // Successful calls to this one fixed local address are not reported, while failed
                // calls to it still are.
                return;
            }

            CGServiceMonitoringLog.Builder builder = new CGServiceMonitoringLog.Builder()
                    .setServiceName(serviceName)
                    .setHttpUrl(url)
                    .setHttpStatus("success")
                    .setHttpLatency((int) (response.receivedResponseAtMillis() - response.sentRequestAtMillis()))
                    .setRequestSize(request.body() == null ? 0 : (int) request.body().contentLength())
                    .setResponseSize(response.body() == null ? 0 : (int) response.body().contentLength())
                    .setTargetUserId(getRequestParams(request))
                    .setRequestId(DeviceUtils.createUuid())
                    .setGameserverId("sdk")
                    .setRequestTs(response.sentRequestAtMillis())
                    .setReceivedTs(System.currentTimeMillis())
                    .setResponseData(bodyStr);
            // 根据返回的数据，若为服务上的错误，则设置上
            int errorCode = StringUtils.getErrorCode(bodyStr, response.code());
            // A result of 1 leaves the error code unset; any other value is attached to the
            // record.
            if (errorCode != 1) {
                // 设置错误码
                builder.errorCode(errorCode);
            }
            CGRumProxy.getInstance().traceServiceMonitoring(builder.build());
        }
    }
}
