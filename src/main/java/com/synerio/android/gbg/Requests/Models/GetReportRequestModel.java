/*
 * Wraps one report payload with an integer report type chosen by which constructor is called: 0
 * for ScoreBoardModel, 1 for ThermometerModel, 2 for GameDataModel, and 203 or 204 for
 * SpleemCountModel. Because the payload is held as Object, reportType is the only field that tells
 * which model it is.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.Reports.GameDataModel;
import com.synerio.android.gbg.Models.Reports.ScoreBoardModel;
import com.synerio.android.gbg.Models.Reports.SpleemCountModel;
import com.synerio.android.gbg.Models.Reports.ThermometerModel;
import com.synerio.android.gbg.reports.SpleemCountFragment;

public class GetReportRequestModel {
    int reportType;
    Object jsonData;

    public GetReportRequestModel(ScoreBoardModel jsonData){
        reportType = 0;
        this.jsonData = jsonData;
    }

    public GetReportRequestModel(ThermometerModel jsonData){
        reportType = 1;
        this.jsonData = jsonData;
    }

    public GetReportRequestModel(GameDataModel jsonData){
        reportType = 2;
        this.jsonData = jsonData;
    }

    public GetReportRequestModel(SpleemCountModel jsonData, SpleemCountFragment.ReportType type){
        // General maps to 203. Any other ReportType, including null, maps to 204.
        reportType = type == SpleemCountFragment.ReportType.General ? 203 : 204;
        this.jsonData = jsonData;
    }
}
