/*
 * Robolectric tests for the game screen. They cover timing, scoring, pausing, ending, saving,
 * deleting, ad hoc teams, surviving recreation, and hiding controls. The server hook starts and
 * resets TestServer before each test. The helpers click views (tap), score one point (tapTeam),
 * read TextViews (text), and move the main looper's clock (elapse). queued checks whether
 * TransactionStore holds a Game transaction with a given operation and GUID. Saved games are read
 * back from PaxisApplication.gamesModel. Time runs only through elapse, so each countdown value
 * follows from the seconds passed in.
 */
package com.synerio.android.gbg.fragments;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.shawnlin.numberpicker.NumberPicker;
import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.TransactionsModel.TransactionObject;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.TestServer;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class GameFragmentTest extends AppTest {

    @Before
    public void server() throws Exception {
        TestServer.start();
        TestServer.reset();
    }

    public static void tap(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** One point for team 1 or 2. */
    static void tapTeam(MainActivity activity, int team) {
        // Only team 1 picks gamebutton1, and any other number scores for gamebutton2.
        activity.findViewById(team == 1 ? R.id.gamebutton1 : R.id.gamebutton2).findViewById(R.id.buttonPlus).performClick();
    }

    static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static void elapse(long seconds) {
        // idleFor moves the main looper's clock forward and runs the tasks that fall due in that
        // span, which is how the countdown advances here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Whether the game is queued for the server under the operation (Add, Update, Delete). */
    public static boolean queued(String operation, String guid) {
        // The transactions are turned into JSON and searched as text. For example, queued("Add",
        // "g") looks for "operation":"Add","GUID":"g" next to each other. This depends on Gson
        // writing those two fields in that order.
        return new Gson().toJson(TransactionStore.getInstance().getTransactionsByObject(TransactionObject.Game))
                .contains("\"operation\":\"" + operation + "\",\"GUID\":\"" + guid + "\"");
    }

    @Test
    public void aGameIsTimedScoredPausedStoppedSavedAndDeleted() throws Exception {
        MainActivity activity = startAnn();
        assertEquals("2A", text(activity, R.id.className));
        tap(activity, R.id.countDown);
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((NumberPicker) picker.getDialog().findViewById(R.id.npMinute)).setValue(10);
        tapDialog(BUTTON_POSITIVE);
        assertEquals("00:10:00", text(activity, R.id.countDown));

        // The game starts, team 1 scores once and team 2 five times, and after 60 s the countdown
        // reads "00:09:00".
        tap(activity, R.id.play);
        tapTeam(activity, 1);
        for (int i = 0; i < 5; i++) tapTeam(activity, 2);
        elapse(60);
        assertEquals("00:09:00", text(activity, R.id.countDown));
        // While it runs the drawer stays shut and Back is held.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(activity.getString(R.string.mainActivity_DrawerLocked_Game), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(current(activity) instanceof GameFragment);

        // The second play tap pauses the game. The 30 s that pass while paused are not counted, so
        // the saved time is 60 s and not 90 s.
        tap(activity, R.id.play);
        elapse(30);
        tap(activity, R.id.stop);
        tapDialog(BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.gameSaved), ShadowToast.getTextOfLatestToast());
        // The newest game, sorted by date, is the one just saved.
        GameModel game = PaxisApplication.gamesModel.getGamesSortedByDate(true).get(0);
        assertTrue(queued("Add", game.getGUID()));
        assertEquals("c-1", game.getClassGUID());
        assertEquals(60, game.getSecondsPlayed());
        assertEquals(2, game.getNumParticipant());
        assertEquals(1, game.getNumWinning());
        // 5 equals the number of taps given to team 2.
        assertEquals(5, game.getSpleemCount());
        assertEquals("Ann Lee", game.getObserver());

        // Once stopped and saved, the game cannot be played again.
        tap(activity, R.id.play);
        assertEquals(activity.getString(R.string.game_PlayOnGameEnded), ShadowToast.getTextOfLatestToast());

        tap(activity, R.id.delete);
        tapDialog(BUTTON_POSITIVE);
        // The delete removes the game locally and also queues a Delete for the server.
        assertNull(PaxisApplication.gamesModel.getGame(game.getGUID()));
        assertTrue(queued("Delete", game.getGUID()));
        // A second delete finds no game and only shows a toast.
        tap(activity, R.id.delete);
        assertEquals(activity.getString(R.string.gameNoGameToDelete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void timeRunningOutEndsTheGameWithTheHarmonicaAndSavesIt() throws Exception {
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer created from here on has its shadow collected, so the test can check
        // the first sound played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        MainActivity activity = startAnn();
        tap(activity, R.id.play);
        tapTeam(activity, 1);
        // With no countdown set, 15 × 60 = 900 s runs the timer out, which matches the 900 seconds
        // saved below.
        elapse(15 * 60);

        assertEquals(activity.getString(R.string.game_Ended), dialogMessage());
        assertEquals(R.raw.harmonica_final, sounds.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
        tapDialog(BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.gameSaved), ShadowToast.getTextOfLatestToast());
        GameModel game = PaxisApplication.gamesModel.getGamesSortedByDate(true).get(0);
        assertEquals(900, game.getSecondsPlayed());
        // The one point given to team 1 is stored as the count of 1.
        assertEquals(1, game.getSpleemCount());
        assertTrue(queued("Add", game.getGUID()));
    }

    @Test
    public void adHocTeamsPlayUntilResetBringsBackTheClassTeams() throws Exception {
        MainActivity activity = startAnn();
        assertEquals("Owls", text(activity.findViewById(R.id.gamebutton1), R.id.teamName));
        // After confirming, the class name gets the game_adHoc suffix and team 1 takes the
        // teamGreen name instead of "Owls".
        tap(activity, R.id.tvAdHocGame);
        tapDialog(BUTTON_POSITIVE);
        assertEquals("2A " + activity.getString(R.string.game_adHoc), text(activity, R.id.className));
        assertEquals(activity.getString(R.string.teamGreen), text(activity.findViewById(R.id.gamebutton1), R.id.teamName));

        tap(activity, R.id.play);
        tapTeam(activity, 2);
        tap(activity, R.id.reset);
        // Confirming reset restores the class name and teams, clears the points and sets the
        // button back to play.
        tapDialog(BUTTON_POSITIVE);
        assertEquals("2A", text(activity, R.id.className));
        assertEquals("Owls", text(activity.findViewById(R.id.gamebutton1), R.id.teamName));
        assertEquals("0", text(activity.findViewById(R.id.gamebutton2), R.id.points));
        assertEquals(activity.getString(R.string.label_play), text(activity, R.id.tvPlay));
    }

    @Test
    public void aGameInProgressSurvivesTheActivityBeingRecreated() throws Exception {
        ActivityController<MainActivity> controller = annsController();
        tap(controller.get(), R.id.play);
        elapse(60);

        // After 60 s of play the activity is recreated, and the game must still be running with
        // the elapsed time kept.
        MainActivity activity = controller.recreate().get();
        idle();
        assertEquals(activity.getString(R.string.label_pause), text(activity, R.id.tvPlay));
        // Either 14:00 or 13:59 is accepted, to allow one second of drift across recreation.
        assertTrue(text(activity, R.id.countDown).matches("00:1(4:00|3:59)"));
        // Another 14 × 60 s reaches the full 900 s, so the game ends.
        elapse(14 * 60);
        assertEquals(activity.getString(R.string.game_Ended), dialogMessage());
    }

    @Test
    public void fewerThanTwoTeamsHideTheGameControls() {
        // The registered class has only one team, "Bees".
        registered("ann@school.test", "{\"GUID\":\"c-9\",\"Name\":\"1C\",\"Teams\":[{\"Color\":\"Red\",\"GUID\":\"t-9\",\"Name\":\"Bees\"}]}");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity activity = startMain();
        for (int id : new int[]{R.id.play, R.id.countDown, R.id.stop, R.id.reset, R.id.flag, R.id.delete, R.id.tvAdHocGame}) {
            // Each of the seven game controls is GONE when the class has fewer than two teams.
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }
}
