/*
 * Names an ArrayList of LastMessageModel.MessageModel entries, adding no behavior of its own.
 */
package com.synerio.android.gbg.Models;

import java.util.ArrayList;

public class MessagesModel extends ArrayList<LastMessageModel.MessageModel> {
}
