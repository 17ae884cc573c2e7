/*
 * Names an ArrayList of MessageTeacherModel entries and adds no behavior.
 */
package com.synerio.android.gbg.Models;

import java.util.ArrayList;

public class MessagesTeacherModel extends ArrayList<MessageTeacherModel> {
}
