/*
 * Checks how class reminders become AlarmManager alarms, counted through Robolectric's
 * ShadowAlarmManager. The setup gives ann's class c-1 a reminder on two weekdays. It queues the
 * class change and syncs until no transaction is left, so the server holds the reminder too. It
 * then reschedules from the data model and expects two alarms. Each test changes the data model,
 * or logs out and back in, and counts the alarms again.
 */
package com.synerio.android.gbg.BroadcastReceivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.synerio.android.gbg.AppTest;
import com.synerio.android.gbg.Helpers.DataSyncManager;
import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.AlarmModel;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.android.gbg.TestServer;
import com.synerio.android.gbg.analytics.TransactionStore;
import com.synerio.gbg.teachers.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class AlarmReceiverTest extends AppTest {
    /**
     * The screen started for ann; the tests click its logout and login views.
     */
    private MainActivity activity;
    private ShadowAlarmManager alarms;

    /** Ann with a Monday and Wednesday reminder on her class 2A, scheduled and stored on the server. */
    @Before
    public void annWithAReminder() throws Exception {
        TestServer.start();
        TestServer.reset();
        activity = startAnn();
        ClassModel class2A = PaxisApplication.dataModel.getClass("c-1");
        AlarmModel reminder = new AlarmModel();
        reminder.setWeekdays(new int[]{Calendar.MONDAY, Calendar.WEDNESDAY});
        reminder.setEnabled(true);
        class2A.addAlarm(reminder);
        // Queues the changed class; the sync then sends it, and the wait below holds until the
        // store is empty.
        TransactionStore.getInstance().updateClass(class2A);
        DataSyncManager.getInstance().syncTransactions(null);
        await(() -> !TransactionStore.getInstance().hasTransactions());
        // Alarms are scheduled here from the classes in memory, after the server has the reminder.
        AlarmReceiver.rescheduleClassAlarms(activity, PaxisApplication.dataModel.getClasses());
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aReminderOfAClassThatIsGoneIsCancelledWhenItFires() {
        // Removes the class only from the model in memory, so the fired alarm finds no class for
        // itself.
        PaxisApplication.dataModel.removeClass("c-1");
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        idle();
        // Only one alarm of the two remains, and no notification was posted for the fired one.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void loggingOutCancelsTheRemindersAndLoggingInSchedulesThemAgain() throws Exception {
        activity.findViewById(R.id.logout).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Logging out left no alarm scheduled, including the one for the other weekday.
        assertEquals(0, alarms.getScheduledAlarms().size());

        ((EditText) activity.findViewById(R.id.teacherMail)).setText("ann@school.test");
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        activity.findViewById(R.id.button_login).performClick();
        // Keeps the dialog shown last so the wait can spot the next one, which appears once the
        // login reply arrives.
        AlertDialog loggedOut = (AlertDialog) ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() != loggedOut);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The reminder came back with the data pulled at login, as the setup stored it on the
        // server.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }
}
