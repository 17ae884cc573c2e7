package com.synerio.android.gbg.BroadcastReceivers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.synerio.android.gbg.MainActivity;
import com.synerio.android.gbg.Models.AlarmModel;
import com.synerio.android.gbg.Models.ClassModel;
import com.synerio.android.gbg.PaxisApplication;
import com.synerio.gbg.teachers.R;

import java.util.Calendar;
import java.util.List;

public class AlarmReceiver extends BroadcastReceiver
{
    /**
     * Callback.
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Missing extras give id 0 and null text; the action carries the alarm model's GUID, not a
        // channel name.
        final int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
        final String notificationText = intent.getStringExtra("NOTIFICATION_TEXT");
        final String alarmGuid = intent.getAction();

        // Check if we really want to start the notification...
        boolean alarmInUse = false;

        // Check if the alarm still belongs to any class
        for (final ClassModel classModel : PaxisApplication.dataModel.getClasses())
        {
            // An alarm counts as live only while some class still returns it for this GUID;
            // deleted alarms stop here.
            if (classModel.getAlarm(alarmGuid) != null)
            {
                alarmInUse = true;
                break;
            }
        }

        // If no class owns the alarm anymore, the notification is obsolete
        if (alarmInUse == false)
        {
            // Cancel the alarm
            cancelAlarm(context, notificationId, alarmGuid);
            // Nothing is shown for an orphaned alarm, and its repeating schedule for this id is
            // removed.
            return;
        }

        // Create a notification channel in case we need to for API 26+
        final String NOTIFICATION_CHANNEL_ID = context.getPackageName();

        // Notify the user
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Construct the notification channel
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // On API 26 and up a notification must name a channel; this one uses the package name
            // as its id, and re-creating it each time is harmless.
            NotificationChannel channel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription(context.getString(R.string.channel_description));

            notificationManager.createNotificationChannel(channel);
        }

        // Get an instance of the Notification manager
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Build the notification and notify it using notification manager
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

        // Notification image
        notificationBuilder.setSmallIcon(R.drawable.ic_stat);

        // Notification title
        notificationBuilder.setContentTitle(context.getResources().getString(R.string.notificationTitle));

        // Notification message
        notificationBuilder.setContentText(notificationText);

        // Auto-cancel, so tapping the notification dismisses it.
        notificationBuilder.setAutoCancel(true);

        // Play some sound
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Execute activity when item is clicked
        notificationBuilder.setContentIntent(PendingIntent
            .getActivity(context, 0,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT));

        // Create the notification
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Cancel an existing alarm by notification id.
     * @param context The context to use for scheduler messaging
     * @param alarmNotificationId The notification id
     * @param alarmGuid The GUID of the alarm model, sent as the intent action
     */
    private static void cancelAlarm(final Context context, final int alarmNotificationId, final String alarmGuid)
    {
        // AlarmManager matches pending intents by request code, action and component, not by
        // extras, so an empty text still matches the scheduled intent.
        final PendingIntent alarmIntent =
                createAlarmIntent(context, alarmNotificationId, alarmGuid, "");

        final AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
    }

    /**
     * Cancel the alarms on the weekdays of the supplied alarm model.
     * @param context The context to use for scheduler messaging
     * @param alarmModel The alarm model to use
     */
    public static void cancelWeekdayAlarms(final Context context, final AlarmModel alarmModel)
    {
        // Only the model's current weekdays are cancelled; days it no longer lists keep any old
        // alarm.
        for (final int weekday : alarmModel.getWeekdays())
        {
            // Cancel scheduled alarm
            cancelAlarm(context, weekday, alarmModel.getGUID());
        }
    }

