/*
 * Listener for loading app data: an error with feedback text, or the data, games, templates and
 * state models delivered together.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.ConversationsTemplatesModel;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.Models.PaxisGamesModel;
import com.synerio.android.gbg.Models.StateModel;

public interface AppDataLoadCallback extends BaseCallback {
    void onLoadError(String feedback);

    void onAppDataLoaded(PaxisDataModel paxisData, PaxisGamesModel paxisGames, ConversationsTemplatesModel templatesModel, StateModel stateModel);
}
