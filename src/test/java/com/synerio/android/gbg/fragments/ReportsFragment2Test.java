/*
 * Robolectric tests of the class reports, a ViewPager of five tabs: scoreboard, thermometer, game
 * data, spleem count and spleem count target. The tests read each tab's data from
 * ReportsFragment2's static report fields and from the HTML its WebView loads. openReports seeds
 * the server through the app's transaction queue, starts the app, waits for the load and opens the
 * reports. render then advances the main looper so each tab draws. Other tests change notes, games
 * and goals through page links, dialogs and AddGameActivity, then check the queue, the reports and
 * the goal alerts.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.shawnlin.numberpicker.NumberPicker;
import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.GoalModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.PaxisUtils;
import com.synerio.android.gbg.TestServer;
import com.synerio.android.gbg.Helpers.DataSyncManager;
import com.synerio.android.gbg.Activities.AddGameActivity;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The class reports (drawer reports) of Ann's class 2A, whose games the server holds. */
public class ReportsFragment2Test extends AppTest {

    /**
     * One day in milliseconds, used to place goal ranges and game dates relative to now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void server() throws Exception {
        TestServer.start();
        TestServer.reset();
        // These statics outlive a test, so they are reset; otherwise a range set in one test
        // (rangesBeforeTheWipeDateCannotBeChosen sets sinceDate to 0) would carry into the next.
        ReportsFragment2.untilDate = null;
        ReportsFragment2.sinceDate = null;
        ReportsFragment2.notifyPending = false;
    }

    /**
     * Class 2A gets two goals and a game and a timer game of two days ago, sent to the server as the app
     * sends its queue; the app then starts, loads them and opens the reports.
     */
    private void openReports() throws Exception {
        registered("ann@school.test", "");
        long now = System.currentTimeMillis();
        // Each goal runs from ten days before now to ten days after with a goal of 60, so both are
        // current and any recent game counts toward both.
        String goal = "{\"GUID\":\"%s\",\"Name\":\"%s\",\"Goal\":60,\"DateFrom\":" + (now - 10 * DAY) + ",\"DateTo\":" + (now + 10 * DAY) + "}";
        TransactionStore.getInstance().updateClass(new Gson().fromJson("{\"GUID\":\"c-1\",\"Name\":\"2A\",\"MembersNumber\":3,\"Goals\":["
                + String.format(goal, "goal-1", "October") + "," + String.format(goal, "goal-2", "November") + "]}", ClassModel.class));
        // Both games are dated two days ago and last 600 s, inside the 14-day scoreboard window
        // and both goal ranges.
        String played = ",\"ClassGUID\":\"c-1\",\"DatePlayed\":" + (now - 2 * DAY) + ",\"SecondsPlayed\":600,";
        TransactionStore.getInstance().addGame(new Gson().fromJson("{\"GUID\":\"g-game\"" + played + "\"NumWinning\":3,\"NumParticipant\":4,"
                + "\"SpleemCount\":4,\"Note\":\"calm\",\"GameType\":\"Game\",\"GameCondition\":\"Baseline\"}", GameModel.class));
        TransactionStore.getInstance().addGame(new Gson().fromJson("{\"GUID\":\"g-timer\"" + played + "\"NumParticipant\":2,"
                + "\"SpleemCount\":12,\"SpleemCountTarget\":6,\"Note\":\"\",\"GameType\":\"Timer\",\"GameCondition\":\"FullGame\"}", GameModel.class));
        // Pushing the queue stores the class and games on the server; an empty queue means they
        // are there before the app starts and loads them.
        DataSyncManager.getInstance().syncTransactions(null);
        await(() -> !TransactionStore.getInstance().hasTransactions());

        activity = startMain();
        // The load is awaited because it answers later; the three game models include the two
        // queued above.
        await(() -> PaxisApplication.dataModel.getClasses().size() == 1 && PaxisApplication.gameModels.size() == 3);
        openDrawerItem(activity, R.id.reports);
        pager = current(activity).getView().findViewById(R.id.pager);
        render();
    }

