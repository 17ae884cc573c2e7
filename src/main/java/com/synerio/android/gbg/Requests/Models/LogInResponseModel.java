/*
 * Public status, message, mail-to, subject and body strings, a TeacherModel and the last app GUID.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.TeacherModel;

public class LogInResponseModel {
    public String status;
    public String Message;
    public String MailTo;
    public String MailSubject;
    public String MailBody;
    public TeacherModel teacher;
    public String LastAppGUID;
}
