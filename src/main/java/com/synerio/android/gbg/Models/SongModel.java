/*
 * Holds a song's title, author, description, lyrics, file name, id, list position, duration and a
 * presigned URL, all exposed through getters only. getDurationFormatted treats duration as
 * seconds.
 */
package com.synerio.android.gbg.Models;

import com.synerio.android.gbg.PaxisUtils;

public class SongModel {
    private String author;
    private String description;
    private int duration;
    private String filename;
    private int id;
    private String lyrics;
    private int position;
    private String presigned_url;
    private String title;

    public SongModel() {
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }
    public String getDurationFormatted() {
        // Converts seconds to milliseconds for PaxisUtils.formatDuration, then drops the first
        // three characters of its result.
        return PaxisUtils.formatDuration(duration * 1000).substring(3);
    }

    public String getFilename() {
        return filename;
    }

    public int getId() {
        return id;
    }

    public String getLyrics() {
        return lyrics;
    }

    public int getPosition() {
        return position;
    }

    public String getPresigned_url() {
        // Returns "" instead of null, so callers can test for emptiness or concatenate without a
        // null check.
        return (presigned_url != null) ? presigned_url : "";
    }

    public String getTitle() {
        return title;
    }
}
