/*
 * Tests for the notes (conversations) list. openNotes seeds the conversation store with a JSON
 * list, starts MainActivity and opens the notes drawer item. subjects reads the subject of each
 * visible row. The tests check four things. The server's list replaces the cache and search
 * filters it. A swipe-and-confirm deletes a conversation on the server and in the store, even when
 * the screen is left right after confirming. With no network the cache and the last-sender line
 * stay. An empty store or a refused request shows the matching toast.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.ConversationsModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.TestServer;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.ConversationsCallback;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ConversationsFragmentTest extends AppTest {

    private PaxisApplication app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.reset();
        app = PaxisApplication.getInstance();
        ann();
    }

    /** The subjects of the rows the notes list shows. */
    static List<String> subjects(MainActivity activity) {
        idle();
        RecyclerView list = activity.findViewById(R.id.rvRecentActivity);
        List<String> subjects = new ArrayList<>();
        // The null check makes this return an empty list when the notes list is not on screen, for
        // example after the fragment was popped.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            subjects.add(((TextView) list.getChildAt(i).findViewById(R.id.tvConversationSubject)).getText().toString());
        }
        return subjects;
    }

    private MainActivity openNotes(String storedJson) {
        ConversationStore.saveConversations(app, new Gson().fromJson(storedJson, ConversationsModel.class));
        MainActivity activity = startMain();
        openDrawerItem(activity, R.id.notes);
        return activity;
    }

    @Test
    public void theServersListReplacesTheStoredOneIsSearchedAndASwipeDeletesAConversation() throws Exception {
        MainActivity activity = openNotes("[{\"id\":7,\"subject\":\"Old note\"}]");
        // The cached "Old note" must give way to the server's single "Field trip" row.
        await(() -> subjects(activity).equals(List.of("Field trip")));
        assertEquals("Field trip", ConversationStore.getConversations(app).get(0).getSubject());

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.search).getActionView();
        // "zoo" matches nothing and "FIELD" matches "Field trip", so the filter ignores case.
        search.setQuery("zoo", false);
        assertEquals(List.of(), subjects(activity));
        search.setQuery("FIELD", false);
        assertEquals(List.of("Field trip"), subjects(activity));
        // Each search rebuilds the list; its swipe helper stays the one.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvRecentActivity)).getItemDecorationCount());

        swipeRight(activity.findViewById(R.id.rvRecentActivity), 0);
        // Swiping row 0 asks for confirmation, and only the positive button goes on with the
        // delete.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> ConversationStore.getConversations(app).isEmpty());
        assertEquals(List.of(), subjects(activity));
        ConversationsModel[] onServer = new ConversationsModel[1];
        // The server is asked directly. An empty answer proves the delete reached the server and
        // not just the local store.
        ApiCalls.getConversations(app, "ann@school.test", "secret", new ConversationsCallback() {
            public void onConversations(ConversationsModel conversations) { onServer[0] = conversations; }
            public void onNoConnection() { }
            public void onFailure() { }
        });
        await(() -> onServer[0] != null);
        assertTrue(onServer[0].isEmpty());
    }

    @Test
    public void aDeleteConfirmedJustBeforeLeavingLeavesTheStoreToo() throws Exception {
        // The store starts empty, so the "Field trip" row can only come from the server.
        MainActivity activity = openNotes("[]");
        await(() -> subjects(activity).equals(List.of("Field trip")));
        swipeRight(activity.findViewById(R.id.rvRecentActivity), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The store must end up empty even though the fragment was gone before the delete
        // finished.
        requestsEnded();
        idle();
        assertTrue(ConversationStore.getConversations(app).isEmpty());
    }

    @Test
    public void withoutConnectionTheStoredListStays() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = openNotes("[{\"id\":7,\"subject\":\"Old note\"}]");
        await(() -> app.getString(R.string.service_noConnection).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Old note"), subjects(activity));
    }

    @Test
    public void aFirstMessagesRowReusedForAReplyShowsItsSender() throws Exception {
        // Offline keeps the two stored rows as they are, so their adapter positions are known.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Conversation 8's last message has a guardian with empty names, and conversation 1's has
        // "Eva Stone".
        MainActivity activity = openNotes("[{\"id\":8,\"subject\":\"Boots\",\"last_message\":{\"guardian\":{\"FirstName\":\"\","
                + "\"LastName\":\"\"},\"message\":{\"text\":\"Boots\"}}},{\"id\":1,\"subject\":\"Field trip\",\"last_message\":"
                + "{\"guardian\":{\"FirstName\":\"Eva\",\"LastName\":\"Stone\"},\"message\":{\"text\":\"Thanks!\"}}}]");
        RecyclerView list = activity.findViewById(R.id.rvRecentActivity);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        TextView sender = row.itemView.findViewById(R.id.tvConversationLastGuardian);
        // A sender with empty names gets no sender line at all.
        assertEquals(View.GONE, sender.getVisibility());
        // The row is recycled for the conversation with Eva's reply.
        list.getAdapter().bindViewHolder(row, 1);
        // Rebinding must turn the line back on and set "First Last:", so binding has to set
        // visibility both ways.
        assertEquals(View.VISIBLE, sender.getVisibility());
        assertEquals("Eva Stone:", sender.getText().toString());
    }

    @Test
    public void anEmptyStoreSaysSoAndARefusedRequestIsAFailure() throws Exception {
        // Changing the stored password makes the server refuse the list request. That refusal, and
        // not a lost connection, gives service_failure.
        PaxisApplication.dataModel.getTeacher().setPassword("changed");
        openNotes("[]");
        // showedToast checks every toast shown, because the later failure toast becomes the latest
        // one.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.conversations_noConversations)));
        await(() -> app.getString(R.string.service_failure).equals(ShadowToast.getTextOfLatestToast()));
    }
}
