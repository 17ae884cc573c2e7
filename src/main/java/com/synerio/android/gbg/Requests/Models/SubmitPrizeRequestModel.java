/*
 * Request body pairing an account email and password with one PrizeModel; all three are set only
 * through the constructor, whose eMail parameter fills email.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.PrizeModel;

public class SubmitPrizeRequestModel {
    private String email, password;
    private PrizeModel Prize;

    public SubmitPrizeRequestModel(String eMail, String password, PrizeModel prize) {
        this.email = eMail;
        this.password = password;
        this.Prize = prize;
    }
}
