/*
 * Five private fields with no constructor or accessors, left at their defaults in plain Java code.
 */
package com.synerio.android.gbg.Requests.Models;

public class NewConversationResponseModel {
    private int id;
    private String class_name;
    private String subject;
    private String sender;
    private long created_at;
}
