/*
 * Reply model holding only a public Message string.
 */
package com.synerio.android.gbg.Requests.Models;

public class SetConversationReadResponseModel {
    public String Message;
}
