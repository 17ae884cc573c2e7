package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.TeacherModel;

/**
 * One listener covers save, update, toggle, remove and error for a teacher.
 */
public interface TeacherCallback extends BaseCallback {
    /**
     * A save reports the entered fields, the model and the new teacher id.
     */
    void onTeacherSaved(String firstName, String lastName, String eMail, String telephone, TeacherModel model, String teacherId);

    void onTeacherUpdated(String teacherId);

    /**
     * Carries the new toggle value along with the id.
     */
    void onTeacherToggled(String teacherId, boolean value);

    void onTeacherError(String feedback);

    void onTeacherRemoved(String teacherId);
}
