/*
 * Reply model holding a single lowercase message string, unlike the other replies' Message.
 */
package com.synerio.android.gbg.Requests.Models;

public class SetSongPlayedResponseModel {
    public String message;
}
