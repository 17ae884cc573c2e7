/*
 * Robolectric tests for one conversation screen: they read the server's messages, reply with and
 * without a photo, and work with no network. setUp starts and resets TestServer, calls ann(), and
 * seeds the store with conversation 1 (one unread) and one cached message. Each test therefore
 * starts from the same cache. openConversation goes from MainActivity through the notes drawer
 * item to the first row. texts reads the message texts the list shows, and reply clicks a reply
 * button and types into the compose screen that opens. ConversationInfoFragmentTest also uses
 * openConversation.
 */
package com.synerio.android.gbg.fragments;

import static com.synerio.android.gbg.fragments.NewConversationRecipientsFragmentTest.photo;
import static com.synerio.android.gbg.fragments.NewConversationRecipientsFragmentTest.pickFromGallery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.synerio.android.gbg.Activities.CarouselActivity;
import com.synerio.android.gbg.Activities.SendMessageActivity;
import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.ConversationsModel;
import com.synerio.android.gbg.Models.MessagesTeacherModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PreferenceStore;
import com.synerio.android.gbg.TestServer;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConversationFragmentTest extends AppTest {

    private PaxisApplication app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.reset();
        app = PaxisApplication.getInstance();
        ann();
        // The unread_count of 1 is what the first test later sees fall to 0. The id 1 here is the
        // key that saveMessages and getMessages use below.
        ConversationStore.saveConversations(app, new Gson().fromJson("[{\"id\":1,\"subject\":\"Field trip\",\"unread_count\":1}]", ConversationsModel.class));
        // This cached text is the only message the offline test expects to see, because the
        // server's messages never replace it there.
        ConversationStore.saveMessages(app, 1, new Gson().fromJson("[{\"id\":1,\"text\":\"Stored message\",\"urls\":[]}]", MessagesTeacherModel.class));
    }

    /** Notes, then the first conversation of the list. */
    static MainActivity openConversation() {
        // The row click assumes the notes list has bound at least one row. With an empty list,
        // getChildAt(0) returns null and the click throws.
        MainActivity activity = startMain();
        openDrawerItem(activity, R.id.notes);
        ((RecyclerView) activity.findViewById(R.id.rvRecentActivity)).getChildAt(0).performClick();
        idle();
        return activity;
    }

    private static List<String> texts(MainActivity activity) {
        idle();
        // getChildCount counts only the row views laid out now, not every adapter item, so the
        // result lists the visible messages.
        RecyclerView list = activity.findViewById(R.id.rvConversation);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tvMessageText)).getText().toString());
        }
        return texts;
    }

    private static SendMessageActivity reply(MainActivity activity, View button, String text) {
        // The click must start SendMessageActivity. The caller sends the text, which is only typed
        // here.
        button.performClick();
        SendMessageActivity compose = started(activity, SendMessageActivity.class);
        ((EditText) compose.findViewById(R.id.etMessage)).setText(text);
        return compose;
    }

    @Test
    public void theServersMessagesAreReadAndAReplyWithAPhotoAppearsWithItsAttachment() throws Exception {
        MainActivity activity = openConversation();
        // The server's two messages, in this order, must replace the single cached "Stored
        // message".
        await(() -> texts(activity).equals(List.of("We visit the farm on Friday.", "Thanks, Mia is excited!")));
        // Both the cached conversation and the "UNREAD_COUNT" preference must reach 0. The default
        // of -1 means a missing preference never passes.
        await(() -> ConversationStore.getConversations(app).get(0).getUnreadCount() == 0
                && PreferenceStore.getInteger(app, "UNREAD_COUNT", -1) == 0);
        assertEquals(app.getString(R.string.sidemenu_notes),
                ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.notes).getTitle().toString());

        RecyclerView messages = activity.findViewById(R.id.rvConversation);
        // This replies from the second message row (index 1), not from the screen's general reply
        // button.
        SendMessageActivity compose = reply(activity, messages.getChildAt(1).findViewById(R.id.ivReply), "See you there.");
        pickFromGallery(compose, photo());
        compose.findViewById(R.id.ibSend).performClick();
        // Once the compose result comes back, the reply must be the third row, after the two
        // server messages.
        returnResult(activity, compose);
        await(() -> texts(activity).size() == 3);
        assertEquals("See you there.", texts(activity).get(2));

        messages.getChildAt(2).findViewById(R.id.ivAttach).performClick();
        // The attachment icon on the new row must start an intent whose "URLS" extra equals the
        // urls stored for message index 2. So the store holds the sent reply too, and its first
        // url points under TestServer's "files/" path.
        Intent carousel = shadowOf(activity).getNextStartedActivity();
        ArrayList<String> urls = carousel.getStringArrayListExtra("URLS");
        assertEquals(ConversationStore.getMessages(app, 1).get(2).getUrls(), urls);
        assertTrue(urls.get(0).startsWith(TestServer.URL + "files/"));
        // Building CarouselActivity from that same intent checks that it can open with the URLs it
        // was given.
        assertNotNull(Robolectric.buildActivity(CarouselActivity.class, carousel).setup().get().findViewById(R.id.imageView));
    }

    @Test
    public void anEmptyReplyIsRefusedAndAFailedUploadSaysSo() throws Exception {
        MainActivity activity = openConversation();
        // The send is refused before any upload because the text is empty, and only a toast
        // reports it.
        SendMessageActivity compose = reply(activity, activity.findViewById(R.id.button_reply), "");
        compose.findViewById(R.id.ibSend).performClick();
        assertEquals(app.getString(R.string.sendMessage_enterText), ShadowToast.getTextOfLatestToast());
        // A picked document that cannot be read leaves a path to no file: its upload fails.
        pickFromGallery(compose, new File(app.getCacheDir(), "gone.jpg"));
        ((EditText) compose.findViewById(R.id.etMessage)).setText("See you there.");
        compose.findViewById(R.id.ibSend).performClick();
        returnResult(activity, compose);
        await(() -> app.getString(R.string.sendMessage_failure).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutConnectionTheStoredMessagesStayAndNoReplyGoesOut() throws Exception {
        // A null active network is how these tests simulate having no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = openConversation();
        assertEquals(List.of("Stored message"), texts(activity));
        await(() -> app.getString(R.string.service_noConnection).equals(ShadowToast.getTextOfLatestToast()));

        // Clearing toasts first means the await below can only pass on a new no-connection toast
        // from the send.
        ShadowToast.reset();
        SendMessageActivity compose = reply(activity, activity.findViewById(R.id.button_reply), "See you there.");
        compose.findViewById(R.id.ibSend).performClick();
        returnResult(activity, compose);
        await(() -> app.getString(R.string.service_noConnection).equals(ShadowToast.getTextOfLatestToast()));
        // The failed reply adds no row, and the cached message stays the only one.
        assertEquals(List.of("Stored message"), texts(activity));
    }
}
