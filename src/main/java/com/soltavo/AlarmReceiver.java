package com.soltavo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Receives the exact reminder alarm set below API 34 and hands it to NotificationWorker, so both
 * branches of Utils.scheduleNotificationService share one rule.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(NotificationWorker.class));
    }
}
