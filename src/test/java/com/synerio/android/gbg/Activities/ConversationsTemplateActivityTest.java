/*
 * Drives the conversation template screen against the test server, always in edit mode. Each test
 * either changes rows through the editor dialog that write opens or removes a row with a right
 * swipe and its confirmation. It then calls save, which presses the save item, waits for the
 * progress bar to hide and reads the stored templates back. The results are compared as sorted
 * sets, so row order plays no part. After every save or cancel, a test chooses edit again before
 * its next change.
 */
package com.synerio.android.gbg.Activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.ConversationStore;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.ConversationTemplateModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.TestServer;
import com.synerio.android.gbg.fragments.NewConversationRecipientsFragmentTest;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.TreeSet;

public class ConversationsTemplateActivityTest extends AppTest {

    /**
     * The text of ann's template. The first test writes its upper-case form into row 3 and still
     * expects exactly this text back after saving.
     */
    private static final String KIND = "(CHILD'S NAME) helped a friend today.";

    /**
     * Built by started from the intent MainActivity started for a result, so it gets the same
     * extras the app passes.
     */
    private ConversationsTemplateActivity templates;

    /** The templates of a note to Mia, in edit mode: Effort's header (row 0), Kindness's (1), then ann's template. */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.reset();
        MainActivity activity = NewConversationRecipientsFragmentTest.newNote(0, null);
        NewConversationRecipientsFragmentTest.tap(activity, R.id.rvStudents, 1);
        activity.findViewById(R.id.button_compose).performClick();
        // started first asserts that the next activity started for a result is this class, then
        // runs it through setup.
        templates = started(activity, ConversationsTemplateActivity.class);
        menu(R.id.action_edit);
    }

    private void menu(int item) {
        // The click's effects are often posted, so the looper is idled before the caller reads the
        // screen.
        shadowOf(templates).clickMenuItem(item);
        idle();
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for a position with no bound holder, so this
        // works only for rows the list has laid out.
        return ((RecyclerView) templates.findViewById(R.id.conversations_recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the editor with the view and writes the text. */
    private static void write(View view, String text) {
        // The click must show the editor at once, since the latest dialog is then taken to be that
        // editor.
        view.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.conversationTemplate)).setText(text);
        tapDialog(BUTTON_POSITIVE);
    }

    /** Saves, waits for every reply, and gives the stored texts the server sent back. */
    private TreeSet<String> save() throws Exception {
        menu(R.id.action_save);
        // await idles the main looper between 20 ms sleeps, up to 500 times (about ten seconds),
        // so replies from network threads reach the screen.
        await(() -> templates.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        TreeSet<String> texts = new TreeSet<>();
        // Reads what the replies stored rather than what the list shows, so the check covers the
        // store.
        for (ConversationTemplateModel template : ConversationStore.loadTemplates(PaxisApplication.getInstance())) {
            texts.add(template.getTemplate());
        }
        return texts;
    }

    @Test
    public void addedEditedAndDeletedTemplatesAreSavedOnTheServerButNotACaseChange() throws Exception {
        // Adding under Effort's header puts the new template at row 1, which moves Kindness's
        // header to row 2 and ann's template to row 3.
        write(row(0).findViewById(R.id.addItem), "(CHILD'S NAME) tried hard.");
        write(row(3), KIND.toUpperCase());
        // Only the added text is new: the upper-case rewrite of ann's template still reads as
        // KIND.
        assertEquals(new TreeSet<>(List.of("(CHILD'S NAME) tried hard.", KIND)), save());
        // One change a save: the replies' lists, each stored as it comes, would race.
        menu(R.id.action_edit);
        // Row 1 is the template added before the last save.
        write(row(1), "(CHILD'S NAME) tried very hard.");
        assertEquals(new TreeSet<>(List.of("(CHILD'S NAME) tried very hard.", KIND)), save());
        menu(R.id.action_edit);
        // Ann's template is still at row 3, below the two headers and the edited template.
        swipeRight(templates.findViewById(R.id.conversations_recycler_view), 3);
        tapDialog(BUTTON_POSITIVE);
        assertEquals(new TreeSet<>(List.of("(CHILD'S NAME) tried very hard.")), save());
    }

    @Test
    public void aCancelledDeleteKeepsTheUnsavedEditsShown() throws Exception {
        // Row 2 is ann's template, as setUp leaves the list.
        write(row(2), "(CHILD'S NAME) shared a snack.");
        swipeRight(templates.findViewById(R.id.conversations_recycler_view), 2);
        // The negative button turns the delete down, and the row must still show the unsaved text.
        tapDialog(BUTTON_NEGATIVE);
        assertEquals("(CHILD'S NAME) shared a snack.", ((TextView) row(2).findViewById(R.id.tvTemplate)).getText().toString());
    }

    @Test
    public void cancelDropsTheEdits() throws Exception {
        // Confirms the delete of ann's template but never saves it, so the cancel that follows
        // must bring the template back.
        swipeRight(templates.findViewById(R.id.conversations_recycler_view), 2);
        tapDialog(BUTTON_POSITIVE);
        menu(R.id.action_cancel);
        menu(R.id.action_edit);
        write(row(0).findViewById(R.id.addItem), "(CHILD'S NAME) tried hard.");
        // KIND is still stored, so the cancelled delete never reached the server.
        assertEquals(new TreeSet<>(List.of("(CHILD'S NAME) tried hard.", KIND)), save());
    }
}
