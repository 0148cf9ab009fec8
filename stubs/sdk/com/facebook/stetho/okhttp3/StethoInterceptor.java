// Stand-in for Stetho's OkHttp interceptor (com.facebook.stetho:stetho-okhttp3 is not served by any
// registry here). Stetho shows network calls in a desktop inspector; with no inspector here the
// interceptor only passes each call on.
package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class StethoInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
