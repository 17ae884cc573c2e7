/*
 * OkHttp interceptor that stops each request with NetworkUtils.NoConnectivityException when
 * NetworkUtils reports no connection, and otherwise passes it on unchanged.
 */
package com.synerio.android.gbg.Helpers;

import android.content.Context;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class NetworkConnectivityInterceptor implements Interceptor {
    private Context context;

    public NetworkConnectivityInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        if (!NetworkUtils.isConnected(context)) {
            throw new NetworkUtils.NoConnectivityException();
        }

        // Rebuilt from the same builder with nothing added, so the request sent equals the
        // incoming one.
        Request.Builder builder = chain.request().newBuilder();
        return chain.proceed(builder.build());
    }
}