    /** Lets the tabs draw: each draws 100 ms after it resumes. */
    private static void render() {
        // 200 ms covers the 100 ms delay before a resumed tab draws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Shows a tab and gives its fragment. */
    private Fragment tab(int position) {
        pager.setCurrentItem(position);
        render();
        // The fragment comes through the pager's adapter for that position, after the tab has been
        // shown and drawn.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static WebView webView(Fragment tab) {
        return tab.getView().findViewById(R.id.webview);
    }

    private static String json(Object model) {
        return new Gson().toJson(model);
    }

    /** A page's request or link as the WebView hands it to the tab's client. */
    private static WebResourceRequest request(String url) {
        // Every method of the proxy returns the parsed Uri, so it fits only calls of getUrl, which
        // is what the tab's client reads from these requests.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    private static void click(Fragment tab, int id) {
        tab.getView().findViewById(id).performClick();
        // Renders after the click so the tab's redraw is done before its data is checked.
        render();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        render();
    }

    @Test
    public void theFiveTabsShowTheClassGamesAndShareTheirRange() throws Exception {
        openReports();
        // Scoreboard: the games of type Game in the last 14 days, PAX minutes summed, in the page.
        String board = json(ReportsFragment2.scoreBoard);
        // The scoreboard holds g-game but not g-timer, since only games of type Game count.
        assertTrue(board, board.contains("\"TotalPaxPoints\":8,") && board.contains("\"GUID\":\"g-game\"") && !board.contains("g-timer"));
        assertTrue(shadowOf(webView(tab(0))).getLastLoadDataWithBaseURL().data.contains(board));

        // Thermometer: the latest goal first, then the previous one.
        Fragment thermometer = tab(1);
        // Goal and PaxMinutes are held as strings; the newest goal, goal-2, is shown first.
        assertTrue(json(ReportsFragment2.thermometer).contains("\"GUID\":\"goal-2\",\"Name\":\"November\",\"Goal\":\"60\",\"PaxMinutes\":\"8\""));
        click(thermometer, R.id.btnPrev);
        assertTrue(json(ReportsFragment2.thermometer).contains("\"GUID\":\"goal-1\""));
        // At the earliest goal the Prev button hides and Next shows.
        assertEquals(View.INVISIBLE, thermometer.getView().findViewById(R.id.btnPrev).getVisibility());
        assertEquals(View.VISIBLE, thermometer.getView().findViewById(R.id.btnNext).getVisibility());

        // Game data per week; year-to-date there carries to the spleem count tab, built beside it before.
        assertTrue(json(ReportsFragment2.gameData).contains("[\"0.0\",\"0.0\",\"10.0\"]"));
        // Year-to-date sets the shared start date to the wipe date, which the spleem count tab
        // then shows in its From field.
        click(tab(2), R.id.btnYear2Date);
        Fragment spleemCount = tab(3);
        String wipe = DateFormat.getDateFormat(activity).format(PaxisUtils.getWipeDate(PaxisApplication.stateModel));
        assertEquals(wipe, ((TextView) spleemCount.getView().findViewById(R.id.tvDateFrom)).getText().toString());
        assertTrue(json(ReportsFragment2.spleemCount).contains("\"FullGame\":\"72.0\""));
        tab(4);
        // The third series is per member and hour: a target count of 6 over 3 members is 2 per
        // member in 10 minutes, which is 12 per hour.
        assertTrue(json(ReportsFragment2.spleemCountTarget).contains("\"FullGame\":\"36.0\""));
        // Per member and hour, of the target count: 6 by 3 members in 10 minutes.
        assertTrue(series(ReportsFragment2.spleemCountTarget, 2).contains("12.0"));
    }

    /** The values of a report's series. */
    private static List<String> series(Object report, int index) {
        // Serializes the report, takes Datasets[index].Data and reads it back as a list of
        // strings.
        return new Gson().fromJson(JsonParser.parseString(json(report)).getAsJsonObject().getAsJsonArray("Datasets").get(index)
                .getAsJsonObject().get("Data"), new TypeToken<List<String>>() { }.getType());
    }

    @Test
    public void theSameWeekOfTwoYearsIsTwoWeeksOfGameData() throws Exception {
        openReports();
        // From the wipe date to the week of the same number a year on.
        Calendar from = PaxisUtils.getWeekCalendar();
        from.setTime(PaxisUtils.getWipeDate(PaxisApplication.stateModel));
        Calendar to = PaxisUtils.getWeekCalendar();
        to.setTime(from.getTime());
        to.add(Calendar.WEEK_OF_YEAR, 52);
        if (to.get(Calendar.WEEK_OF_YEAR) != from.get(Calendar.WEEK_OF_YEAR)) to.add(Calendar.WEEK_OF_YEAR, 1);
        ReportsFragment2.sinceDate = from.getTime();
        ReportsFragment2.untilDate = to.getTime();
        for (Calendar played : new Calendar[]{from, to}) {
            // One game an hour after the start and one an hour before the end place a game in the
            // first and in the last week of the range.
            PaxisApplication.gameModels.add(new Gson().fromJson("{\"ClassGUID\":\"c-1\",\"DatePlayed\":" + (played.getTimeInMillis() + (played == from ? 1 : -1) * 3_600_000)
                    + ",\"SecondsPlayed\":600,\"GameType\":\"Game\"}", GameModel.class));
        }
        tab(2);
        List<String> perDay = series(ReportsFragment2.gameData, 0);
        assertEquals("0.2", perDay.get(0));
        // The first and last entries hold the same value, so the two weeks sharing a number are
        // kept as separate buckets rather than merged.
        assertEquals("0.2", perDay.get(perDay.size() - 1));
    }

    @Test
    public void theScoreboardLinksEditANoteAndDeleteAGameAndItsSortingIsKept() throws Exception {
        openReports();
        WebView page = webView(tab(0));
        // The sorting request is recorded by the tab; the page redrawn after the edit must still
        // carry it as var sorting.
        shadowOf(page).getWebViewClient().shouldInterceptRequest(page, request("file:///android_asset/sorting.html?col=Note&dir=asc"));

        // The client returns true, handling the edit link itself by opening the note dialog filled
        // with the game's note.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/editNote.html?GUID=g-game"));
        EditText note = ShadowDialog.getLatestDialog().findViewById(R.id.gameAddFlag);
        assertEquals("calm", note.getText().toString());
        note.setText("noisy");
        confirm();
        assertEquals("noisy", PaxisApplication.gamesModel.getGame("g-game").getNote());
        // The note change queues one transaction; the delete below makes it two.
        assertEquals(1, TransactionStore.getInstance().getTransactionsExceptSongPlayed().size());
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("\"Note\":\"noisy\"") && html.contains("var sorting = \"?col=Note&dir=asc\";"));

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/deleteGame.html?GUID=g-game");
        confirm();
        assertNull(PaxisApplication.gamesModel.getGame("g-game"));
        assertEquals(2, TransactionStore.getInstance().getTransactionsExceptSongPlayed().size());
        assertFalse(json(ReportsFragment2.scoreBoard).contains("g-game"));

        // A game gone from the phone can be changed no more.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/editNote.html?GUID=g-game");
        assertEquals(activity.getString(R.string.reports_EditDeleteGame_Cannot), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rangesBeforeTheWipeDateCannotBeChosen() throws Exception {
        // Time 0 lies before any wipe date; opening the reports clamps sinceDate to the wipe date,
        // and the date picker's minimum is that date too.
        ReportsFragment2.sinceDate = new Date(0);
        openReports();
        assertEquals(PaxisUtils.getWipeDate(PaxisApplication.stateModel), ReportsFragment2.sinceDate);
        click(tab(0), R.id.tvDateFrom);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(PaxisUtils.getWipeDate(PaxisApplication.stateModel).getTime(), picker.getDatePicker().getMinDate());
    }

    @Test
    public void aGameAddedByHandIsQueuedChecksTheGoalsAndShowsInTheReports() throws Exception {
        openReports();
        shadowOf(activity).clickMenuItem(R.id.action_add_game);
        // The add-game menu item starts a form for result with the class GUID; the test builds
        // AddGameActivity from that same intent, since the started activity is only recorded.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("c-1", intent.getStringExtra("CLASS_GUID "));
        AddGameActivity form = Robolectric.buildActivity(AddGameActivity.class, intent).setup().get();

        form.findViewById(R.id.tvDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.tvDuration).performClick();
        idle();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.npHour)).setValue(1);
        // Only the hour is set to 1; with the rest of the picker left as it opened, the saved
        // duration comes to 4500 s.
        confirm();
        ((EditText) form.findViewById(R.id.tvNumWinning)).setText("4");
        ((EditText) form.findViewById(R.id.tvNumParticipant)).setText("4");
        ((EditText) form.findViewById(R.id.tvSpleemCount)).setText("3");
        // The device's notification sound, which the milestone alert plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(form, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        form.findViewById(R.id.btnSave).performClick();
        // Saving finishes the form with RESULT_OK and adds the game to gamesModel.
        idle();

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        GameModel added = PaxisApplication.gamesModel.getGames().get(PaxisApplication.gamesModel.getGames().size() - 1);
        // 4500 s is 75 minutes of play, with all 4 participants winning.
        assertEquals(4500, added.getSecondsPlayed());
        // 75 PAX minutes more reach both goals of 60: one alert, the goals marked, the class queued with the game.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(PaxisApplication.dataModel.getClass("c-1").getGoal("goal-1").getGoalNotified());
        // Both goals of 60 are reached at once, yet a single alert shows; the goal is marked
        // notified, and the class update is queued along with the game.
        assertEquals(2, TransactionStore.getInstance().getTransactionsExceptSongPlayed().size());

        // Returning RESULT_OK to the reports makes them reload, so the board total rises by 75 and
        // reaches 83.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        render();
        String board = json(ReportsFragment2.scoreBoard);
        assertTrue(board, board.contains(added.getGUID()) && board.contains("\"TotalPaxPoints\":83,"));
        assertTrue(json(ReportsFragment2.thermometer).contains("\"PaxMinutes\":\"83\""));
    }

