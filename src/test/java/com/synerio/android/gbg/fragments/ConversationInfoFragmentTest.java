/*
 * Tests for the conversation info screen, reached from the first conversation through the
 * action_info menu item. setUp seeds conversation 1 and a cached info entry for it, with class
 * "Old 2A" and one old recipient. shown flattens the screen into strings: the class line first,
 * then one "guardian / student" string per visible recipient row. The tests check three things.
 * Server data replaces the cache. A guardian added by mail code through ApiCalls.newConversation
 * shows up with their student. With no network the cache stays.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.ConversationInfoModel;
import com.synerio.android.gbg.Models.ConversationsModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.Requests.Models.NewConversationRequestModel;
import com.synerio.android.gbg.TestServer;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.VersionCallback;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ConversationInfoFragmentTest extends AppTest {

    private PaxisApplication app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.reset();
        app = PaxisApplication.getInstance();
        ann();
        ConversationStore.saveConversations(app, new Gson().fromJson("[{\"id\":1,\"subject\":\"Field trip\"}]", ConversationsModel.class));
        // The "Old" values exist only in this cache, so seeing them on screen shows the server
        // data was not loaded.
        ConversationStore.saveConversationInfo(app, 1, new Gson().fromJson("{\"className\":\"Old 2A\","
                + "\"recipients\":[{\"FirstName\":\"Old\",\"LastName\":\"Guardian\",\"StudentName\":\"Old\",\"StudentLastName\":\"Student\"}]}", ConversationInfoModel.class));
    }

    private static MainActivity openInfo() {
        // Since this reuses openConversation, the info shown is always for whichever conversation
        // is the first row of the notes list.
        MainActivity activity = ConversationFragmentTest.openConversation();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        idle();
        return activity;
    }

    /** The class line and the guardian and student of each recipient row. */
    private static List<String> shown(MainActivity activity) {
        idle();
        // The list starts with the class line as it is displayed, so the tests compare it against
        // the formatted conversation_className string rather than the raw name.
        List<String> shown = new ArrayList<>(List.of(((TextView) activity.findViewById(R.id.tvClassName)).getText().toString()));
        RecyclerView list = activity.findViewById(R.id.rvRecipients);
        for (int i = 0; i < list.getChildCount(); i++) {
            // For example, a row with guardian "Eva Stone" and student "Mia Stone" becomes "Eva
            // Stone / Mia Stone".
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tvGuardian)).getText() + " / "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tvStudent)).getText());
        }
        return shown;
    }

    @Test
    public void theServersRecipientsReplaceTheStoredOnes() throws Exception {
        MainActivity activity = openInfo();
        // After the server answers, the screen must show exactly class "2A" and one recipient row,
        // with nothing left from the "Old" cache.
        List<String> fromServer = List.of(String.format(app.getString(R.string.conversation_className), "2A"), "Eva Stone / Mia Stone");
        await(() -> shown(activity).equals(fromServer));
        // The store is also rewritten, not just the screen.
        assertEquals("2A", ConversationStore.getConversationInfo(app, 1).getClassName());
    }

    @Test
    public void aGuardianPickedByHandIsShownWithItsStudent() throws Exception {
        // A one-element array lets the anonymous callback set a flag, because it can only capture
        // effectively final locals.
        boolean[] sent = new boolean[1];
        // The conversation is created on the server with a single guardian given by mail and code,
        // rather than picked from a class list.
        ApiCalls.newConversation(app, "ann@school.test", "secret", "Boots", "2A", new ArrayList<>(), new ArrayList<>(),
                List.of(new NewConversationRequestModel.GuardianMailCode("eva@home.test", "AB12CD")), "Bring boots.", new ArrayList<>(),
                new VersionCallback() {
                    public void onVersionError(int lastSupportedBuild, String message) { }
                    public void onVersionChecked() { sent[0] = true; }
                    public void onNoConnection() { }
                    public void onFailure() { }
                });
        // onVersionChecked is the only callback that sets the flag, so this waits for a successful
        // send.
        await(() -> sent[0]);
        // The stored list is replaced with conversation 2 alone, so openInfo's first-row click
        // opens the new conversation.
        ConversationStore.saveConversations(app, new Gson().fromJson("[{\"id\":2,\"subject\":\"Boots\"}]", ConversationsModel.class));
        MainActivity activity = openInfo();
        // contains is used so only this row is pinned, and the class line and any other rows are
        // left open.
        await(() -> shown(activity).contains("Eva Stone / Mia Stone"));
    }

    @Test
    public void withoutConnectionTheStoredRecipientsStay() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = openInfo();
        await(() -> app.getString(R.string.service_noConnection).equals(ShadowToast.getTextOfLatestToast()));
        // Offline, the formatted "Old 2A" class line and the old recipient row come from the cache
        // alone.
        assertEquals(List.of(String.format(app.getString(R.string.conversation_className), "Old 2A"), "Old Guardian / Old Student"), shown(activity));
    }
}
