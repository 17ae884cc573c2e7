/*
 * Public Code and status strings, null until assigned.
 */
package com.synerio.android.gbg.Requests.Models;

public class GetCodeResponseModel {
    public String Code;
    public String status;
}
