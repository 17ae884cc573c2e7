/*
 * A public status string and a list of GameModel entries.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.GameModel;

import java.util.List;

public class GetAppDataGamesResponseModel {
    public String status;
    public List<GameModel> games;
}
