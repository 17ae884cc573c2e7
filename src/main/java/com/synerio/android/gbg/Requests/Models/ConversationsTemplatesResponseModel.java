/*
 * Public Message text plus a ConversationsTemplatesModel; both are null until assigned.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.ConversationsTemplatesModel;

public class ConversationsTemplatesResponseModel {
    public String Message;
    public ConversationsTemplatesModel ConversationsTemplates;
}
