/*
 * Reply model with public status and Message strings.
 */
package com.synerio.android.gbg.Requests.Models;

public class SetPermissionGrantedResponseModel {
    public String status, Message;
}
