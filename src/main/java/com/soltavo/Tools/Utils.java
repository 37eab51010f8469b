package com.soltavo.Tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.soltavo.AlarmReceiver;
import com.soltavo.Constants;
import com.soltavo.NotificationWorker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Utils {
    /**
     * Compares calendar days in the default time zone. For example, 23:59 and 00:01 the next day
     * give different yyyyMMdd strings, so they differ.
     */
    public static boolean isToday(long date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String today = dateFormat.format(new Date());
        String theDate = dateFormat.format(new Date(date));

        return today.equals(theDate);
    }

    /**
     * Uses getLongVersionCode from API 28 and the int versionCode before that. Returns -1 if the
     * package lookup fails.
     */
    public static long getAppVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                return pInfo.getLongVersionCode();
            else
                return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return -1L;
    }

    public static void scheduleNotificationService(Context context)
    {
        // Next 20:00 on the day of the last notification, or the next 20:00 from now if that time
        // has passed
        Calendar calendar = Calendar.getInstance();
        // With no saved date the default is now, so a first run aims at 20:00 today.
        calendar.setTimeInMillis(getLastNotificationDate(context));
        calendar.set(Calendar.HOUR_OF_DAY, Constants.NOTIFICATION_REMINDER_HOUR_OF_DAY);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // If that slot has passed, the target becomes 20:00 today, or tomorrow once today's 20:00
        // has come. Example: last notification yesterday, now 15:00, target today 20:00.
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            if (calendar.get(Calendar.HOUR_OF_DAY) >= Constants.NOTIFICATION_REMINDER_HOUR_OF_DAY)
                calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, Constants.NOTIFICATION_REMINDER_HOUR_OF_DAY);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }

        // From API 34 an inexact WorkManager delay is used. Requests share one unique name, so each
        // call replaces the pending request instead of adding another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            long delay = calendar.getTimeInMillis() - System.currentTimeMillis();

            OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    .build();

            WorkManager.getInstance(context).enqueueUniqueWork(NotificationWorker.class.getName(), ExistingWorkPolicy.REPLACE, workRequest);
        } else {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("requestCode", Constants.NOTIFICATION_RECEIVER_REQUEST_CODE);
            // A fixed request code with FLAG_UPDATE_CURRENT means each call replaces the earlier
            // alarm instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Constants.NOTIFICATION_RECEIVER_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Without exact-alarm permission the settings screen opens and nothing is
                    // scheduled on this call.
                    if (!alarmManager.canScheduleExactAlarms()) {
                        Intent intentForSetExactAlarm = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        context.startActivity(intentForSetExactAlarm);
                        return;
                    }
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            }
        }
    }

    public static long getLastNotificationDate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // A missing value reads as the current time.
        return sharedPreferences.getLong(Constants.KEY_LAST_NOTIFICATION, System.currentTimeMillis());
    }

    public static String readStream(InputStream stream) throws IOException {
        // readLine strips line breaks, so lines are joined with no separator. Decoding uses the
        // platform default charset. The stream is closed even when reading fails.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder text = new StringBuilder();
        String line;
        try {
            while((line = reader.readLine())!=null) {
                text.append(line);
            }
        } finally {
            reader.close();
        }
        return text.toString();
    }
}
