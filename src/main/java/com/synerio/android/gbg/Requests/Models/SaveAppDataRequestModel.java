/*
 * Holds credentials, a public AppGUID and the app data to save, all set by the constructor.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.Models.PaxisGamesModel;

public class SaveAppDataRequestModel {
    private String email;
    private String password;
    public String AppGUID;
    public JsonAppDataModel JsonAppData;

    public SaveAppDataRequestModel(String email, String password, String AppGUID,
                                   PaxisDataModel PaxisData, PaxisGamesModel PaxisGame) {
        this.email = email;
        this.password = password;
        this.AppGUID = AppGUID;
        // Wraps the two parts in a new JsonAppDataModel. This gives the same JsonAppData nesting
        // that GetAppDataResponseModel carries.
        this.JsonAppData = new JsonAppDataModel(PaxisData, PaxisGame);
    }
}
