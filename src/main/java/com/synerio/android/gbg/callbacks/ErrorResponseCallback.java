package com.synerio.android.gbg.callbacks;

import okhttp3.ResponseBody;

/**
 * Receives the raw body of a successful reply (2xx), such as a report PDF.
 */
public interface ErrorResponseCallback extends BaseCallback {
    void onResponseBody(ResponseBody response);
}
