/*
 * Reply model for sharing a class, holding one Message string.
 */
package com.synerio.android.gbg.Requests.Models;

public class ShareClassResponseModel {
    public String Message;
}
