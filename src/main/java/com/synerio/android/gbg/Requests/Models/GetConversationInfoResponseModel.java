/*
 * Declares no members of its own, so it has exactly ConversationInfoModel's shape.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.ConversationInfoModel;

public class GetConversationInfoResponseModel extends ConversationInfoModel {
}
