/*
 * One conversation: id, unread count, class name, subject, creation time and last message. The
 * defaults leave no null string or last message in a new instance.
 */
package com.synerio.android.gbg.Models;

import java.util.Calendar;
import java.util.Date;

public class ConversationModel {
    private int id = 0;
    private int unread_count;
    private String class_name = "";
    private String subject = "";
    /**
     * Stored as epoch milliseconds, defaulting to the moment the object is created; getCreated_at
     * wraps it in a new Date on each call.
     */
    private long created_at = Calendar.getInstance().getTime().getTime();
    private LastMessageModel last_message = new LastMessageModel();

    public String getClass_name() {
        return class_name;
    }

    public Date getCreated_at() {
        return new Date(created_at);
    }

    public int getId() {
        return id;
    }

    public LastMessageModel getLast_message() {
        return last_message;
    }

    public String getSubject() {
        return subject;
    }

    public int getUnreadCount() {
        return unread_count;
    }

    public boolean isFirstMessage() {
        // True when the last message text equals the subject, ignoring case, either alone or
        // followed by four newlines and one of two fixed footer lines.
        return getLast_message().getMessage().getText().equalsIgnoreCase(getSubject() + "\n\n\n\nFind out more about Tootle Notes at https://www.site-one.example/tootleshome.") ||
                getLast_message().getMessage().getText().equalsIgnoreCase(getSubject() + "\n\n\n\nFind out more about Tootle Notes at https://site-two.example/tootleshome.") ||
                getLast_message().getMessage().getText().equalsIgnoreCase(getSubject());
    }

    public void setUnreadCount(int unread_count) {
        this.unread_count = unread_count;
    }

}
