/*
 * OkHttp interceptor that adds device, app, locale and user headers to every outgoing request,
 * then passes the rebuilt request down the chain. The values are read on each call, so locale and
 * user changes appear on the next request.
 */
package com.synerio.android.gbg.Helpers;

import android.os.Build;
import android.util.DisplayMetrics;

import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.analytics.AppGuid;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Locale;

public class HeadersInterceptor implements Interceptor {

    /**
     * Screen metrics given by the creator; used for the display header and for the phone or tablet
     * choice.
     */
    private final DisplayMetrics displayMetrics;

    public HeadersInterceptor(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String platform = "android";
        String osVersion = Build.VERSION.RELEASE + "_(" + Build.VERSION.SDK_INT + ")";
        String device = Build.MANUFACTURER + " " + Build.MODEL;
        String build = String.valueOf(114);
        // A non-empty pendingEmail wins over the teacher's e-mail as the user id.
        String userId = "" + (PaxisApplication.pendingEmail.length()>0?PaxisApplication.pendingEmail:PaxisApplication.dataModel.getTeacher().geteMail());

        String dpi = "dpi: " + displayMetrics.densityDpi;
        dpi += " h: " + displayMetrics.heightPixels;
        dpi += " w: " + displayMetrics.widthPixels;

        // Smallest width in dp, using integer division: 1080x2340 at 420 dpi gives 1080*160/420 =
        // 411, so "phone"; 1600x2560 at 320 dpi gives 800, so "tablet".
        int swdp = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * DisplayMetrics.DENSITY_DEFAULT / displayMetrics.densityDpi;
        String device_type = swdp < 600 ? "phone" : "tablet";

        // addHeader appends, so a header the request already carries is kept alongside the new
        // one.
        Request.Builder builder = chain.request().newBuilder();
        builder.addHeader("MAPP-Platform", platform);
        builder.addHeader("MAPP-OS-Version", osVersion);
        builder.addHeader("MAPP-Device", device);
        builder.addHeader("MAPP-Device-Type", device_type);
        builder.addHeader("MAPP-Device-ID", AppGuid.getInstance().getGuid());
        builder.addHeader("MAPP-Device-Display", dpi);
        builder.addHeader("MAPP-App-ID", "com.example.gbg.teachers");
        builder.addHeader("MAPP-App-Build", build);
        builder.addHeader("MAPP-App-Version", "7.2");
        builder.addHeader("MAPP-Locale", Locale.getDefault().toLanguageTag());
        builder.addHeader("MAPP-Browser", "");
        builder.addHeader("MAPP-User-ID", userId);
        return chain.proceed(builder.build());
    }
}
