/*
 * Public status, Message and a list of PushModel notifications.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.PushModel;

import java.util.List;

public class GetNotificationsResponseModel {
    public String status;
    public String Message;
    public List<PushModel> pushnotifications;
}
