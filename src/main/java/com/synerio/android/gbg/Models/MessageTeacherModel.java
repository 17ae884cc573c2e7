/*
 * Holds one message with its level, read state, reply permission, attached URLs, guardian and
 * student. There is no constructor, so unset fields keep Java defaults: numbers are 0 and
 * references such as urls, guardian and student are null.
 */
package com.synerio.android.gbg.Models;

import java.util.Date;
import java.util.List;

public class MessageTeacherModel {
    private int id;
    /**
     * Seconds or milliseconds; getDate tells them apart and writes the converted value back into
     * this field, so 1500000000 becomes 1500000000000.
     */
    private long date;
    private int level;
    private String text;
    private long readed;
    private int from_teacher;
    private int reply_allowed;
    private List<String> urls;
    private GuardianModel guardian;
    private StudentConversationModel student;

    // Timestamps before 2000-01-01 in milliseconds are taken to be in seconds
    public Date getDate()         { if (date<946684800000L) date*=1000; return new Date(date); }
    public int  getFrom_teacher() { return from_teacher; }
    public GuardianModel getGuardian() { return guardian; }
    public int  getId()           { return id; }
    public int  getLevel()        { return level; }
    /**
     * Non-zero means read.
     */
    public boolean getReaded()    { return readed != 0; }
    public int getReply_allowed()   { return reply_allowed; }
    public StudentConversationModel getStudent() { return student; }
    public String getText()       { return text; }
    public List<String> getUrls(){ return urls; }
}
