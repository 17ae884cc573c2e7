/*
 * Drives the add-game form through Robolectric for one registered user with one class and checks
 * its validation from outside: date and duration are required, winners may not outnumber
 * participants, and a timer game needs a class count. Each test saves through the real button,
 * then asserts on field errors, the latest toast, whether the activity is finishing and what
 * gamesModel holds.
 */
package com.synerio.android.gbg.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks of the form that adds a game by hand (validateForm). */
public class AddGameActivityTest extends AppTest {

    private AddGameActivity form;

    @Before
    public void openForm() {
        // A class with GUID c1 is registered so the class extra passed to the form resolves to it.
        registered("ann@school.test", "{\"GUID\":\"c1\",\"Name\":\"3B\"}");
        form = Robolectric.buildActivity(AddGameActivity.class, new Intent().putExtra("CLASS_GUID ", "c1")).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private void save() {
        // Clicks the real save button so validation runs the same way it does for a user, with
        // idle() called before any assertion.
        form.findViewById(R.id.btnSave).performClick();
        idle();
    }

    /** Today and the offered 15 minutes. */
    private void pickDateAndDuration() {
        form.findViewById(R.id.tvDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.tvDuration).performClick();
        // The duration dialog is fetched only after idle(), so it is the latest dialog when its
        // button is pressed.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aGameNeedsADateADurationAndNoMoreWinnersThanParticipants() {
        save();
        assertEquals(form.getString(R.string.addGame_Error_Date), ((TextView) form.findViewById(R.id.tvDate)).getError().toString());
        assertEquals(form.getString(R.string.addGame_Error_Duration), ((TextView) form.findViewById(R.id.tvDuration)).getError().toString());

        // With date and duration set, only the winner count can fail: 5 winners against 3
        // participants.
        pickDateAndDuration();
        type(R.id.tvNumWinning, "5");
        type(R.id.tvNumParticipant, "3");
        type(R.id.tvSpleemCount, "1");
        save();
        assertEquals(form.getString(R.string.addGame_Error_Win_gt_Part), ShadowToast.getTextOfLatestToast());
        // A failed validation leaves the form open and stores no game.
        assertFalse(form.isFinishing());
        assertTrue(PaxisApplication.gamesModel.getGames().isEmpty());
    }

    @Test
    public void aTimerGameNeedsACount() {
        pickDateAndDuration();
        ((Spinner) form.findViewById(R.id.tvGameType)).setSelection(1);
        ((Spinner) form.findViewById(R.id.tvGameCondition)).setSelection(2);
        // Spinner positions 1 and 2 select Timer and FullGame, as the stored game below confirms.
        idle();
        save();
        assertEquals(form.getString(R.string.addGame_Error_SpleemCount), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        type(R.id.tvSpleemCountClass, "7");
        save();
        assertTrue(form.isFinishing());
        GameModel game = PaxisApplication.gamesModel.getGames().get(0);
        assertEquals(GameModel.GameTypeEnum.Timer, game.getGameType());
        assertEquals(GameModel.GameConditionEnum.FullGame, game.getGameCondition());
        assertEquals(7, game.getSpleemCount());
        // No target count was typed, and the stored target is -1.
        assertEquals(-1, game.getSpleemCountTarget());
        // The offered 15 minutes from pickDateAndDuration, stored as 15 × 60 = 900 seconds.
        assertEquals(900, game.getSecondsPlayed());
    }
}