    @Test
    public void aGoalAddedOnTheThermometerIsQueuedAndAGameThatReachesItIsAnnounced() throws Exception {
        activity = startAnn();
        openDrawerItem(activity, R.id.reports);
        pager = current(activity).getView().findViewById(R.id.pager);
        Fragment thermometer = tab(1);
        // Adding a goal of 1 from the thermometer saves it on class c-1 and queues a class update.
        click(thermometer, R.id.btnAddThermometer);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvName)).setText("A minute");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvGoal)).setText("1");
        confirm();
        GoalModel goal = PaxisApplication.dataModel.getClass("c-1").getGoals().get(0);
        assertEquals(1, goal.getGoal());
        assertTrue(json(TransactionStore.getInstance().getTransactionsExceptSongPlayed()).contains("\"object\":\"Class\",\"operation\":\"Update\",\"GUID\":\"c-1\""));
        // The goal's link on the page opens it again.
        WebView page = webView(thermometer);
        // The page's link for the goal's GUID is handled by the client and reopens the goal's
        // dialog, which is then cancelled.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/editThermometer.html?GUID=" + goal.getGUID()));
        assertEquals("A minute", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvName)).getText().toString());
        tapDialog(DialogInterface.BUTTON_NEGATIVE);

        // A minute of play in which every team wins reaches the goal once the game is saved.
        openDrawerItem(activity, R.id.game);
        GameFragmentTest.tap(activity, R.id.play);
        // A minute of play meets the goal of 1, so stopping and saving the game shows the
        // goal-reached dialog and marks the goal notified.
        GameFragmentTest.elapse(60);
        GameFragmentTest.tap(activity, R.id.stop);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Goal reached: A minute", dialogMessage());
        assertTrue(goal.getGoalNotified());
    }

    @Test
    public void aGoalIsAddedToTheClassPickedInThePaxMinutesTab() throws Exception {
        activity = startAnn();
        PaxisApplication.dataModel.addClass(new Gson().fromJson("{\"GUID\":\"c-6d\",\"Name\":\"Night Owls 6D\"}", ClassModel.class));
        openDrawerItem(activity, R.id.reports);
        pager = current(activity).getView().findViewById(R.id.pager);
        Fragment thermometer = tab(1);
        Spinner classes = thermometer.getView().findViewById(R.id.tvClassName);
        classes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The class spinner is switched to the added class c-6d, so the next goal belongs to that
        // class, not to c-1.
        classes.setSelection(1);
        render();
        click(thermometer, R.id.btnAddThermometer);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvName)).setText("Night goal");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvGoal)).setText("1");
        confirm();
        // The goal is found on c-6d, the class picked in the tab.
        assertEquals("Night goal", PaxisApplication.dataModel.getClass("c-6d").getGoals().get(0).getName());
    }

    @Test
    public void anAdHocGameThatReachesAGoalKeepsTheClassTeams() throws Exception {
        activity = startAnn();
        long now = System.currentTimeMillis();
        // A goal of 1 minute, valid from a day before now to a day after, which a one-minute game
        // reaches.
        PaxisApplication.dataModel.getClass("c-1").getGoals().add(new Gson().fromJson("{\"GUID\":\"goal-1\",\"Name\":\"A minute\","
                + "\"Goal\":1,\"DateFrom\":" + (now - DAY) + ",\"DateTo\":" + (now + DAY) + "}", GoalModel.class));
        GameFragmentTest.tap(activity, R.id.tvAdHocGame);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        GameFragmentTest.tap(activity, R.id.play);
        GameFragmentTest.elapse(60);
        GameFragmentTest.tap(activity, R.id.stop);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Goal reached: A minute", dialogMessage());
        String queued = json(TransactionStore.getInstance().getTransactionsExceptSongPlayed());
        // The queued data still carries the class's team name Owls after the ad hoc game reaches
        // the goal.
        assertTrue(queued, queued.contains("\"Name\":\"Owls\""));
    }
}
