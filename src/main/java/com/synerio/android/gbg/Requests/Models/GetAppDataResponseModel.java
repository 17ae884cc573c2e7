/*
 * Public fields for status, message, last app GUID, a JsonAppDataModel, a StateModel and
 * conversation templates. No constructor sets any of them.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.ConversationsTemplatesModel;
import com.synerio.android.gbg.Models.StateModel;

public class GetAppDataResponseModel {
    public String status;
    public String Message;
    public String LastAppGUID;
    public JsonAppDataModel JsonAppData;
    public StateModel state;
    public ConversationsTemplatesModel ConversationsTemplates;
}
