package com.soltavo;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Keeps the application context for FontTon and lets WorkManager start on demand, since no
 * start-up provider is declared for it.
 */
public class SoltavoApplication extends Application implements Configuration.Provider {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
