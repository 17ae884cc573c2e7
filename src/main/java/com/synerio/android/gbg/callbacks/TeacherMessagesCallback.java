/*
 * Listener that receives one parsed MessagesTeacherModel, besides the base no-connection and
 * failure events.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.MessagesTeacherModel;

public interface TeacherMessagesCallback extends BaseCallback {
    void onTeacherMessages(MessagesTeacherModel messagesTeacherModel);
}
