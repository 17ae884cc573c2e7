package com.synerio.android.gbg.callbacks;

import okhttp3.ResponseBody;

/**
 * Receives the raw response when a request fails.
 */
public interface ErrorResponseCallback extends BaseCallback {
    void onErrorResponse(ResponseBody response);
}
