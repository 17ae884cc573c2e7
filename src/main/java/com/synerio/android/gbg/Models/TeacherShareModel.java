package com.synerio.android.gbg.Models;

/**
 * A teacher of the same school and whether a class is shared with them.
 */
public class TeacherShareModel {
    private String name;
    private String email;
    private boolean shared;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }
}
