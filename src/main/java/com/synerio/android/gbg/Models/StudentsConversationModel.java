/*
 * Gives an ArrayList of StudentConversationModel a type of its own, adding no members.
 */
package com.synerio.android.gbg.Models;

import java.util.ArrayList;

public class StudentsConversationModel extends ArrayList<StudentConversationModel> {
}
