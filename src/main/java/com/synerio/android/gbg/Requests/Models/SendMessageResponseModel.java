/*
 * Reply model for sending a message; it adds nothing to MessagesModel.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.MessagesModel;

public class SendMessageResponseModel extends MessagesModel {
}
