/*
 * A WorkManager worker that posts a practice reminder only when the stored last-run time is not
 * today. When it notifies, it records the notification time and schedules the next run through
 * Utils.scheduleNotificationService. If the app already ran today, it returns without scheduling
 * anything from here. It reports success in every case.
 */
package com.soltavo;

import static android.content.Context.MODE_PRIVATE;
import static com.soltavo.Constants.KEY_LAST_NOTIFICATION;
import static com.soltavo.Constants.KEY_LAST_RUN;
import static com.soltavo.Constants.PREF_NAME;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.soltavo.Tools.NotificationHelper;
import com.soltavo.Tools.Utils;

public class NotificationWorker extends Worker {

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        sendNotification();
        // Success is returned whether or not a notification was posted.
        return Result.success();
    }

    private void sendNotification() {
        Context context = getApplicationContext();
        if(isUserLoggedInToday(context)){
            // This path returns before Utils.scheduleNotificationService, so no follow-up run is
            // scheduled from this branch.
            return;
        }else{
            NotificationHelper notificationHelper = new NotificationHelper();
            notificationHelper.createNotification(context, "وقت تمرینه!");
            updateUserLastNotification(context);
            Utils.scheduleNotificationService(context);
        }
    }

    private void updateUserLastNotification(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
        editor.putLong(KEY_LAST_NOTIFICATION, System.currentTimeMillis());
        editor.apply();
    }

    private boolean isUserLoggedInToday(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // A missing key defaults to 0, a time that is never today, so a user who has never run the
        // app is notified.
        long lastLoginTime = sharedPreferences.getLong(KEY_LAST_RUN, 0);
        return Utils.isToday(lastLoginTime);
    }
}
