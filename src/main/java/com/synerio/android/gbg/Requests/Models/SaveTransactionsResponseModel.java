/*
 * Public status and Message strings, null until assigned.
 */
package com.synerio.android.gbg.Requests.Models;

public class SaveTransactionsResponseModel {
    public String status;
    public String Message;
}
