/*
 * Robolectric tests of the counter screen, using the tap, text, elapse and queued helpers of
 * GameFragmentTest. The first test picks a class, condition, counters and a 2-minute timer, counts
 * across two minutes, then stops and saves. It checks the saved game's per-minute counts and the
 * queued Add, and later the Delete. The second shows that stopping without a class saves nothing.
 * The third lets the default 15-minute timer run out and then resets. Each test starts and resets
 * the test server first.
 */
package com.synerio.android.gbg.fragments;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.synerio.android.gbg.fragments.GameFragmentTest.elapse;
import static com.synerio.android.gbg.fragments.GameFragmentTest.queued;
import static com.synerio.android.gbg.fragments.GameFragmentTest.tap;
import static com.synerio.android.gbg.fragments.GameFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.shawnlin.numberpicker.NumberPicker;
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

import java.util.Arrays;

/**
 * The elapse helper moves the timer's clock forward, so a minute boundary can be crossed in a
 * test.
 */
public class SpleemCounterFragmentTest extends AppTest {

    @Before
    public void server() throws Exception {
        TestServer.start();
        TestServer.reset();
    }

    /**
     * Presses the plus button inside the given counter's layout the given number of times; each
     * counter layout has its own buttonPlus.
     */
    private static void count(MainActivity activity, int counter, int times) {
        for (int i = 0; i < times; i++) activity.findViewById(counter).findViewById(R.id.buttonPlus).performClick();
    }

    @Test
    public void aCountIsTakenPerMinuteStoppedSavedAndDeleted() throws Exception {
        MainActivity activity = startAnn();
        openDrawerItem(activity, R.id.spleemCounter);
        tap(activity, R.id.className);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("2A", text(activity, R.id.className));
        ((Spinner) activity.findViewById(R.id.tvGameCondition)).setSelection(2);
        // The general counter cannot be switched off alone: one counter always stays on.
        tap(activity, R.id.swSpleemGeneral);
        // Tapping the general switch while it is the only counter on leaves it checked.
        assertTrue(((Switch) activity.findViewById(R.id.swSpleemGeneral)).isChecked());
        tap(activity, R.id.swSpleemTarget);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spleemButtonTarget).getVisibility());
        // The countdown opens a minute picker dialog fragment tagged "dialog".
        tap(activity, R.id.countDown);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((NumberPicker) picker.getDialog().findViewById(R.id.npMinute)).setValue(2);
        // Sets the timer to 2 minutes.
        tapDialog(BUTTON_POSITIVE);

        tap(activity, R.id.play);
        // Worked example: in the first minute the general counter gets 2 and the target 1. After
        // 61 seconds the general counter gets 1 more. This gives per-minute lists of [2, 1] and
        // [1, 0] and totals of 3 and 1.
        count(activity, R.id.spleemButtonPrincipal, 2);
        count(activity, R.id.spleemButtonTarget, 1);
        elapse(61);
        count(activity, R.id.spleemButtonPrincipal, 1);
        // Stopping at 61 seconds, before the 2 minutes are up, asks for confirmation, and the
        // positive button saves the count.
        tap(activity, R.id.stop);
        tapDialog(BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.spleemCounterSaved), ShadowToast.getTextOfLatestToast());
        GameModel count = PaxisApplication.gamesModel.getGamesSortedByDate(true).get(0);
        // The newest game must have an Add queued for the server under its GUID.
        assertTrue(queued("Add", count.getGUID()));
        assertEquals(GameModel.GameTypeEnum.Timer, count.getGameType());
        // Index 2 is the condition chosen in the spinner.
        assertEquals(GameModel.GameConditionEnum.values()[2], count.getGameCondition());
        assertEquals(61, count.getSecondsPlayed());
        // Two participants, one for each counter switched on.
        assertEquals(2, count.getNumParticipant());
        assertEquals(3, count.getSpleemCount());
        assertEquals(1, count.getSpleemCountTarget());
        assertEquals(Arrays.asList(2, 1), count.getSpleemCountDetailed());
        assertEquals(Arrays.asList(1, 0), count.getSpleemCountTargetDetailed());

        tap(activity, R.id.play);
        // A finished count cannot be played again.
        assertEquals(activity.getString(R.string.spleemCounter_PlayOnGameEnded), ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.delete);
        // Deleting asks for confirmation. The game then leaves the model and a Delete is queued.
        tapDialog(BUTTON_POSITIVE);
        assertNull(PaxisApplication.gamesModel.getGame(count.getGUID()));
        assertTrue(queued("Delete", count.getGUID()));
        tap(activity, R.id.delete);
        // With nothing left, a second delete only shows a toast.
        assertEquals(activity.getString(R.string.spleemCounterNoGameToDelete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCountWithoutAClassAsksForOne() throws Exception {
        MainActivity activity = startAnn();
        openDrawerItem(activity, R.id.spleemCounter);
        // Deleting the class leaves the teacher with none. Back then returns to the counter
        // screen.
        ClassFragmentTest.deleteTheOnlyClass(activity);
        activity.onBackPressed();
        idle();
        tap(activity, R.id.play);
        tap(activity, R.id.stop);
        // Stopping without a class asks for one and saves no game.
        assertEquals(activity.getString(R.string.mainActivity_AddAClass), ShadowToast.getTextOfLatestToast());
        assertTrue(PaxisApplication.gamesModel.getGames().isEmpty());
    }

    @Test
    public void timeRunningOutSavesTheCountAndResetStartsAfresh() throws Exception {
        MainActivity activity = startAnn();
        openDrawerItem(activity, R.id.spleemCounter);
        tap(activity, R.id.play);
        count(activity, R.id.spleemButtonPrincipal, 4);
        // The default timer is 15 minutes (00:15:00 after reset), so 900 seconds runs it out.
        elapse(15 * 60);
        // When the timer runs out, the timer-ended dialog appears and its positive button saves
        // the count.
        assertEquals(activity.getString(R.string.timer_Ended), dialogMessage());
        tapDialog(BUTTON_POSITIVE);
        GameModel count = PaxisApplication.gamesModel.getGamesSortedByDate(true).get(0);
        assertEquals(900, count.getSecondsPlayed());
        // The target counter was never switched on, so its total is saved as -1.
        assertEquals(-1, count.getSpleemCountTarget());
        // One entry for each of the 15 minutes.
        assertEquals(15, count.getSpleemCountDetailed().size());

        tap(activity, R.id.reset);
        // After the reset is confirmed, the total reads 0, the countdown is back to 15 minutes,
        // and play starts a new count, so the play label turns to pause.
        tapDialog(BUTTON_POSITIVE);
        assertEquals("0", text(activity.findViewById(R.id.spleemButtonPrincipal), R.id.spleemTotal));
        assertEquals("00:15:00", text(activity, R.id.countDown));
        tap(activity, R.id.play);
        assertEquals(activity.getString(R.string.label_pause), text(activity, R.id.tvPlay));
    }
}
