/*
 * Saves and restores the notes data as JSON strings in PreferenceStore, with one key for the
 * conversation list, one for the templates and one key per conversation id for messages and for
 * info. Each getter goes through load, which turns a missing or empty entry into a fresh instance
 * of the model.
 */
package com.synerio.android.gbg;

import android.content.Context;

import com.google.gson.Gson;
import com.synerio.android.gbg.Models.ConversationInfoModel;
import com.synerio.android.gbg.Models.ConversationsModel;
import com.synerio.android.gbg.Models.ConversationsTemplatesModel;
import com.synerio.android.gbg.Models.MessagesTeacherModel;

/**
 * The notes (conversations, their messages and info, the message templates) kept between starts,
 * so each screen shows the stored copy at once and then what the server sends. Getters never
 * return null.
 */
public class ConversationStore {

    /**
     * Gson returns null for the empty default, so a key never saved yields type.newInstance().
     * That needs an accessible no-argument constructor; without one, load throws the
     * IllegalStateException below.
     */
    private static <T> T load(Context context, String key, Class<T> type) {
        T value = new Gson().fromJson(PreferenceStore.getString(context, key, ""), type);
        try {
            return value != null ? value : type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Overwrites the whole entry, so a later load reads back exactly what Gson wrote here.
     */
    private static void save(Context context, String key, Object value) {
        PreferenceStore.putString(context, key, new Gson().toJson(value));
    }

    public static ConversationsModel getConversations(Context context) {
        return load(context, "CONVERSATIONS_JSON", ConversationsModel.class);
    }

    public static void saveConversations(Context context, ConversationsModel conversations) {
        save(context, "CONVERSATIONS_JSON", conversations);
    }

    public static MessagesTeacherModel getMessages(Context context, int conversationId) {
        // The key carries the id, so conversation 42 is stored under MESSAGES_JSON_42, with its
        // info under a separate key.
        return load(context, "MESSAGES_JSON_" + conversationId, MessagesTeacherModel.class);
    }

    public static void saveMessages(Context context, int conversationId, MessagesTeacherModel messages) {
        save(context, "MESSAGES_JSON_" + conversationId, messages);
    }

    public static ConversationInfoModel getConversationInfo(Context context, int conversationId) {
        return load(context, "CONVERSATION_INFO_JSON_" + conversationId, ConversationInfoModel.class);
    }

    public static void saveConversationInfo(Context context, int conversationId, ConversationInfoModel info) {
        save(context, "CONVERSATION_INFO_JSON_" + conversationId, info);
    }

    public static ConversationsTemplatesModel loadTemplates(Context context) {
        return load(context, "TEMPLATES_JSON", ConversationsTemplatesModel.class);
    }

    public static void saveTemplates(Context context, ConversationsTemplatesModel templates) {
        save(context, "TEMPLATES_JSON", templates);
    }
}
