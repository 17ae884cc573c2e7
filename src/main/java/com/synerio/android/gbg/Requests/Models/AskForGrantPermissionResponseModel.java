package com.synerio.android.gbg.Requests.Models;

/**
 * Public status and Message strings, with no constructor or logic.
 */
public class AskForGrantPermissionResponseModel {
    public String status;
    public String Message;
}