    /**
     * Cancel all alarms belonging to the given alarm model.
     * @param context The context to use for scheduler messaging
     * @param alarmModel The alarm model to use
     */
    private static void cancelAllAlarms(final Context context, final AlarmModel alarmModel)
    {
        // Cancel the scheduled alarms on every weekday
        final int[] weekdays = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };
        // Every weekday is cancelled regardless of which ones the model uses, so stale days from
        // earlier edits are cleared too.
        for (int i=0; i<weekdays.length; i++)
        {
            // Cancel scheduled alarm
            cancelAlarm(context, weekdays[i], alarmModel.getGUID());
        }
    }

    /**
     * Cancel all alarms belonging to the given list of alarm models.
     * @param context The context to use for scheduler messaging
     * @param alarmModelList The list of alarm models to use
     */
    public static void cancelAlarmList(final Context context, final List<AlarmModel> alarmModelList)
    {
        for (final AlarmModel alarmModel : alarmModelList)
        {
            // An empty list cancels nothing.
            cancelAllAlarms(context, alarmModel);
        }
    }

    /**
     * Cancel all alarms belonging to the given list of class models.
     * @param context The context to use for scheduler messaging
     * @param classModelList The list of class models to use
     */
    public static void cancelClassAlarms(final Context context, final List<ClassModel> classModelList)
    {
        for (final ClassModel classModel : classModelList)
        {
            // Cancel every alarm associated with this class
            for (final AlarmModel alarmModel : classModel.getAlarms())
            {
                // Cancel scheduled alarms
                cancelAllAlarms(context, alarmModel);
            }
        }
    }

    /**
     * Creating an alarm pending intent.
     * @param context The context to use
     * @param alarmNotificationId The notification id to use
     * @param alarmGuid The GUID of the alarm model, sent as the intent action
     * @param alarmNotificationText The notification text to use
     * @return The alarm intent
     */
    private static PendingIntent createAlarmIntent(Context context, int alarmNotificationId, String alarmGuid, String alarmNotificationText)
    {
        // Create an intent to the AlarmReceiver
        final Intent alarmIntent = new Intent(context, AlarmReceiver.class);

        // Pass notification id and text
        alarmIntent.putExtra("NOTIFICATION_ID", alarmNotificationId);
        // FLAG_UPDATE_CURRENT below replaces the extras of a matching existing intent, so the
        // newest text wins.
        alarmIntent.putExtra("NOTIFICATION_TEXT", alarmNotificationText);

        // The alarm model's GUID, to distinguish this alarm
        alarmIntent.setAction(alarmGuid);

        // Create a PendingIntent to be triggered when the alarm goes off
        return PendingIntent.getBroadcast(context, alarmNotificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Reschedule alarms by class name.
     * @param context The context to use for scheduler messaging
     * @param alarmModelList The list of alarm models
     * @param className The class name to use for notification purposes
     */
    public static void rescheduleAlarms(final Context context, final List<AlarmModel> alarmModelList, final String className)
    {
        // Cancel the scheduled alarms before scheduling them again
        for (final AlarmModel alarmModel : alarmModelList)
        {
            // Cancelling first keeps days removed from the model from firing; disabled alarms end
            // up with nothing scheduled.
            cancelAllAlarms(context, alarmModel);

            // Schedule only enabled alarms
            if (alarmModel.getEnabled())
            {
                // Text is the resource prefix followed directly by the class name, with no
                // separator added here.
                scheduleAlarm(context, alarmModel, context.getResources().getString(R.string.classAlarmPlayWith) + className);
            }
        }
    }

    /**
     * Reschedule class alarms by class name.
     * @param context The context to use for scheduler messaging
     * @param classModelList The list of parent class models
     */
    public static void rescheduleClassAlarms(final Context context, final List<ClassModel> classModelList)
    {
        // Cancel the scheduled alarms before scheduling them again
        for (final ClassModel classModel : classModelList)
        {
            // Same cancel-then-schedule order as rescheduleAlarms, applied to every alarm of every
            // class.
            for (final AlarmModel alarmModel : classModel.getAlarms())
            {
                cancelAllAlarms(context, alarmModel);

                // Schedule only enabled alarms
                if (alarmModel.getEnabled())
                {
                    scheduleAlarm(context, alarmModel, context.getResources().getString(R.string.classAlarmPlayWith) + classModel.getName());
                }
            }
        }
    }

    /**
     * Schedule an alarm for a given weekday.
     * @param context The context to cancel using
     * @param weekday The weekday to use to schedule the alarm.
     * @param hour The hour when triggering
     * @param minutes The minutes past the hour when triggering
     * @param alarmGuid The GUID of the alarm model, sent as the intent action
     * @param notificationText The text to display in a notification
     */
    private static void scheduleWeeklyAlarm(Context context, int weekday, int hour, int minutes, final String alarmGuid, final String notificationText)
    {
        // The weekday doubles as request code and notification id, so alarms with different GUIDs
        // on the same day stay apart only through their action.
        final PendingIntent alarmIntent =
                createAlarmIntent(context, weekday, alarmGuid, notificationText);

        // Set the alarm to the given weekday and time
        final Calendar calendar = Calendar.getInstance();
        // Day-of-week is set within the current week, which may land before today; the check below
        // moves it forward.
        calendar.set(Calendar.DAY_OF_WEEK, weekday);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        final AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A time already passed this week starts next week
        if (calendar.before(Calendar.getInstance()))
            calendar.add(Calendar.WEEK_OF_MONTH, 1);

        // Repeats every 7 days; setRepeating may be batched on newer APIs, so firing time is not
        // exact.
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
            calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY*7,
                alarmIntent);
    }

    /**
     * Schedule an alarm for a given alarm model.
     * @param context The context to use for scheduler messaging
     * @param alarmModel The alarm model to use
     * @param notificationText The notification text to use
     */
    private static void scheduleAlarm(final Context context, final AlarmModel alarmModel, final String notificationText)
    {
        // One weekly alarm per listed weekday; an empty list schedules nothing.
        for (final int weekday : alarmModel.getWeekdays())
        {
            scheduleWeeklyAlarm(context, weekday, alarmModel.getHour(), alarmModel.getMinutes(), alarmModel.getGUID(), notificationText);
        }
    }
}
