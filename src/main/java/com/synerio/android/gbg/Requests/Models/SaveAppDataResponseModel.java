/*
 * Public status and Message strings, null until assigned.
 */
package com.synerio.android.gbg.Requests.Models;

public class SaveAppDataResponseModel {
    public String status;
    public String Message;
}
