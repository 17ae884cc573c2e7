/*
 * Checks the persistence and date helpers in PaxisUtils. Models are changed in the static fields
 * of PaxisApplication, flushed or saved, and read back after restartApp(), which shows what
 * reached storage; the dataModelChanged flag decides whether a flush writes anything. The date
 * tests pin the wipe date to the last passed day and month, today's bounds to midnight and the
 * last millisecond, weeks to start on Monday, and durations to HH:mm:ss.
 */
package com.synerio.android.gbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.GameModel;
import com.synerio.android.gbg.Models.PaxisGamesModel;
import com.synerio.android.gbg.Models.StateModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** The saved models and the date rules that the games, reports and sync rest on. */
public class PaxisUtilsTest extends AppTest {

    @Test
    public void modelsSurviveASaveAndARestart() throws Exception {
        ClassModel classModel = new Gson().fromJson("{\"GUID\":\"c1\",\"Name\":\"3B\"}", ClassModel.class);
        PaxisApplication.dataModel.addClass(classModel);
        PaxisApplication.gamesModel.addGame(new Gson().fromJson("{\"GUID\":\"g1\",\"ClassGUID\":\"c1\"}", GameModel.class));
        // gameModels is assigned from parsed JSON and saved explicitly, while the data and games
        // models are written by the flushes below.
        PaxisApplication.gameModels = new Gson().fromJson("{\"Games\":[{\"GUID\":\"g2\"}]}", PaxisGamesModel.class).getGames();
        PaxisUtils.savePaxisGamesShared(RuntimeEnvironment.getApplication(), new PaxisGamesModel(PaxisApplication.gameModels));
        PaxisUtils.savePaxisState(RuntimeEnvironment.getApplication(), new Gson().fromJson("{\"WipeDateMonth\":8}", StateModel.class));

        // Pausing a screen flushes what changed.
        PaxisUtils.flushPaxisData(null);
        PaxisUtils.flushPaxisGames(RuntimeEnvironment.getApplication());
        assertFalse(PaxisApplication.dataModelChanged);
        restartApp();

        assertEquals("3B", PaxisApplication.dataModel.getClass("c1").getName());
        assertEquals("g1", PaxisApplication.gamesModel.getGame("g1").getGUID());
        assertEquals("g2", PaxisApplication.gameModels.get(0).getGUID());
        assertEquals(8, PaxisApplication.stateModel.getWipeDateMonth());
    }

    @Test
    public void unchangedDataIsNotSavedAgain() throws Exception {
        PaxisApplication.dataModel.addClass(new Gson().fromJson("{\"GUID\":\"c1\",\"Name\":\"3B\"}", ClassModel.class));
        // Clearing the flag by hand makes the flush skip writing, so after the restart the added
        // class is gone.
        PaxisApplication.dataModelChanged = false;
        PaxisUtils.flushPaxisData(RuntimeEnvironment.getApplication());
        restartApp();
        assertNull(PaxisApplication.dataModel.getClass("c1"));
    }

    @Test
    public void wipeDateIsTheLastOccurrenceBeforeNow() {
        Calendar now = Calendar.getInstance();
        StateModel passed = new Gson().fromJson("{\"WipeDateDay\":1,\"WipeDateMonth\":1}", StateModel.class);
        // A wipe on day 1 of month 1 has always passed by today, so it falls in the current year;
        // WipeDateMonth counts from 1 while Calendar months count from 0.
        assertEquals(new GregorianCalendar(now.get(Calendar.YEAR), Calendar.JANUARY, 1).getTime(), PaxisUtils.getWipeDate(passed));

        // Tomorrow's day and month have not come yet this year, so the wipe was a year ago.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // The month is written as Calendar.MONTH + 1 because the JSON month counts from 1, and the
        // expected date below goes back one year with the 0-based month.
        StateModel coming = new Gson().fromJson("{\"WipeDateDay\":" + tomorrow.get(Calendar.DAY_OF_MONTH)
                + ",\"WipeDateMonth\":" + (tomorrow.get(Calendar.MONTH) + 1) + "}", StateModel.class);
        Calendar expected = new GregorianCalendar(tomorrow.get(Calendar.YEAR) - 1, tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals(expected.getTime(), PaxisUtils.getWipeDate(coming));

        // No state yet: the year starts on January 1.
        assertEquals(PaxisUtils.getWipeDate(passed), PaxisUtils.getWipeDate(new StateModel()));
        // A null state gives the same date as an empty one.
        assertEquals(PaxisUtils.getWipeDate(passed), PaxisUtils.getWipeDate(null));
    }

    @Test
    public void todayRunsFromMidnightToTheLastMillisecond() {
        Date start = PaxisUtils.getStartOfToday();
        Date end = PaxisUtils.getEndOfToday();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        // The sum of the four fields is zero only when each is zero, since none of them is
        // negative.
        assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND));
        // One millisecond past the end is the next midnight: hour 0 but not the same instant as
        // start.
        calendar.setTime(new Date(end.getTime() + 1));
        assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY));
        assertNotEquals(start, calendar.getTime());
        // The whole of today counts as 0 days and the next midnight as 1.
        assertEquals(1, PaxisUtils.daysBetween(start, new Date(end.getTime() + 1)));
        assertEquals(0, PaxisUtils.daysBetween(start, end));
    }

    @Test
    public void weeksStartOnMonday() {
        Calendar week = PaxisUtils.getWeekCalendar();
        // The Sunday falls in week 1 and the following Monday in week 2, so the week turns over on
        // Monday.
        week.setTime(new GregorianCalendar(2026, Calendar.JANUARY, 4).getTime()); // a Sunday
        int sunday = week.get(Calendar.WEEK_OF_YEAR);
        week.setTime(new GregorianCalendar(2026, Calendar.JANUARY, 5).getTime());
        assertEquals(1, sunday);
        assertEquals(2, week.get(Calendar.WEEK_OF_YEAR));
    }

    @Test
    public void durationsAreHoursMinutesSeconds() {
        // 3723000 ms is 3723 s, that is 1 h 2 min 3 s; 59999 ms is cut to 59 s, not rounded up to
        // a minute.
        assertEquals("01:02:03", PaxisUtils.formatDuration(3723000));
        assertEquals("00:00:59", PaxisUtils.formatDuration(59999));
    }
}
