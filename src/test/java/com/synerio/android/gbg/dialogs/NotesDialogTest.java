/*
 * Drives the notes dialog of the game screen through MainActivity against the local test server.
 * Helpers find the dialog fragment tagged notesFragment and read the note text of a laid-out row,
 * and writeNote fills the latest note editor and confirms it. The tests add a note, pick the last
 * note for the next game, edit and delete notes from the log with the change queued, keep the
 * dialog across activity recreation, and show a game's time in the device's time zone.
 */
package com.synerio.android.gbg.dialogs;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.synerio.android.gbg.fragments.GameFragmentTest.queued;
import static com.synerio.android.gbg.fragments.GameFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.TestServer;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** Notes on the game screen: the flag adds or picks the current game's note, the log edits and deletes notes. */
public class NotesDialogTest extends AppTest {

    @Before
    public void server() throws Exception {
        TestServer.start();
        TestServer.reset();
    }

    /**
     * The list is read from the dialog the fragment currently holds, so callers look it up again
     * after the dialog is rebuilt.
     */
    private static RecyclerView notes(MainActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("notesFragment");
        return dialog.getDialog().findViewById(R.id.notes_recycler_view);
    }

    private static String noteAt(RecyclerView notes, int position) {
        // Uses the holder already bound at that position, so only rows laid out on screen can be
        // read.
        return ((TextView) notes.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvNote)).getText().toString();
    }

    /** Types the text into the note editor shown last and confirms it. */
    private static void writeNote(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.gameAddFlag)).setText(text);
        tapDialog(BUTTON_POSITIVE);
    }

    @Test
    public void notesAreAddedPickedEditedAndDeleted() throws Exception {
        MainActivity activity = startAnn();
        tap(activity, R.id.commentsLog);
        // With no notes yet, the log shows a toast instead of a list.
        assertEquals(activity.getString(R.string.noComments), ShadowToast.getTextOfLatestToast());

        // The flag of a game without a note offers the empty note to write a new one.
        tap(activity, R.id.flag);
        RecyclerView picker = notes(activity);
        assertEquals(1, picker.getAdapter().getItemCount());
        picker.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Lets the click open the note editor before writeNote looks up the latest dialog.
        idle();
        writeNote("Calm start");
        // Play then stop ends the game, and confirming the stop dialog saves it with its note.
        tap(activity, R.id.play);
        tap(activity, R.id.stop);
        tapDialog(BUTTON_POSITIVE);
        // The game just saved is read at index 0 of the date-sorted list.
        GameModel game = PaxisApplication.gamesModel.getGamesSortedByDate(true).get(0);
        assertEquals("Calm start", game.getNote());

        // The next game picks the class's last note.
        tap(activity, R.id.reset);
        tapDialog(BUTTON_POSITIVE);
        tap(activity, R.id.flag);
        picker = notes(activity);
        // Position 0 still holds the empty note, so the class's last note follows it at 1.
        assertEquals("Calm start", noteAt(picker, 1));
        picker.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // Picking an existing note opens the editor already filled with it.
        assertEquals("Calm start", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.gameAddFlag)).getText().toString());
        writeNote("Loud end");

        // The log lists the current note first, then the saved games' notes; a saved game's change is queued.
        tap(activity, R.id.commentsLog);
        RecyclerView log = notes(activity);
        // Position 0 of the log is the current game's note.
        assertEquals("Loud end", noteAt(log, 0));
        // Position 1 is the saved game's note, so editing it changes that game.
        log.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        writeNote("Calm, then loud");
        assertEquals("Calm, then loud", game.getNote());
        assertTrue(queued("Update", game.getGUID()));

        // Swiping the saved game's row right asks first; after confirming, its note becomes an
        // empty string.
        swipeRight(log, 1);
        tapDialog(BUTTON_POSITIVE);
        assertEquals("", game.getNote());
        // Only the current game's note is left in the log.
        assertEquals(1, notes(activity).getAdapter().getItemCount());
    }

    @Test
    public void theNotesLogOutlivesTheActivityBeingRecreated() throws Exception {
        ActivityController<MainActivity> controller = annsController();
        tap(controller.get(), R.id.flag);
        // The dialog opened from the flag is expected to be restored with the recreated activity,
        // still listing its one empty note.
        MainActivity activity = controller.recreate().get();
        idle();
        assertEquals(1, notes(activity).getAdapter().getItemCount());
    }

    @Test
    public void aNoteIsLoggedAtTheTimeItsGameWasPlayedInSummer() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is replaced for the test and restored in the finally block, so later
        // tests keep their own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            MainActivity activity = startAnn();
            // Played on 1 July 2026 at 10:00 in Berlin, under summer time (UTC+2).
            PaxisApplication.gamesModel.addGame(new Gson().fromJson("{\"GUID\":\"g-9\",\"ClassGUID\":\"c-1\",\"DatePlayed\":1782892800000,"
                    + "\"MinOffsetUTC\":120,\"Note\":\"Sunny\",\"GameType\":\"Game\"}", GameModel.class));
            tap(activity, R.id.commentsLog);
            String date = ((TextView) notes(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDate)).getText().toString();
            // Only the end of the text is checked, so the date format does not matter; 10:00 AM
            // shows the summer offset was applied rather than the winter one.
            assertTrue(date, date.endsWith("10:00 AM"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
