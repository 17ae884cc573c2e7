/*
 * Holds credentials and one PartnersVisitsModel, all set by the constructor.
 * PartnersVisitResponseModel returns the same model type.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.PartnersVisitsModel;

public class PartnersVisitRequestModel {
    private String email;
    private String password;
    private PartnersVisitsModel partnersVisit;

    public PartnersVisitRequestModel(String email, String password, PartnersVisitsModel partnersVisit) {
        this.email = email;
        this.password = password;
        this.partnersVisit = partnersVisit;
    }
}
