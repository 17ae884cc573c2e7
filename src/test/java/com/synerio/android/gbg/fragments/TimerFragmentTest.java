/*
 * Tests the timer screen as the teacher Ann against a reset test server, moving time with the tap
 * and elapse helpers shared from GameFragmentTest. They cover the stopwatch and the countdown with
 * its coloured ring, end sound and granny, an activity recreation, the CountdownTimer's pause and
 * resume, and notes kept as stopwatch games that are queued for adding and deleting.
 */
package com.synerio.android.gbg.fragments;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.synerio.android.gbg.fragments.GameFragmentTest.elapse;
import static com.synerio.android.gbg.fragments.GameFragmentTest.queued;
import static com.synerio.android.gbg.fragments.GameFragmentTest.tap;
import static com.synerio.android.gbg.fragments.GameFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.shawnlin.numberpicker.NumberPicker;
import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.CustomClasses.CountdownTimer;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.TestServer;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class TimerFragmentTest extends AppTest {

    /**
     * The server is started and its state reset before every test, so nothing from an earlier test
     * carries over.
     */
    @Before
    public void server() throws Exception {
        TestServer.start();
        TestServer.reset();
    }

    /**
     * Checks the ring image's multiply tint against the given colour resource and the progress
     * label against the given string resource.
     */
    private static void assertRing(MainActivity activity, int color, int text) {
        ImageView ring = activity.findViewById(R.id.progressCountdownBackground);
        assertEquals(new PorterDuffColorFilter(activity.getColor(color), PorterDuff.Mode.MULTIPLY), ring.getColorFilter());
        assertEquals(activity.getString(text), text(activity, R.id.progressText));
    }

    @Test
    public void theStopwatchCountsUpAndTheTimerCountsDownToTheGranny() throws Exception {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Each MediaPlayer created from here on is recorded in order, so index 0 is the first
        // player created and index 1 the second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        MainActivity activity = startAnn();
        openDrawerItem(activity, R.id.timer);
        tap(activity, R.id.play);
        elapse(90);
        // The second tap pauses; the 10 s after it must not count, so the display stays at the
        // 00:01:30 of the 90 s run.
        tap(activity, R.id.play);
        elapse(10);
        assertEquals("00:01:30", text(activity, R.id.countDown));
        tap(activity, R.id.reset);
        tapDialog(BUTTON_POSITIVE);
        assertEquals("00:00:00", text(activity, R.id.countDown));

        tap(activity, R.id.rbTimer);
        tap(activity, R.id.countDown);
        // Two minutes on the picker set a 120 s countdown, and the ring starts green.
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((NumberPicker) picker.getDialog().findViewById(R.id.npMinute)).setValue(2);
        tapDialog(BUTTON_POSITIVE);
        tap(activity, R.id.play);
        assertRing(activity, R.color.progressGreen, R.string.progress_1);
        // After 40 s, 80 of the 120 s remain and the ring has turned yellow.
        elapse(40);
        assertRing(activity, R.color.progressYellow, R.string.progress_2);
        // Once started, the mode stays and the drawer is locked.
        assertFalse(activity.findViewById(R.id.rbStopwatch).isEnabled());
        // The tap on the disabled stopwatch button is ignored: 60 s later the countdown shows 120
        // − 100 = 20 s, with a red ring.
        tap(activity, R.id.rbStopwatch);
        elapse(60);
        assertEquals("00:00:20", text(activity, R.id.countDown));
        assertRing(activity, R.color.progressRed, R.string.progress_4);
        // Pressing home while the timer runs only gives the drawer-locked toast.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(activity.getString(R.string.mainActivity_DrawerLocked_Timer), ShadowToast.getTextOfLatestToast());

        // The last 20 s run out: the play label returns and the first player is the final
        // harmonica, started, while the granny stays hidden until 6 s more pass and her own sound
        // starts.
        elapse(20);
        assertEquals(activity.getString(R.string.label_play), text(activity, R.id.tvPlay));
        assertEquals(R.raw.harmonica_final, sounds.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        assertEquals(View.GONE, activity.findViewById(R.id.granny).getVisibility());
        elapse(6);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.granny).getVisibility());
        assertEquals(R.raw.granny_audio, sounds.get(1).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(1).getState());
    }

    @Test
    public void aRecreatedTimerPlaysAndOneRestoredWithoutClassesOpens() throws Exception {
        ActivityController<MainActivity> controller = annsController();
        openDrawerItem(controller.get(), R.id.timer);
        // The fragment restored after recreation must still work: one tap shows the pause label
        // and the next pauses again.
        MainActivity activity = controller.recreate().get();
        idle();
        tap(activity, R.id.play);
        assertEquals(activity.getString(R.string.label_pause), text(activity, R.id.tvPlay));
        tap(activity, R.id.play);

        // With the only class deleted, the restored timer has no class: after back it is still the
        // current screen and the class name is empty.
        ClassFragmentTest.deleteTheOnlyClass(activity);
        activity = controller.recreate().get();
        activity.onBackPressed();
        idle();
        assertTrue(current(activity) instanceof TimerFragment);
        assertEquals("", text(activity, R.id.className));
    }

    @Test
    public void aPauseAndResumeWithinATickKeepOneTickEveryInterval() {
        List<Long> ticks = new ArrayList<>();
        // A 10 s countdown ticking every 100 ms; only the ticks are recorded.
        CountdownTimer timer = new CountdownTimer(10_000, 100) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }
        }.start();
        // Idling first lets the start be processed, so the pause and resume fall within one tick
        // interval.
        idle();
        timer.pause();
        timer.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of idling spans ten 100 ms intervals and the expected count is those ten plus
        // two; a resume that left a second schedule running would give about twice as many.
        assertEquals(12, ticks.size());
    }

    @Test
    public void aNoteOnTheTimerIsKeptAsAStopwatchGameUntilItIsEmptied() throws Exception {
        MainActivity activity = startAnn();
        openDrawerItem(activity, R.id.timer);
        // The flag opens the notes list tagged notesFragment; picking its first entry opens the
        // editor where the note is typed.
        tap(activity, R.id.flag);
        DialogFragment notes = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("notesFragment");
        ((RecyclerView) notes.getDialog().findViewById(R.id.notes_recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.gameAddFlag)).setText("Quiet work");
        tapDialog(BUTTON_POSITIVE);
        // Saving created a stopwatch game carrying the note and queued an Add request for its
        // GUID.
        GameModel game = PaxisApplication.gamesModel.getGamesSortedByDate(true).get(0);
        assertEquals(GameModel.GameTypeEnum.StopWatch, game.getGameType());
        assertEquals("Quiet work", game.getNote());
        assertTrue(queued("Add", game.getGUID()));

        // A second flag tap goes straight to the editor; emptying the note deletes the game and
        // queues a Delete.
        tap(activity, R.id.flag);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.gameAddFlag)).setText("");
        tapDialog(BUTTON_POSITIVE);
        assertNull(PaxisApplication.gamesModel.getGame(game.getGUID()));
        assertTrue(queued("Delete", game.getGUID()));
    }
}
