/*
 * Holds one push message's title, body and URL, together with the time it was queued. The
 * SerializedName annotations map the fields to the JSON keys heading, content and url; queued_at
 * keeps its field name as its key.
 */
package com.synerio.android.gbg.Models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PushModel {
    @SerializedName("content")
    private String Body;
    @SerializedName("heading")
    private String Title;
    @SerializedName("url")
    private String Url;
    // seconds since the epoch
    private long queued_at;

    public PushModel(String title, String body, String url) {
        Title = title;
        Body = body;
        Url = url;

        Date curDate = new Date();
        // Only whole seconds are kept: a time 1,500 ms after the epoch is stored as 1, and getDate
        // gives back 1,000 ms.
        queued_at = curDate.getTime() / 1000;
    }

    public String getBody() {
        return Body;
    }
    public Date getDate() {
        return new Date(queued_at * 1000);
    }
    public String getTitle() {
        return Title;
    }
    public String getUrl() {
        return Url;
    }

}
