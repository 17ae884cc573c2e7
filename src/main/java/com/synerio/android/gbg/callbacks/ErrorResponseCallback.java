package com.synerio.android.gbg.callbacks;

import i.h0;

/**
 * Receives the raw response when a request fails.
 */
public interface ErrorResponseCallback extends BaseCallback {
    void onErrorResponse(h0 response);
}
