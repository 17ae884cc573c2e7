/*
 * Public Message and the returned PartnersVisitsModel.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.PartnersVisitsModel;

public class PartnersVisitResponseModel {
    public String Message;
    public PartnersVisitsModel partnersVisit;
}
