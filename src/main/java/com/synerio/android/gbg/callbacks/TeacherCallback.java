package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.TeacherModel;

/**
 * One listener covers every outcome of a teacher login: save, update, toggle, remove and error.
 */
public interface TeacherCallback extends BaseCallback {
    /**
     * A successful login passes the server's message, the support mail's address, subject and body,
     * the teacher and the account's last app GUID.
     */
    void onTeacherSaved(String message, String mailTo, String mailSubject, String mailBody, TeacherModel teacher, String lastAppGuid);

    void onTeacherUpdated(String message);

    /**
     * Carries the server's message; isWebApp is true when the account belongs to the web app and false
     * when the app must be upgraded.
     */
    void onTeacherToggled(String message, boolean isWebApp);

    void onTeacherError(String feedback);

    void onTeacherRemoved(String message);
}
