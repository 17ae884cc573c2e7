/*
 * Pairs a PaxisDataModel with a PaxisGamesModel in public fields. SaveAppDataRequestModel builds
 * one, and GetAppDataResponseModel holds one.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.Models.PaxisGamesModel;

public class JsonAppDataModel {
    public PaxisDataModel PaxisData;
    public PaxisGamesModel PaxisGame;

    public JsonAppDataModel(PaxisDataModel PaxisData, PaxisGamesModel PaxisGame) {
        this.PaxisData = PaxisData;
        this.PaxisGame = PaxisGame;
    }
}
