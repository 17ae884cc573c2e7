/*
 * Collects everything for a new conversation: credentials, a subject, a class name, lists of
 * classes, students and guardian email/code pairs, message text and message URLs. The constructor
 * stores each list by reference, without copying or null checks. GuardianMailCode is a static
 * nested pair of an email and a code.
 */
package com.synerio.android.gbg.Requests.Models;

import java.io.Serializable;
import java.util.List;

public class NewConversationRequestModel {
    private String email;
    private String password;
    private String subject;
    private String class_name;
    private List<String> classes;
    private List<String> students;
    /**
     * Guardians are carried as email/code pairs, while classes and students are plain strings.
     */
    private List<GuardianMailCode> guardians;
    private String message_text;
    private List<String> message_urls;

    public NewConversationRequestModel(String email, String password, String subject, String class_name,
                                       List<String> classes, List<String> students, List<GuardianMailCode> guardians,
                                       String message_text, List<String> message_urls) {
        this.email = email;
        this.password = password;
        this.subject = subject;
        this.class_name = class_name;
        this.classes = classes;
        this.students = students;
        this.guardians = guardians;
        this.message_text = message_text;
        this.message_urls = message_urls;
    }

    /**
     * Being static nested, it holds no reference to an outer NewConversationRequestModel and can
     * be built on its own. It implements Serializable and is read-only after construction,
     * exposing both values through getters.
     */
    public static class GuardianMailCode implements Serializable {
        private String email;
        private String code;

        public GuardianMailCode(String email, String code) {
            this.email = email;
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public String getEmail() {
            return email;
        }
    }
}
