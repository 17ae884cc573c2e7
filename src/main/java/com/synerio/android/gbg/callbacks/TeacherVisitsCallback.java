package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.TeacherVisitsListModel;

import java.util.List;

/**
 * Delivers the visits content plus a list of change strings.
 */
public interface TeacherVisitsCallback extends BaseCallback {
    void onVisitsLoaded(TeacherVisitsListModel content, List<String> changes);

    void onVisitsError(String message);
}
