/*
 * Pairs a tag ID with its display name; PaxisPrizesModel uses the ID to match prize tags and the
 * name for display.
 */
package com.synerio.android.gbg.Models;

public class TagModel {
    private String TagID;
    private String TagName;

    public TagModel() {
    }

    public String getTagID() {
        return TagID;
    }
    public String getTagName() {
        return TagName;
    }

    public void setTagID(String tagID) {
        TagID = tagID;
    }
    public void setTagName(String tagName) {
        TagName = tagName;
    }
}
