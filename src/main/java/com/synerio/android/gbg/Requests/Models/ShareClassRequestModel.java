/*
 * Request body carrying only a list of teacher strings, with no credentials.
 */
package com.synerio.android.gbg.Requests.Models;

import java.util.List;

public class ShareClassRequestModel {
    private List<String> teachers;

    public ShareClassRequestModel(List<String> teachers) {
        this.teachers = teachers;
    }
}
