/*
 * Listener that receives one parsed GetSongResponseModel on success.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Requests.Models.GetSongResponseModel;

public interface SongCallback extends BaseCallback {
    void onSongLoaded(GetSongResponseModel response);
}
