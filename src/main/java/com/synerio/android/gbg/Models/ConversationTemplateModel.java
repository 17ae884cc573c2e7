/*
 * A message template with an id and one of four categories. The nested enum maps each category to
 * a string resource and supplies localized labels for all of them.
 */
package com.synerio.android.gbg.Models;

import android.content.Context;

import com.synerio.gbg.teachers.R;

import java.util.ArrayList;
import java.util.List;

public class ConversationTemplateModel {
    private int id = 0;
    private CategoryEnum Category;
    private String Template;

    public ConversationTemplateModel(int id, String template, CategoryEnum category) {
        this.id = id;
        this.Template = template;
        this.Category = category;
    }

    /**
     * Copies all three fields. The category is an enum constant and the template an immutable
     * String, so setTemplate on the copy leaves the source unchanged.
     */
    public ConversationTemplateModel(ConversationTemplateModel conversationTemplateModel) {
        this.id = conversationTemplateModel.id;
        this.Category = conversationTemplateModel.Category;
        this.Template = conversationTemplateModel.Template;
    }

    public CategoryEnum getCategory() {
        return Category;
    }

    public int getId() {
        return id;
    }

    public String getTemplate() {
        return Template;
    }

    public void setTemplate(String template) {
        this.Template = template;
    }

    public enum CategoryEnum {
        Effort(R.string.categoryEnum_Effort),
        Kindness(R.string.categoryEnum_Kindness),
        Cooperation(R.string.categoryEnum_Cooperation),
        Maturity(R.string.categoryEnum_Maturity);

        private final int mResId;

        CategoryEnum(int resId) {
            this.mResId = resId;
        }

        /**
         * Labels come in declaration order, the same order getCategories uses, so index i of each
         * array refers to the same category.
         */
        public static String[] getAllStrings(Context context) {
            List<String> items = new ArrayList<>();
            for (CategoryEnum categoryType : values()) {
                items.add(context.getString(categoryType.mResId));
            }
            return items.toArray(new String[items.size()]);
        }

        public static CategoryEnum[] getCategories() {
            return new CategoryEnum[]{Effort, Kindness, Cooperation, Maturity};
        }

        public String getString(Context context) {
            return context.getString(mResId);
        }
    }
}
