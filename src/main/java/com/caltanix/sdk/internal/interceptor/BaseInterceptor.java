package com.caltanix.sdk.internal.interceptor;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okio.Buffer;

/**
 * Base of the SDK's OkHttp interceptors: reads parameters and the body of a request.
 */
public abstract class BaseInterceptor implements Interceptor {

    /**
     * The parameter's value from the URL's query, else from a form body's fields, else null.
     */
    protected String getParamValue(String key, Request request) {
        String value = request.url().queryParameter(key);
        if (value == null && request.body() instanceof FormBody) {
            FormBody form = (FormBody) request.body();
            for (int i = 0; i < form.size(); i++) {
                if (key.equals(form.name(i))) {
                    return form.value(i);
                }
            }
        }
        return value;
    }

    /**
     * The request body as text, "" when there is none.
     */
    protected String getRequestParams(Request request) throws IOException {
        if (request.body() == null) {
            return "";
        }
        Buffer buffer = new Buffer();
        request.body().writeTo(buffer);
        return buffer.readUtf8();
    }
}
