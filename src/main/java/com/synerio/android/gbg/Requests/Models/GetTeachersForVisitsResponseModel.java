/*
 * Public status and message, a TeacherVisitsListModel of teachers, and a list of purpose strings.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.TeacherVisitsListModel;

import java.util.List;

public class GetTeachersForVisitsResponseModel {
    public String status;
    public String Message;
    public TeacherVisitsListModel teachers;
    public List<String> purposes;
}
