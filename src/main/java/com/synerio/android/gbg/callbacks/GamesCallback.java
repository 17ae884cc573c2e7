/*
 * Listener that gets the loaded list of GameModel items or an error string.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.GameModel;

import java.util.List;

public interface GamesCallback extends BaseCallback {
    void onGamesLoaded(List<GameModel> data);

    void onGamesError(String error);
}
