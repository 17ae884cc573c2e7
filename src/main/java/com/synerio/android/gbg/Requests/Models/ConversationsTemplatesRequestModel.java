/*
 * Holds credentials plus a ConversationTemplateModel.CategoryEnum category and a template string.
 * The field names mix lowercase credentials with capitalized Category and Template. Renaming any
 * field changes the name that reflection-based tools read.
 */
package com.synerio.android.gbg.Requests.Models;

import com.synerio.android.gbg.Models.ConversationTemplateModel;

public class ConversationsTemplatesRequestModel {
    private String email;
    private String password;
    private ConversationTemplateModel.CategoryEnum Category;
    private String Template;

    public ConversationsTemplatesRequestModel(String email, String password,
                                              ConversationTemplateModel.CategoryEnum category, String template) {
        this.email = email;
        this.password = password;
        this.Category = category;
        this.Template = template;
    }
}
