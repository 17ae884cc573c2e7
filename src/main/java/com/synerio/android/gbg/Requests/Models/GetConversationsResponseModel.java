/*
 * Declares no members; everything is inherited from ConversationsModel.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.ConversationsModel;

public class GetConversationsResponseModel extends ConversationsModel {
}
