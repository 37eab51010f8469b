/*
 * Checks the daily reminder under Robolectric. Each test starts the app to its main screen, which
 * records the run and queues the reminder work. It then either lets the main looper's clock reach
 * the reminder hour or calls AlarmReceiver or NotificationHelper directly. Each case reads back
 * what NotificationManager's shadow holds and what WorkManager lists under NotificationWorker's
 * tag. The tests expect a reminder when the recorded last run is a day old and none when it is
 * from today. After a run, the worker leaves exactly one pending request for the next reminder,
 * which the helpers wait for before asserting.
 */
package com.soltavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.soltavo.Tools.NotificationHelper;
import com.soltavo.Tools.Utils;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.AppServer;
import standin.AppStart;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Expected pixel widths of the reminder's large icon bitmap: one for the course's flag when a
     * drawable exists for it, the other for the default icon.
     */
    private static final int FLAG_ICON_SIZE = 48;
    private static final int DEFAULT_ICON_SIZE = 32;

    @Test
    public void reminderWaitsForEightPmAndPostsWhenTheAppWasNotRunToday() throws Exception {
        // The course is handed in as the page would send it, and the message check below expects
        // the same name in the text.
        Context main = startApp("{\"name\":\"آلمانی\",\"flag\":\"de\"}", true);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The next time the clock reaches the reminder hour at minute and second zero; if that
        // time has already passed today it moves to tomorrow, so untilEightPm is never negative.
        Calendar eightPm = Calendar.getInstance();
        eightPm.set(Calendar.HOUR_OF_DAY, Constants.NOTIFICATION_REMINDER_HOUR_OF_DAY);
        eightPm.set(Calendar.MINUTE, 0);
        eightPm.set(Calendar.SECOND, 0);
        if (eightPm.getTimeInMillis() < System.currentTimeMillis()) {
            eightPm.add(Calendar.DATE, 1);
        }
        long untilEightPm = eightPm.getTimeInMillis() - System.currentTimeMillis();
        // A margin of one minute, or half the wait when less remains. With 3 hours to go, early is
        // 60_000 ms; with 90 seconds to go, it is 45_000 ms. Either way the two idle steps below
        // land on each side of the due time.
        long early = Math.min(60_000, untilEightPm / 2);
        // The due time on the uptime clock, which the paused main looper schedules against and
        // idleFor advances.
        long due = SystemClock.uptimeMillis() + untilEightPm;
        // A task queued near the due time shows the reminder was delayed until then rather than
        // posted at once; the margin covers time spent since the delay was computed.
        assertTrue(AppStart.waitFor(() -> looper.getLastScheduledTaskTime().toMillis() >= due - early));

        // Advances to just before the due time, when nothing may be posted yet.
        looper.idleFor(Duration.ofMillis(untilEightPm - early));
        assertTrue(notifications().isEmpty());
        // Then advances past the due time by the same margin, so the delayed work can run.
        looper.idleFor(Duration.ofMillis(2 * early));
        Notification reminder = awaitReminder();

        assertEquals("وقت تمرینه!", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertMessageFor("آلمانی", reminder);
        assertEquals(FLAG_ICON_SIZE, reminder.getLargeIcon().getBitmap().getWidth());
        // Tapping the reminder must open SplashActivity.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The post is recorded under KEY_LAST_NOTIFICATION as a time within the last minute.
        long lastNotification = main.getSharedPreferences(Constants.PREF_NAME, 0)
                .getLong(Constants.KEY_LAST_NOTIFICATION, 0);
        assertTrue(System.currentTimeMillis() - lastNotification < 60_000);
        // After posting, one request stays pending under the worker's tag for the next reminder.
        assertTrue(AppStart.waitFor(() -> reminderWork(WorkInfo.State.ENQUEUED) == 1));
    }

    @Test
    public void belowApi34TheExactAlarmReachesAlarmReceiverAndPostsTheReminder() throws Exception {
        // No course is handed in, so the message must carry the text used when the page has given
        // no course.
        Context main = startApp(null, true);
        AlarmManager alarmManager = main.getSystemService(AlarmManager.class);
        // Grants the exact-alarm permission that the shadow AlarmManager reports to the code.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is 33 only around the call, so Utils takes its below-34 alarm branch. The
        // finally restores the real level even if scheduling throws, so the rest of the test sees
        // it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        try {
            Utils.scheduleNotificationService(main);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The trigger time is read back in local time, and only its hour is checked.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Constants.NOTIFICATION_REMINDER_HOUR_OF_DAY, trigger.get(Calendar.HOUR_OF_DAY));

        // Sending the alarm's PendingIntent delivers it as the device would at trigger time,
        // reaching AlarmReceiver.
        alarm.operation.send();
        assertMessageFor("مورد علاقه ات", awaitReminder());
    }

    @Test
    public void reminderWithoutAFlagDrawableKeepsTheDefaultIcon() throws Exception {
        // A flag code with no matching drawable, so the icon must keep the default size.
        Context main = startApp("{\"name\":\"Klingon\",\"flag\":\"xx\"}", true);
        // Calls the receiver directly instead of waiting for the reminder hour.
        new AlarmReceiver().onReceive(main, new Intent());

        Notification reminder = awaitReminder();
        assertMessageFor("Klingon", reminder);
        assertEquals(DEFAULT_ICON_SIZE, reminder.getLargeIcon().getBitmap().getWidth());
    }

    @Test
    public void appRunTodayGetsNoReminderAndNoNextRequest() throws Exception {
        // With notRunToday false, KEY_LAST_RUN keeps the time the main screen wrote on start.
        Context main = startApp(null, false);
        new AlarmReceiver().onReceive(main, new Intent());

        // The one succeeded request is the worker that ran; by then no notification may have been
        // posted.
        assertTrue(AppStart.waitFor(() -> reminderWork(WorkInfo.State.SUCCEEDED) == 1));
        assertTrue(notifications().isEmpty());
        // Even without a reminder, a request for the next one is pending.
        assertEquals(1, reminderWork(WorkInfo.State.ENQUEUED));
    }

    @Test
    public void generalNotificationShowsTheCallersTextOnTheHighImportanceChannel() {
        // No activity is started here; the helper is called on the application with a course
        // stored. This shows that a general notification keeps the default icon rather than the
        // flag.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Constants.PREF_NAME, 0).edit()
                .putString("course", "{\"name\":\"آلمانی\",\"flag\":\"de\"}").commit();
        new NotificationHelper().createNotification(app, "خبر", "پیام مهم", true);

        Notification notification = notifications().get(0);
        assertEquals("خبر", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("پیام مهم", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(DEFAULT_ICON_SIZE, notification.getLargeIcon().getBitmap().getWidth());
        // The channel is looked up by the notification's channel id and must have high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, app.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()).getImportance());
    }

    /**
     * Starts the app to its main screen with the page's course handed in, if any, and the last run
     * before today when asked.
     */
    private Context startApp(String course, boolean notRunToday) throws Exception {
        // start returns at once when the server is already running, so every test may call it.
        AppServer.start();
        // launch opens the launcher screen, and next opens the screen that it starts, which here
        // is the main screen.
        SoltavoView main = (SoltavoView) AppStart.next(AppStart.launch());
        if (course != null) {
            // The inner bridge class needs an enclosing SoltavoView, so it is built on main; it
            // writes the same preference the page's call would.
            main.new WebAppBridge().setCourse(course);
        }
        if (notRunToday) {
            // 86_400_000 ms is 24 hours, which puts the last run on an earlier day. commit writes
            // it synchronously, so the worker reads the new value.
            main.getSharedPreferences(Constants.PREF_NAME, 0).edit()
                    .putLong(Constants.KEY_LAST_RUN, System.currentTimeMillis() - 86_400_000L).commit();
        }
        return main;
    }

    private static List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
    }

    /**
     * Waits for the reminder and for its worker to finish, which ends with the next request
     * replacing the pending one, or the worker itself when it ran under that request's name.
     */
    private static Notification awaitReminder() {
        // All three conditions must hold together, because a notification alone can be seen while
        // the worker is still running and before its next request is queued.
        assertTrue(AppStart.waitFor(() -> !notifications().isEmpty()
                && reminderWork(WorkInfo.State.RUNNING) == 0 && reminderWork(WorkInfo.State.ENQUEUED) == 1));
        return notifications().get(0);
    }

    private static void assertMessageFor(String language, Notification reminder) {
        String text = reminder.extras.getString(Notification.EXTRA_TEXT);
        // The actual text is the failure message. It must equal one of the message templates with
        // {language} replaced by the course name.
        assertTrue(text, Arrays.stream(Constants.NOTIFICATION_MESSAGES)
                .anyMatch(message -> message.replace("{language}", language).equals(text)));
    }

    private static long reminderWork(WorkInfo.State state) {
        try {
            // get() blocks on the future. WorkManager tags every request with its worker's class
            // name, which is the tag queried here.
            return WorkManager.getInstance(RuntimeEnvironment.getApplication())
                    .getWorkInfosByTag(NotificationWorker.class.getName()).get().stream()
                    .filter(work -> work.getState() == state).count();
        } catch (Exception e) {
            // Checked exceptions from get() become an AssertionError, so the method can be called
            // inside waitFor's lambdas.
            throw new AssertionError(e);
        }
    }
}
