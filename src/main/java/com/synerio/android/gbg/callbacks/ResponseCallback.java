/*
 * Hands over the raw OkHttp ResponseBody, which can be read only once.
 */
package com.synerio.android.gbg.callbacks;

import okhttp3.ResponseBody;

public interface ResponseCallback extends BaseCallback {
    void onResponse(ResponseBody response);
}
