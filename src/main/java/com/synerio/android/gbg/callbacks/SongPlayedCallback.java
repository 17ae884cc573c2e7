/*
 * Listener that receives the parsed SetSongPlayedResponseModel, which holds a lowercase message
 * string.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Requests.Models.SetSongPlayedResponseModel;

public interface SongPlayedCallback extends BaseCallback {
    void onSongPlayed(SetSongPlayedResponseModel response);
}
