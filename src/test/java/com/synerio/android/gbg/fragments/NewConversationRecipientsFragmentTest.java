/*
 * Tests choosing the recipients of a new note and sending it through the template and compose
 * activities against a local test server. newNote signs a teacher in, can add a class given as
 * JSON, opens the notes screen and picks a class with pickClass. tap then selects rows by adapter
 * position. The compose activity is obtained with started and closed with returnResult. sentTo
 * then asks the server for the conversation's recipients, and the tests check the JSON text with
 * contains.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.synerio.android.gbg.Activities.ConversationsTemplateActivity;
import com.synerio.android.gbg.Activities.SendMessageActivity;
import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.ConversationInfoModel;
import com.synerio.android.gbg.Models.ConversationModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.TestServer;
import com.synerio.android.gbg.adapters.SelectableAdapter;
import com.synerio.android.gbg.callbacks.ApiCalls;
import com.synerio.android.gbg.callbacks.ConversationInfoCallback;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class NewConversationRecipientsFragmentTest extends AppTest {

    /**
     * Set before each test. Used for string resources and for reading ConversationStore.
     */
    private PaxisApplication app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.reset();
        app = PaxisApplication.getInstance();
    }

    /** Ann, once synced with the server's guardians: notes, addNote, the class at classIndex in the picker. */
    public static MainActivity newNote(int classIndex, String localClass) throws Exception {
        MainActivity activity = startAnn();
        // localClass is the JSON of a ClassModel. It is added before the notes screen opens, so it
        // shows up in the class picker as well.
        if (localClass != null) PaxisApplication.dataModel.addClass(new Gson().fromJson(localClass, ClassModel.class));
        openDrawerItem(activity, R.id.notes);
        pickClass(activity, classIndex);
        return activity;
    }

    private static void pickClass(MainActivity activity, int classIndex) {
        activity.findViewById(R.id.addNote).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks by position in the picker's list, then presses the positive button.
        shadowOf(picker.getListView()).performItemClick(classIndex);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
    }

    public static void tap(MainActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolling first makes the row's view holder exist. For a row that is not laid out,
        // findViewHolderForAdapterPosition returns null and the click would throw.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Attaches a file from the gallery, as the picker hands it over. */
    static void pickFromGallery(SendMessageActivity compose, File file) {
        compose.findViewById(R.id.ibAttach).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivGallery).performClick();
        // The gallery click starts an activity for result. Its intent is answered with RESULT_OK
        // and a file Uri, as a picker would answer.
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    static File photo() throws Exception {
        // The file name is always the same, so each call overwrites the previous photo.
        File file = new File(PaxisApplication.getInstance().getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 ARGB bitmap compressed as JPEG at quality 90 gives a small, readable
            // image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The recipients the server keeps for the conversation, as JSON. */
    private String sentTo(int conversationId) throws Exception {
        // A one-element array lets the anonymous callback hand back the result. Only
        // onConversationInfo fills it, so a no-connection or failure reply leaves it null and the
        // wait condition false.
        ConversationInfoModel[] info = new ConversationInfoModel[1];
        ApiCalls.getConversationInfo(app, "ann@school.test", "secret", conversationId, new ConversationInfoCallback() {
            public void onConversationInfo(ConversationInfoModel conversationInfo) { info[0] = conversationInfo; }
            public void onNoConnection() { }
            public void onFailure() { }
        });
        await(() -> info[0] != null);
        // The model is serialised back to JSON so that tests can check recipients by searching the
        // text.
        return new Gson().toJson(info[0]);
    }

    @Test
    public void aNoteToOneStudentFromATemplateWithAPhotoIsCreatedOnTheServer() throws Exception {
        MainActivity activity = newNote(0, null);
        // Ticks student row 1. The server later lists that student with code AB12CD.
        tap(activity, R.id.rvStudents, 1);
        activity.findViewById(R.id.button_compose).performClick();

        ConversationsTemplateActivity templates = started(activity, ConversationsTemplateActivity.class);
        RecyclerView templateList = templates.findViewById(R.id.conversations_recycler_view);
        // Template row 2 fills the compose text with the chosen student's name, as the assertion
        // below shows.
        templateList.getChildAt(2).performClick();
        returnResult(activity, templates);

        SendMessageActivity compose = started(activity, SendMessageActivity.class);
        EditText text = compose.findViewById(R.id.etMessage);
        assertEquals("Mia Stone helped a friend today.", text.getText().toString());
        pickFromGallery(compose, photo());
        compose.findViewById(R.id.ibSend).performClick();
        returnResult(activity, compose);

        await(() -> ConversationsFragmentTest.subjects(activity).contains("Mia Stone helped a friend today."));
        // Conversation 0 in the store is taken as the one just created.
        ConversationModel created = ConversationStore.getConversations(app).get(0);
        List<String> urls = created.getLast_message().getMessage().getUrls();
        assertEquals(1, urls.size());
        // The single URL points under the test server's files/ path, so the photo was uploaded
        // before the note was created.
        assertTrue(urls.get(0).startsWith(TestServer.URL + "files/"));
        assertTrue(sentTo(created.getId()).contains("\"students\":[{\"Code\":\"AB12CD\""));
    }

    @Test
    public void aChosenGuardianStaysTheOnlyRecipientAfterTheActivityIsRecreated() throws Exception {
        // A controller is needed for recreate(). After recreation, every lookup goes through the
        // new activity instance.
        ActivityController<MainActivity> controller = annsController();
        openDrawerItem(controller.get(), R.id.notes);
        pickClass(controller.get(), 0);
        tap(controller.get(), R.id.rvGuardians, 0);
        MainActivity activity = controller.recreate().get();
        idle();
        RecyclerView students = activity.findViewById(R.id.rvStudents);
        // Student row 0 is unchecked and guardian row 0 is checked, so the guardian choice
        // survives recreation.
        assertFalse(((SelectableAdapter<?>) students.getAdapter()).isItemChecked(0));
        assertTrue(((SelectableAdapter<?>) ((RecyclerView) activity.findViewById(R.id.rvGuardians)).getAdapter()).isItemChecked(0));
    }

    @Test
    public void aClassWithoutGuardiansAndAStudentWithoutGuardianCannotBeChosen() throws Exception {
        // Class index 1 is the added class, whose only student has no guardian. Picking it shows
        // the no-guardians toast and leaves the conversations screen current.
        MainActivity activity = newNote(1, "{\"GUID\":\"c-2\",\"Name\":\"3B\",\"Students\":[{\"Code\":\"ZZ99ZZ\",\"StudentName\":\"Max\"}]}");
        assertEquals(app.getString(R.string.conversation_noGuardians), ShadowToast.getTextOfLatestToast());
        assertTrue(current(activity) instanceof ConversationsFragment);

        pickClass(activity, 0);
        // Student row 2 has no guardian: the toast inserts the student's name into the format
        // string, and the row stays unchecked while row 0 stays checked.
        tap(activity, R.id.rvStudents, 2);
        assertEquals(String.format(app.getString(R.string.sendMessage_noGuardianStudent), "Leo Park"), ShadowToast.getTextOfLatestToast());
        SelectableAdapter<?> students = (SelectableAdapter<?>) ((RecyclerView) activity.findViewById(R.id.rvStudents)).getAdapter();
        assertFalse(students.isItemChecked(2));
        assertTrue(students.isItemChecked(0));
    }

    @Test
    public void aNoteToAGuardianNeedsATextAndGoesToThatGuardian() throws Exception {
        MainActivity activity = newNote(0, null);
        tap(activity, R.id.rvGuardians, 0);
        activity.findViewById(R.id.button_compose).performClick();
        SendMessageActivity compose = started(activity, SendMessageActivity.class);
        // Sending with empty text shows the enter-text toast and leaves the compose activity open.
        compose.findViewById(R.id.ibSend).performClick();
        assertEquals(app.getString(R.string.sendMessage_enterText), ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());

        ((EditText) compose.findViewById(R.id.etMessage)).setText("Bring boots on Friday.");
        compose.findViewById(R.id.ibSend).performClick();
        returnResult(activity, compose);
        await(() -> ConversationsFragmentTest.subjects(activity).contains("Bring boots on Friday."));
        String sentTo = sentTo(ConversationStore.getConversations(app).get(0).getId());
        // Only a guardian was chosen, so the server lists that guardian and an empty students
        // array.
        assertTrue(sentTo.contains("\"guardians\":[{\"Code\":\"AB12CD\",\"FirstName\":\"Eva\""));
        assertTrue(sentTo.contains("\"students\":[]"));
    }

    @Test
    public void aPhotoIsRemovedOnlyAfterYesAndAFailedUploadSendsNothingTillAllStudentsGetItWithout() throws Exception {
        MainActivity activity = newNote(0, null);
        activity.findViewById(R.id.button_compose).performClick();
        SendMessageActivity compose = started(activity, SendMessageActivity.class);
        pickFromGallery(compose, photo());
        RecyclerView photos = compose.findViewById(R.id.rvPhotos);
        // Tapping a photo asks whether to remove it. The negative button keeps it (count 1), and
        // the positive button removes it (count 0).
        photos.getChildAt(0).performClick();
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, photos.getAdapter().getItemCount());
        photos.getChildAt(0).performClick();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, photos.getAdapter().getItemCount());

        // A picked document that cannot be read leaves a path to no file: its upload fails.
        pickFromGallery(compose, new File(app.getCacheDir(), "gone.jpg"));
        ((EditText) compose.findViewById(R.id.etMessage)).setText("Picture day");
        compose.findViewById(R.id.ibSend).performClick();
        returnResult(activity, compose);
        // After the failed upload, the recipients screen stays current, so compose can be started
        // again from it.
        await(() -> app.getString(R.string.sendMessage_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current(activity) instanceof NewConversationRecipientsFragment);

        // Sent again without the photo, to all students: the whole class.
        activity.findViewById(R.id.button_compose).performClick();
        compose = started(activity, SendMessageActivity.class);
        ((EditText) compose.findViewById(R.id.etMessage)).setText("Picture day");
        compose.findViewById(R.id.ibSend).performClick();
        returnResult(activity, compose);
        await(() -> ConversationsFragmentTest.subjects(activity).contains("Picture day"));
        // The server's recipients hold the class by its name only.
        assertTrue(sentTo(ConversationStore.getConversations(app).get(0).getId()).contains("\"classes\":[{\"Name\":\"2A\"}]"));
    }
}
