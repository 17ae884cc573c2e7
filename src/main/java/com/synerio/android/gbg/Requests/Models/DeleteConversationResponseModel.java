/*
 * A single public Message string, null until assigned.
 */
package com.synerio.android.gbg.Requests.Models;

public class DeleteConversationResponseModel {
    public String Message;
}
