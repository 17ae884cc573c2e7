/*
 * Listener that receives the loaded list of TeacherShareModel items; it has no separate error
 * event.
 */
package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.TeacherShareModel;

import java.util.List;

public interface TeacherShareCallback extends BaseCallback {
    void onTeacherSharesLoaded(List<TeacherShareModel> data);
}
