package com.synerio.android.gbg.dialogs;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.synerio.android.gbg.fragments.GameFragmentTest.elapse;
import static com.synerio.android.gbg.fragments.GameFragmentTest.queued;
import static com.synerio.android.gbg.fragments.GameFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.TestServer;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notes on the game screen: the flag adds or picks the current game's note, the log edits and deletes notes. */
public class NotesDialogTest extends AppTest {

    @Before
    public void server() throws Exception {
        TestServer.start();
        TestServer.reset();
    }

    private static RecyclerView notes(MainActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("notesFragment");
        return dialog.getDialog().findViewById(R.id.notes_recycler_view);
    }

    private static String noteAt(RecyclerView notes, int position) {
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
        assertEquals(activity.getString(R.string.noComments), ShadowToast.getTextOfLatestToast());

        // The flag of a game without a note offers the empty note to write a new one.
        tap(activity, R.id.flag);
        RecyclerView picker = notes(activity);
        assertEquals(1, picker.getAdapter().getItemCount());
        picker.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        writeNote("Calm start");
        tap(activity, R.id.play);
        tap(activity, R.id.stop);
        tapDialog(BUTTON_POSITIVE);
        GameModel game = PaxisApplication.gamesModel.getGamesSortedByDate(false).get(0);
        assertEquals("Calm start", game.getNote());

        // The next game picks the class's last note.
        tap(activity, R.id.reset);
        tapDialog(BUTTON_POSITIVE);
        tap(activity, R.id.flag);
        picker = notes(activity);
        assertEquals("Calm start", noteAt(picker, 1));
        picker.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("Calm start", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.gameAddFlag)).getText().toString());
        writeNote("Loud end");

        // The log lists the current note first, then the saved games' notes; a saved game's change is queued.
        tap(activity, R.id.commentsLog);
        RecyclerView log = notes(activity);
        assertEquals("Loud end", noteAt(log, 0));
        log.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        writeNote("Calm, then loud");
        assertEquals("Calm, then loud", game.getNote());
        assertTrue(queued("Update", game.getGUID()));

        swipe(log, 1);
        tapDialog(BUTTON_POSITIVE);
        assertEquals("", game.getNote());
        assertEquals(1, notes(activity).getAdapter().getItemCount());
    }

    /** Swipes the row to the right with the finger, as the log's delete gesture wants. */
    private static void swipe(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int x = 20; x <= list.getWidth(); x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        elapse(2);
    }
}
