/*
 * Listener that receives the parsed GetSongsResponseModel on success.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Requests.Models.GetSongsResponseModel;

public interface SongsCallback extends BaseCallback {
    void onSongsLoaded(GetSongsResponseModel response);
}
