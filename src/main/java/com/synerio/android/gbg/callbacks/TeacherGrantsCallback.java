/*
 * Listener that gets granted and pending teacher grants as two separate lists in one call, or an
 * error message.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.TeacherGrantModel;

import java.util.List;

public interface TeacherGrantsCallback extends BaseCallback {
    void onGrantsLoaded(List<TeacherGrantModel> granted, List<TeacherGrantModel> pending);

    void onGrantsError(String message);
}
