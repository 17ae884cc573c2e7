/*
 * Public status and message, plus separate granted and notgranted lists of TeacherGrantModel.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.TeacherGrantModel;

import java.util.List;

public class GetTeachersResponseModel {
    public String status;
    public String Message;
    public List<TeacherGrantModel> granted;
    public List<TeacherGrantModel> notgranted;
}
