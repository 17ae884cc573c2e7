/*
 * Covers the classes screen and the class screen of MainActivity against the local test server:
 * creating, editing, cancelling and saving a class with its teams, students and reminders,
 * deleting classes, sharing a class and fetching its codes as a PDF. Static helpers, some used by
 * other tests, press dialog buttons and move the main looper one frame on, read each row of a
 * RecyclerView by binding every item, and swipe a row by calling the ItemTouchHelper callback
 * found by reflection. Saving is checked through the queued transactions and through the app data
 * that comes back from the server, noticed when PaxisApplication.dataModel is replaced by a new
 * object.
 */
package com.synerio.android.gbg.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import com.google.gson.Gson;
import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.BroadcastReceivers.AlarmReceiver;
import com.synerio.android.gbg.Models.AlarmModel;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.Models.ColorsEnum;
import com.synerio.android.gbg.Models.GradeModel;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.TestServer;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class ClassFragmentTest extends AppTest {

    @Before
    public void server() throws Exception {
        // The spinner selects as on a device (Robolectric's default reports any index given to setSelection at once).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        TestServer.start();
        TestServer.reset();
    }

    /** Ann's classes screen, once the app has loaded her class 2A from the server. */
    private static MainActivity classes() throws Exception {
        MainActivity activity = startAnn();
        openDrawerItem(activity, R.id.classes);
        return activity;
    }

    private static AlertDialog latest() {
        // Every dialog checked here is taken to be an androidx AlertDialog; the cast fails for any
        // other kind.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a button of a dialog; the dialog handles it on the main looper. */
    static void press(AlertDialog dialog, int button) {
        // The click only posts the dialog's work; frame runs it and lays the screen out again
        // before the test reads any view.
        dialog.getButton(button).performClick();
        frame();
    }

    /** Runs the main looper through the next frame, so that changed views are laid out again. */
    static void frame() {
        // 20 ms is a little more than one frame at 60 frames per second (about 16.7 ms), so layout
        // passes and tasks posted for that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The text of each row of a list, as its adapter binds them. */
    @SuppressWarnings("unchecked")
    public static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // The raw cast lets createViewHolder and bindViewHolder take the adapter's own holder
        // type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is bound for each position, so rows that are not laid out on screen
            // are read too, unlike findViewHolderForAdapterPosition.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView text = row.itemView.findViewById(textId);
            // Rows without that text view, such as rows of another view type, are skipped, so the
            // result can be shorter than the item count.
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /** Swipes a row to the right as ItemTouchHelper reports it; false when the list does not let it be swiped. */
    static boolean swipe(RecyclerView list, int position) throws Exception {
        // ItemTouchHelper keeps its callback in the private mCallback field, so it is read by
        // reflection; the helper is taken to be the list's first item decoration.
        java.lang.reflect.Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // getMovementFlags packs drag directions in the low byte and swipe directions in the next
        // byte, so RIGHT (8) shifted by 8 gives 2048, the swipe-right bit; both the list-wide
        // switch and the row's flags must allow the swipe.
        if (!callback.isItemViewSwipeEnabled() || (callback.getMovementFlags(list, row) & ItemTouchHelper.RIGHT << 8) == 0) {
            return false;
        }
        // onSwiped is called directly, with no gesture or animation, and idle runs what it posts,
        // such as the confirmation dialog.
        callback.onSwiped(row, ItemTouchHelper.RIGHT);
        idle();
        return true;
    }

    /** Opens a class from the classes screen. */
    static View openClass(MainActivity activity, String name) {
        RecyclerView classes = activity.findViewById(R.id.classes_recycler_view);
        // Only rows laid out as children are searched, and every row whose name matches is
        // clicked.
        for (int i = 0; i < classes.getChildCount(); i++) {
            TextView text = classes.getChildAt(i).findViewById(R.id.tvClassName);
            if (text != null && text.getText().toString().equals(name)) classes.getChildAt(i).performClick();
        }
        idle();
        // The fragment shown after the click is the class screen, whose view is returned.
        return current(activity).getView();
    }

    @Test
    public void aNewClassWithTeamsIsSavedSentAndListed() throws Exception {
        MainActivity activity = classes();
        RecyclerView classes = activity.findViewById(R.id.classes_recycler_view);
        activity.findViewById(R.id.addClass).performClick();
        idle();
        // Adding a class first shows this notice, which must be confirmed before the empty class
        // screen appears.
        assertEquals("Class data is cleared every year on August 1.", dialogMessage());
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        View screen = current(activity).getView();
        ((EditText) screen.findViewById(R.id.className)).setText("3C");
        ((EditText) screen.findViewById(R.id.classMembersNumber)).setText("24");
        screen.findViewById(R.id.classGradeLevel).performClick();
        idle();
        // Picks the fourth item of the grade list; the server's copy of the class later reads it
        // back as GradeModel.Grade2.
        latest().getListView().performItemClick(null, 3, 3);
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        // The first team takes the first colour and its name, which a typed name replaces for good;
        // the second team's picker offers only the colours left.
        screen.findViewById(R.id.addTeam).performClick();
        idle();
        AlertDialog firstTeam = latest();
        ((EditText) firstTeam.findViewById(R.id.teamName)).setText("Hawks");
        firstTeam.findViewById(R.id.teamColor).performClick();
        idle();
        ((android.widget.GridLayout) shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getView()).getChildAt(0).performClick();
        // The typed name stays after the colour is picked.
        assertEquals("Hawks", ((EditText) firstTeam.findViewById(R.id.teamName)).getText().toString());
        press(firstTeam, AlertDialog.BUTTON_POSITIVE);
        screen.findViewById(R.id.addTeam).performClick();
        idle();
        AlertDialog teamDialog = latest();
        teamDialog.findViewById(R.id.teamColor).performClick();
        idle();
        android.widget.GridLayout colours = (android.widget.GridLayout) shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getView();
        // One colour fewer than ColorsEnum has, because the first team already took one.
        assertEquals(ColorsEnum.values().length - 1, colours.getChildCount());
        colours.getChildAt(1).performClick();
        // No name was typed for this team, so picking a colour fills in the colour's name.
        assertEquals("Blue", ((EditText) teamDialog.findViewById(R.id.teamName)).getText().toString());
        press(teamDialog, AlertDialog.BUTTON_POSITIVE);

        // The model is kept before saving because the server's reply replaces
        // PaxisApplication.dataModel; the new class is read from this old object at index 1, after
        // 2A.
        PaxisDataModel before = PaxisApplication.dataModel;
        shadowOf(activity).clickMenuItem(R.id.action_save);
        ClassModel saved = before.getClasses().get(1);
        assertEquals("3C", saved.getName());
        // The queue is turned into JSON and searched for an Add entry carrying the new class's
        // GUID, so the match relies on Gson writing operation just before GUID.
        String queued = new Gson().toJson(TransactionStore.getInstance().getTransactionsExceptSongPlayed());
        assertTrue(queued, queued.contains("\"operation\":\"Add\",\"GUID\":\"" + saved.getGUID()));
        // Sent, then the app data comes back from the server with the class.
        await(() -> PaxisApplication.dataModel != before);
        ClassModel fromServer = PaxisApplication.dataModel.getClass(saved.getGUID());
        assertEquals(24, fromServer.getMembersNumber());
        assertEquals(1, fromServer.getSchoolID());
        assertEquals(GradeModel.Grade2, fromServer.getGrades().get(0));
        assertEquals(ColorsEnum.Blue, fromServer.getTeam(1).getColor());

        // Going back rebuilds the classes screen, so its list is looked up again before its rows
        // are read.
        activity.onBackPressed();
        idle();
        classes = activity.findViewById(R.id.classes_recycler_view);
        assertEquals(Arrays.asList("2A", "3C"), rows(classes, R.id.tvClassName));
    }

    @Test
    public void cancellingAnEditBringsTheSavedClassBack() throws Exception {
        MainActivity activity = classes();
        View screen = openClass(activity, "2A");
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        EditText name = screen.findViewById(R.id.className);
        name.setText("2B");
        screen.findViewById(R.id.addTeam).performClick();
        idle();
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        // Three teams: the two 2A already has and the one just added with the dialog's defaults.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.teams_recycler_view)).getAdapter().getItemCount());

        // Cancel is expected to bring back the saved name and teams, make the fields read-only
        // again and leave the queue empty.
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        idle();
        assertEquals("2A", name.getText().toString());
        assertFalse(name.isEnabled());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.teams_recycler_view)).getAdapter().getItemCount());
        assertEquals(2, PaxisApplication.dataModel.getClass("c-1").getTeams().size());
        assertFalse(TransactionStore.getInstance().hasTransactions());
    }

    /** Saves the class and waits until the app data comes back from the server. */
    private static void save(MainActivity activity) throws Exception {
        // The old model is kept to see when the server's reply replaces it.
        PaxisDataModel before = PaxisApplication.dataModel;
        shadowOf(activity).clickMenuItem(R.id.action_save);
        await(() -> PaxisApplication.dataModel != before);
    }

    @Test
    public void cancelAfterASaveBringsBackTheSavedClass() throws Exception {
        MainActivity activity = classes();
        View screen = openClass(activity, "2A");
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        EditText name = screen.findViewById(R.id.className);
        name.setText("2A Bees");
        save(activity);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // Cancelling after a save returns to the saved name, not to the name before the first
        // edit.
        shadowOf(activity).clickMenuItem(R.id.action_cancel);
        idle();
        assertEquals("2A Bees", name.getText().toString());
    }

    @Test
    public void teamsEditedAfterASaveReachTheServer() throws Exception {
        MainActivity activity = classes();
        View screen = openClass(activity, "2A");
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // A first save with no changes, so the team edits that follow start from data the server
        // has sent back.
        save(activity);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        screen.findViewById(R.id.addTeam).performClick();
        idle();
        ((EditText) latest().findViewById(R.id.teamName)).setText("Hawks");
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        // Position 1 is the second original team; removing it after confirming leaves the first
        // original team and the new one, in that order.
        assertTrue(swipe(screen.findViewById(R.id.teams_recycler_view), 1));
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        save(activity);
        List<String> teams = new ArrayList<>();
        PaxisApplication.dataModel.getClass("c-1").getTeams().forEach(team -> teams.add(team.getName()));
        assertEquals(Arrays.asList("Owls", "Hawks"), teams);
    }

    @Test
    public void everyTeamRowIsLaidOut() throws Exception {
        MainActivity activity = classes();
        View screen = openClass(activity, "2A");
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        screen.findViewById(R.id.addTeam).performClick();
        idle();
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        // getChildCount counts laid-out rows, so all three teams must be laid out, not only
        // counted by the adapter.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.teams_recycler_view)).getChildCount());
    }

    @Test
    public void savingChecksTheNameGradesAndMembers() throws Exception {
        MainActivity activity = classes();
        activity.findViewById(R.id.addClass).performClick();
        idle();
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        View screen = current(activity).getView();

        // Saving an empty new class sets an error on each of the three fields and changes neither
        // the class list nor the queue.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(activity.getString(R.string.class_ProvideName), ((TextInputLayout) screen.findViewById(R.id.tilClassName)).getError());
        assertEquals(activity.getString(R.string.class_ProvideGrade), ((TextInputLayout) screen.findViewById(R.id.tilClassGradeLevel)).getError());
        assertEquals(activity.getString(R.string.class_ProvideMembersNumber), ((TextInputLayout) screen.findViewById(R.id.tilClassMembersNumber)).getError());
        assertEquals(1, PaxisApplication.dataModel.getClasses().size());
        assertFalse(TransactionStore.getInstance().hasTransactions());

        // Typing a name clears its error at once.
        ((EditText) screen.findViewById(R.id.className)).setText("3C");
        assertNull(((TextInputLayout) screen.findViewById(R.id.tilClassName)).getError());
    }

    @Test
    public void aTeamIsSwipedAwayInEditModeOnlyAndAfterAsking() throws Exception {
        MainActivity activity = classes();
        View screen = openClass(activity, "2A");
        RecyclerView teams = screen.findViewById(R.id.teams_recycler_view);
        // In read mode the team rows cannot be swiped.
        assertFalse(swipe(teams, 0));

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertTrue(swipe(teams, 0));
        assertEquals("Remove the team Owls?", dialogMessage());
        // Declining puts the row back; the list still has exactly one item decoration, so no
        // second swipe helper was attached.
        press(latest(), AlertDialog.BUTTON_NEGATIVE);
        teams = screen.findViewById(R.id.teams_recycler_view);
        assertEquals(Arrays.asList("Owls", "Foxes"), rows(teams, R.id.tvClassName));
        assertEquals(1, teams.getItemDecorationCount());

        swipe(teams, 0);
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Foxes"), rows(teams, R.id.tvClassName));
        assertEquals("Teams (1/9)", ((TextView) screen.findViewById(R.id.tvTeams)).getText().toString());
    }

    @Test
    public void aSwipedClassIsDeletedWithItsGamesAndAlarmsAfterAsking() throws Exception {
        MainActivity activity = classes();
        ClassModel class2A = PaxisApplication.dataModel.getClass("c-1");
        // An enabled Monday alarm is added to 2A and scheduled, so the delete can be seen
        // cancelling it.
        AlarmModel alarm = new AlarmModel();
        alarm.setWeekdays(new int[]{Calendar.MONDAY});
        alarm.setEnabled(true);
        class2A.addAlarm(alarm);
        AlarmReceiver.rescheduleClassAlarms(activity, PaxisApplication.dataModel.getClasses());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        RecyclerView classes = activity.findViewById(R.id.classes_recycler_view);
        // Row 0 does not swipe; 2A sits at position 1.
        assertFalse(swipe(classes, 0));
        assertTrue(swipe(classes, 1));
        press(latest(), AlertDialog.BUTTON_NEGATIVE);
        // The row is back, and the list still has the one swipe helper it had.
        assertEquals(Arrays.asList("2A"), rows(classes, R.id.tvClassName));
        assertEquals(1, classes.getItemDecorationCount());
        assertTrue(swipe(classes, 1));
        assertEquals("Delete the class 2A?", dialogMessage());
        press(latest(), AlertDialog.BUTTON_POSITIVE);

        // Deleting removes the class, its games and its scheduled alarms, and queues a Delete for
        // game g-1 and one for class c-1.
        assertNull(PaxisApplication.dataModel.getClass("c-1"));
        assertTrue(PaxisApplication.gamesModel.getGames().isEmpty());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        String queued = new Gson().toJson(TransactionStore.getInstance().getTransactionsExceptSongPlayed());
        assertTrue(queued, queued.contains("\"object\":\"Game\",\"operation\":\"Delete\",\"GUID\":\"g-1\""));
        assertTrue(queued, queued.contains("\"object\":\"Class\",\"operation\":\"Delete\",\"GUID\":\"c-1\""));
        assertEquals(0, rows(classes, R.id.tvClassName).size());
    }

    /**
     * On the classes screen, without a connection, the teacher deletes 2A, her only class; the screen
     * she came from waits on the back stack.
     */
    static void deleteTheOnlyClass(MainActivity activity) throws Exception {
        // The active network is cleared first, so the delete happens while the app has no
        // connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openDrawerItem(activity, R.id.classes);
        swipe(activity.findViewById(R.id.classes_recycler_view), 1);
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, PaxisApplication.dataModel.getClasses().size());
    }

    @Test
    public void aNewClassNotYetSavedOpensAsNewAfterTheActivityIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = annsController();
        openDrawerItem(controller.get(), R.id.classes);
        controller.get().findViewById(R.id.addClass).performClick();
        idle();
        press(latest(), AlertDialog.BUTTON_POSITIVE);

        // After recreation the unsaved new class screen and its notice come back, and the class
        // list still holds only 2A.
        MainActivity activity = controller.recreate().get();
        idle();
        assertTrue(current(activity) instanceof ClassFragment);
        assertEquals("Class data is cleared every year on August 1.", dialogMessage());
        assertEquals(1, PaxisApplication.dataModel.getClasses().size());
    }

    @Test
    public void theTeachersToShareWithComeAfterTheClassWasLeft() throws Exception {
        MainActivity activity = classes();
        openClass(activity, "2A");
        AlertDialog before = latest();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The share request is started and the screen left before it ends; once requests end, no
        // teacher list may open over the classes screen, so the latest dialog must still be the
        // one from before.
        activity.getSupportFragmentManager().popBackStackImmediate();
        requestsEnded();
        idle();
        assertTrue(current(activity) instanceof ClassesFragment);
        assertTrue(latest() == before);
    }

    @Test
    public void aSharedClassKeepsItsStudentsInEditMode() throws Exception {
        MainActivity activity = classes();
        // Bob shared 2A with Ann.
        PaxisApplication.dataModel.updateOrAddClass(new Gson().fromJson(CLASS_2A.replace("\"Name\":\"2A\"", "\"Name\":\"2A\",\"isShared\":true"), ClassModel.class));
        View screen = openClass(activity, "2A");
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        frame();
        // In edit mode a shared class still lets its teams be swiped, but not its students.
        assertFalse(swipe(screen.findViewById(R.id.students_recycler_view), 0));
        assertTrue(swipe(screen.findViewById(R.id.teams_recycler_view), 0));
    }

    /** Adds a student in Edit mode and waits for the server's code. */
    private static void addStudent(View screen, String first, String last) throws Exception {
        RecyclerView students = screen.findViewById(R.id.students_recycler_view);
        // The count before adding lets the wait notice the new row.
        int count = students.getAdapter().getItemCount();
        screen.findViewById(R.id.addStudent).performClick();
        idle();
        ((EditText) latest().findViewById(R.id.studentFirstName)).setText(first);
        ((EditText) latest().findViewById(R.id.studentLastName)).setText(last);
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        // The row appears once the server's reply with the student's code arrives; frame then lays
        // it out.
        await(() -> students.getAdapter().getItemCount() > count);
        frame();
    }

    @Test
    public void studentsGetCodesFromTheServerAndTheCodesAreSharedAsAPdf() throws Exception {
        MainActivity activity = classes();
        View screen = openClass(activity, "2A");
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        RecyclerView students = screen.findViewById(R.id.students_recycler_view);
        addStudent(screen, "Zoe", "Fox");
        addStudent(screen, "Max", "Hill");
        List<String> codes = rows(students, R.id.tvStudentCode);
        // Five distinct codes for the three students of 2A plus the two added, and the last one
        // has six characters.
        assertEquals(5, new HashSet<>(codes).size());
        assertEquals(6, codes.get(4).length());

        // Position 3 is the first student added.
        students.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();
        EditText first = latest().findViewById(R.id.studentFirstName);
        assertEquals("Zoe", first.getText().toString());
        first.setText("Zoey");
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        // The rename goes through the server, so the new name is awaited in the rebound rows.
        await(() -> rows(students, R.id.tvStudentName).contains("Zoey Fox"));
        // Position 4 is the second student added.
        assertTrue(swipe(students, 4));
        assertEquals("Remove the student Max Hill?", dialogMessage());
        press(latest(), AlertDialog.BUTTON_POSITIVE);

        save(activity);
        assertEquals(Arrays.asList("Mia Stone", "Leo Park", "Ivy Moss", "Zoey Fox"), rows(students, R.id.tvStudentName));

        // Read mode: the codes of the class as a PDF, shared through the FileProvider.
        screen.findViewById(R.id.getCodes).performClick();
        // Waits for the dialog offering to share or print the codes, which is expected once
        // codes.pdf has been saved in the cache.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && dialogMessage().equals(activity.getString(R.string.class_CodeSharePrint)));
        File pdf = new File(activity.getCacheDir(), "codes.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // The negative button shares; the started intent carries the share intent in EXTRA_INTENT,
        // and its stream is the FileProvider URI of codes.pdf.
        press(latest(), AlertDialog.BUTTON_NEGATIVE);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.synerio.gbg.teachers/cache/codes.pdf", share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    @Config(shadows = ReportsFragmentTest.PrintManagerShadow.class)
    public void printingCodesWhoseFileIsGoneReportsAFailedWrite() throws Exception {
        MainActivity activity = classes();
        View screen = openClass(activity, "2A");
        screen.findViewById(R.id.getCodes).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && dialogMessage().equals(activity.getString(R.string.class_CodeSharePrint)));
        // The positive button prints, which hands the adapter to the shadow.
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        // Deleting codes.pdf leaves the adapter nothing to copy, so onWrite is expected to report
        // onWriteFailed.
        assertTrue(new File(activity.getCacheDir(), "codes.pdf").delete());
        // A one-element array lets the anonymous callback store the error for the assertion.
        CharSequence[] failure = {null};
        ReportsFragmentTest.PrintManagerShadow.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(
                new File(activity.getCacheDir(), "printed.pdf"), ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFailed(CharSequence error) {
                        failure[0] = error;
                    }
                });
        assertNotNull(failure[0]);
    }

    @Test
    public void withoutAConnectionAStudentIsSavedWithoutACode() throws Exception {
        MainActivity activity = classes();
        View screen = openClass(activity, "2A");
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // The network is cleared only after edit mode is entered, so the student is kept with an
        // empty code and a no-connection toast is shown.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        addStudent(screen, "Zoe", "Fox");
        // Position 3 is the student just added.
        assertEquals("", rows(screen.findViewById(R.id.students_recycler_view), R.id.tvStudentCode).get(3));
        assertEquals(activity.getString(R.string.service_noConnection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClassIsSharedWithATeacherOfTheSameSchool() throws Exception {
        MainActivity activity = classes();
        openClass(activity, "2A");
        AlertDialog before = latest();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        await(() -> latest() != before);
        // The teachers of the same school come back as a multi-choice list with one teacher, not
        // yet checked.
        ListView teachers = latest().getListView();
        assertEquals(1, teachers.getAdapter().getCount());
        assertEquals("Bob Ray", teachers.getAdapter().getItem(0));
        assertFalse(teachers.isItemChecked(0));
        teachers.performItemClick(null, 0, 0);
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        await(() -> activity.getString(R.string.class_ShareSuccess).equals(ShadowToast.getTextOfLatestToast()));

        AlertDialog shared = latest();
        // Opening share again shows that teacher checked, since the class is now shared with them.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        await(() -> latest() != shared);
        assertTrue(latest().getListView().isItemChecked(0));
    }

    @Test
    public void aReminderIsScheduledWeeklyOnItsDaysAndNotifies() throws Exception {
        MainActivity activity = classes();
        View screen = openClass(activity, "2A");
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        screen.findViewById(R.id.addReminder).performClick();
        idle();
        AlertDialog dialog = latest();
        TimePicker time = dialog.findViewById(R.id.timePicker);
        time.setHour(7);
        time.setMinute(30);
        ((CheckBox) dialog.findViewById(R.id.cbMonday)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.cbWednesday)).setChecked(true);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        RecyclerView reminders = screen.findViewById(R.id.alarms_recycler_view);
        // 7:30 on Monday and Wednesday gives a single reminder row, shown as 7:30 AM.
        assertEquals(Arrays.asList("7:30 AM"), rows(reminders, R.id.tvTime));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        List<Integer> days = new ArrayList<>();
        // Each checked day gets its own alarm repeating every 7 days, set for a future 7:30 (7 *
        // 60 + 30 = 450 minutes after midnight); together the alarms cover exactly Monday and
        // Wednesday.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
            assertEquals(7 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
            assertTrue(at.after(Calendar.getInstance()));
            days.add(at.get(Calendar.DAY_OF_WEEK));
        }
        assertEquals(new HashSet<>(Arrays.asList(Calendar.MONDAY, Calendar.WEDNESDAY)), new HashSet<>(days));

        // Once the class is saved, the reminder notifies when its time comes.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Play the game with 2A", shadowOf(shown).getContentText());
    }

    @Test
    public void theReminderEditorOutlivesTheActivityBeingRecreated() throws Exception {
        ActivityController<MainActivity> controller = annsController();
        openDrawerItem(controller.get(), R.id.classes);
        openClass(controller.get(), "2A");
        shadowOf(controller.get()).clickMenuItem(R.id.action_edit);
        controller.get().findViewById(R.id.addReminder).performClick();
        idle();
        // The reminder editor is expected to be restored with the recreated activity and still be
        // showing.
        controller.recreate();
        idle();
        assertNotNull(latest().findViewById(R.id.timePicker));
        assertTrue(latest().isShowing());
    }

    @Test
    public void aReminderIsSwitchedOffAndOnAndSwipedAway() throws Exception {
        MainActivity activity = classes();
        View screen = openClass(activity, "2A");
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        screen.findViewById(R.id.addReminder).performClick();
        idle();
        ((CheckBox) latest().findViewById(R.id.cbFriday)).setChecked(true);
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());

        RecyclerView reminders = screen.findViewById(R.id.alarms_recycler_view);
        // Switching the reminder off cancels its alarm at once; frame rebinds the row, so the
        // switch is looked up again before it is read.
        reminders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swEnabled).performClick();
        assertEquals(0, alarms.getScheduledAlarms().size());
        frame();
        Switch enabled = reminders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swEnabled);
        assertFalse(enabled.isChecked());
        // Switching it back on schedules the one alarm again.
        enabled.performClick();
        assertEquals(1, alarms.getScheduledAlarms().size());
        frame();

        // Swiping the reminder and confirming removes both its row and its alarm.
        assertTrue(swipe(reminders, 0));
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, reminders.getAdapter().getItemCount());
    }
}
