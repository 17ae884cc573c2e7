/*
 * Reply model with public status and Message strings for a prize submission.
 */
package com.synerio.android.gbg.Requests.Models;

public class SubmitPrizeResponseModel {
    public String status, Message;
}
