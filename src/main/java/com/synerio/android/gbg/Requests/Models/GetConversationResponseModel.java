/*
 * Declares no members; everything is inherited from MessagesTeacherModel.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.MessagesTeacherModel;

public class GetConversationResponseModel extends MessagesTeacherModel {
}
