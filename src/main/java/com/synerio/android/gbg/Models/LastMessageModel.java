/*
 * Groups one message with a guardian and a student, all three created empty by the constructor.
 * MessageModel is an inner, non-static class, so each of its instances is tied to an enclosing
 * LastMessageModel.
 */
package com.synerio.android.gbg.Models;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LastMessageModel {
    private GuardianModel guardian;
    private StudentModel student;
    private MessageModel message;

    public LastMessageModel() {
        guardian = new GuardianModel();
        student = new StudentModel();
        message = new MessageModel();
    }
    public GuardianModel getGuardian() { return guardian; }

    public MessageModel getMessage() {
        return message;
    }

    public StudentModel getStudent() { return student; }

    public class MessageModel {
        private int id;
        private long date;
        private String text;
        /**
         * Read marker stored as a number; getReaded only distinguishes zero from non-zero.
         */
        private long readed;
        private int from_teacher;
        private List<String> urls;

        /**
         * Defaults to the current time in milliseconds, empty text, unread, not from a teacher and
         * an empty URL list.
         */
        MessageModel() {
            this.id = 0;
            date = Calendar.getInstance().getTime().getTime();
            this.text = "";
            this.readed = 0;
            from_teacher = 0;
            urls = new ArrayList<>();
        }

        // Timestamps before 2000-01-01 in milliseconds are taken to be in seconds
        public Date getDate()        { if (date<946684800000L) date*=1000; return new Date(date); }
        public int getFrom_teacher() { return from_teacher; }
        public int getId()           { return id; }
        /**
         * Any non-zero value counts as read.
         */
        public boolean getReaded()   { return readed != 0; }
        public String getText()      { return text; }
        public List<String> getUrls(){ return urls; }

    }
}
