package com.synerio.android.gbg.callbacks;

import com.synerio.android.gbg.Models.TeacherVisitsListModel;

import java.util.List;

/**
 * Delivers the teachers for visits plus the list of visit purposes.
 */
public interface TeacherVisitsCallback extends BaseCallback {
    void onVisitsLoaded(TeacherVisitsListModel teachers, List<String> purposes);

    void onVisitsError(String message);
}
