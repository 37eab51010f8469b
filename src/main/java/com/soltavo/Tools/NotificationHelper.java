/*
 * Builds and posts the app's reminder or general notification. Every overload calls the
 * five-argument createNotification. That method registers both channels on API 26+, picks a
 * message when none is given, and puts the saved course name in place of {language}. For reminders
 * it may also replace the large icon with the course flag drawn from a vector drawable. getCourse
 * reads the course from shared preferences, getFlagIcon finds its drawable by name, and
 * getNotificationRemoteViews builds the collapsed and expanded layouts.
 */
package com.soltavo.Tools;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.soltavo.Constants;
import com.soltavo.R;
import com.soltavo.SplashActivity;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    /**
     * The system identifies channels by these ids, so changing one makes a new channel instead of
     * updating the existing one.
     */
    private static final String CHANNEL_ID = "soltavo_reminder";
    private static final String CHANNEL_GENERAL_ID = "soltavo_general";
    private static final String CHANNEL_NAME = "Lesson Reminder";
    private static final String CHANNEL_GENERAL_NAME = "General";
    private static final String CHANNEL_DESCRIPTION = "Sends reminder notifications when you not practice a day.";
    private static final String CHANNEL_GENERAL_DESCRIPTION = "Sends important notifications when really need to deliver.";

    public void createNotification(Context context) {
        // No title, a random message, the default icon and the reminder channel.
        createNotification(context, null, null, null, false);
    }

    public void createNotification(Context context, String title) {
        createNotification(context, title, null, null, false);
    }

    public void createNotification(Context context, String title, String message, Boolean isGeneral) {
        createNotification(context, title, message, null, isGeneral);
    }

    public void createNotification(Context context, String title, String message, Bitmap icon, Boolean isGeneral) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap bitmap =  null;
        Bitmap bitmapFlag = null;

        // A blank or whitespace-only title counts as absent, so its view is hidden later instead
        // of shown empty.
        if (title != null && title.trim().length() == 0) {
            title = null;
        }

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int lessonImportance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, lessonImportance);
            channel.setDescription(CHANNEL_DESCRIPTION);
            channel.enableLights(true);
            channel.enableVibration(false);
            // Creating a channel that already exists keeps the importance the user set, which is
            // why this runs on every post.
            notificationManager.createNotificationChannel(channel);

            int notificationImportance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_GENERAL_ID, CHANNEL_GENERAL_NAME, notificationImportance);
            notificationChannel.setDescription(CHANNEL_GENERAL_DESCRIPTION);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The caller's icon comes first, otherwise the bundled image is decoded; for reminders the
        // flag below can still replace it.
        if (icon != null)
            bitmap = icon;
        else
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification_big);

        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // A tap restarts from SplashActivity in a cleared task, so the site check runs again
        // before the main view opens.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        Random random = new Random();
        CourseItem courseItem = getCourse(context);
        if (courseItem != null) {
            // A template is picked at random only when the caller gave no message; with five
            // templates, for example, nextInt(5) gives an index from 0 to 4.
            if (message == null)
                message = Constants.NOTIFICATION_MESSAGES[random.nextInt(Constants.NOTIFICATION_MESSAGES.length)];

            if (title != null)
                title = title.replace("{language}", courseItem.getCourseName());
            // The message is never null here, because it was either passed in or picked above;
            // every {language} in it takes the course name.
            message = message.replace("{language}", courseItem.getCourseName());

            // getIdentifier returns 0 when no drawable named flag_<flag> exists, for example for
            // the flag "xx", and then no flag bitmap is made.
            int flagIcon = getFlagIcon(context, courseItem.getCourseFlag());
            // General notifications never get the flag.
            if (!isGeneral && flagIcon != 0) {
                try {
                    VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(context.getResources(),
                            flagIcon, context.getTheme());
                    // The bitmap takes the vector's intrinsic size, and the drawable is then drawn
                    // over the whole canvas.
                    bitmapFlag = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapFlag);
                    vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    vectorDrawable.draw(canvas);
                } catch (NullPointerException nullPointerException) {
                    bitmapFlag = null;
                }
            }
        } else {
            // With no saved course, only a randomly picked message gets a fixed phrase for
            // {language}; a message or title from the caller keeps any placeholder unreplaced.
            if (message == null) {
                message = Constants.NOTIFICATION_MESSAGES[random.nextInt(Constants.NOTIFICATION_MESSAGES.length)];
                message = message.replace("{language}", "مورد علاقه ات");
            }
        }

        // isGeneral chooses the channel: false posts to the reminder channel, true to the
        // high-importance general channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, (!isGeneral ? CHANNEL_ID : CHANNEL_GENERAL_ID))
                .setSmallIcon(R.drawable
                        .ic_stat_ic_notification_custom_transparent)
                .setContentText(message)
                .setLargeIcon(bitmap)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setColor(context.getResources().getColor(R.color.color_primary, context.getTheme()))
                .setColorized(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        if (title != null)
            builder.setContentTitle(title);

        // Replaces the large icon set in the builder chain, but only for reminders where a flag
        // was drawn.
        if (!isGeneral && bitmapFlag != null)
            builder.setLargeIcon(bitmapFlag);

        // Both views come from the same layout; only the expanded one raises the description limit
        // to 10 lines.
        builder.setCustomContentView(getNotificationRemoteViews(context, false, title, message));
        builder.setCustomBigContentView(getNotificationRemoteViews(context, true, title, message));

        // The id is always 1, so each post replaces the notification already shown instead of
        // adding another.
        notificationManager.notify(1, builder.build());
    }

    private RemoteViews getNotificationRemoteViews(Context context, Boolean isBig, String title, String description) {
        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.custom_notification);

        // A missing title hides its view instead of leaving an empty line.
        if (title != null)
            customView.setTextViewText(R.id.notification_title, title);
        else
            customView.setViewVisibility(R.id.notification_title, View.GONE);

        customView.setTextViewText(R.id.notification_description, description);

        if (isBig)
        {
            // RemoteViews calls setMaxLines by name on the description view.
            customView.setInt(R.id.notification_description, "setMaxLines", 10);
        }

        return customView;
    }

    private CourseItem getCourse (Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // The course is stored as JSON with "name" and "flag" keys. Malformed text or a missing
        // key throws JSONException and returns null, as happens when no course is stored.
        String courseText = sharedPreferences.getString("course", "");
        if (courseText != "") {
            try {
                JSONObject course = new JSONObject(courseText);
                return new CourseItem(course.getString("name"), course.getString("flag"));
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    private int getFlagIcon (Context context, String flag) {
        // For example, the flag "de" becomes "flag_de", which matches R.drawable.flag_de.
        String iconName = "flag_" + flag;
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }

    public class CourseItem {
        private String cName;
        private String cFlag;

         public CourseItem (String name, String flag) {
            this.cName = name;
            this.cFlag = flag;
        }

        public String getCourseName() {
            return this.cName;
        }

        public String getCourseFlag() {
            return this.cFlag;
        }
    }
}
