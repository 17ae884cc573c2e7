/*
 * Checks the list rules behind the notes screen on a three-conversation model parsed with Gson:
 * text search on the subject, marking one conversation read and deleting another. It runs with a
 * plain Application, so none of the app's start code runs before the model is built.
 */
package com.synerio.android.gbg.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.google.gson.Gson;
import com.synerio.gbg.teachers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules that the notes list (search, swipe-delete, mark read) rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationsModelTest {

    private static ConversationsModel list() {
        // Two subjects contain trip in different case, and the third conversation carries no
        // unread_count.
        return new Gson().fromJson("[{\"id\":1,\"subject\":\"Field Trip\",\"unread_count\":2},"
                + "{\"id\":2,\"subject\":\"Homework\",\"unread_count\":1},{\"id\":3,\"subject\":\"trip money\"}]",
                ConversationsModel.class);
    }

    @Test
    public void searchMatchesSubjectIgnoringCase() {
        ConversationsModel all = list();
        // Upper-case TRIP still finds ids 1 and 3 in list order; an empty query returns the very
        // same instance rather than a new list.
        ConversationsModel found = all.getFilterByText("TRIP");
        assertEquals(2, found.size());
        assertEquals(1, found.get(0).getId());
        assertEquals(3, found.get(1).getId());
        assertSame(all, all.getFilterByText(""));
        // The linked resources are there for the app's R.
        assertEquals("GBG Teachers", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    @Test
    public void deleteAndReadTouchOnlyThatConversation() {
        // setRead and deleteConversation chain, each returning a ConversationsModel; afterwards id
        // 1 has no unread notes, id 2 is gone, and looking it up gives null.
        ConversationsModel all = list().setRead(1).deleteConversation(2);
        assertEquals(2, all.size());
        assertEquals(0, all.getConversation(1).getUnreadCount());
        assertEquals(null, all.getConversation(2));
    }
}
