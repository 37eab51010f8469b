/*
 * Shared settings for the app's reminder notifications, server and web addresses, and the local
 * preference store. NotificationWorker reads the preference file name and the two timestamp keys
 * from here, and MyketPayment reads the API address and the preference file name.
 */
package com.soltavo;

public class Constants {
    /**
     * The reminder hour, on a 24-hour clock.
     */
    public static final int NOTIFICATION_REMINDER_HOUR_OF_DAY = 20;
    public static final int NOTIFICATION_RECEIVER_REQUEST_CODE = 100;
    public static final String API_URL = "https://www.app-host.example/api/v1";
    public static final String APP_URL = "https://www.app-host.example";
    /**
     * Derived from APP_URL, so changing APP_URL also moves the start page.
     */
    public static final String START_URL = APP_URL + "/pwa";
    /**
     * One preference file is shared by the code here: MyketPayment reads "authkey" from it, and
     * NotificationWorker reads KEY_LAST_RUN and writes KEY_LAST_NOTIFICATION.
     */
    public static final String PREF_NAME = "soltavo_preferences";
    /**
     * Holds a millisecond timestamp; NotificationWorker reads it with a default of 0 and passes it
     * to Utils.isToday.
     */
    public static final String KEY_LAST_RUN = "last_run";
    /**
     * NotificationWorker writes System.currentTimeMillis() under this key each time it posts a
     * reminder.
     */
    public static final String KEY_LAST_NOTIFICATION = "last_notification";
    /**
     * Eleven of the thirteen texts contain a {language} placeholder and two do not, so any code
     * that fills in the placeholder must also accept text without one.
     */
    public static final String[] NOTIFICATION_MESSAGES = {
            "به نظر میرسه امروز فراموش کردی زبان {language} رو تمرین کنی، الان وقتشه!",
            "فقط کافیه الان ۵ دقیقه زبان {language} رو تمرین کنی تا به اهدافت برسی!",
            "فقط ۵ دقیقه وقت در روز لازمه تا زبان {language} رو یاد بگیری و به اهدافت برسی.",
            "انجام حتی یک تمرین جدید زبان {language} در نوآموز، باعث پیشرفت فوق العاده ای میشه!",
            "اگر میخوای زبان {language} رو کامل یاد بگیری باید هر روز حداقل یک بار تمرین کنی.",
            "آموزش زبان {language} در نوآموز از اون چیزی که فکر میکنی خیلی راحت تره، فقط کافیه هر روز ۵ دقیقه تمرین کنی.",
            "نوآموز تمرین جدیدی برات آماده کرده، همین الان میتونی امتحانش کنی!",
            "رویاهات تو یک شب واقعی نمیشن، ولی مطمئن باش قطعا یه روز به واقعیت می پیونده. زبان {language} رو در نوآموز تمرین کن.",
            "زمان خیلی ارزشمنده... با ۵ دقیقه تمرین زبان {language} به طلا تبدیلش کن!",
            "با نوآموز خیلی راحت به رویات برس! تمرین زبان {language} رو شروع کن.",
            "رویاهات منتظرت هستن! زبان {language} رو در نوآموز تمرین کن...",
            "بیا به بقیه نشون بده که چقدر توانایی بالایی داری! زبان {language} رو در نوآموز تمرین کن...",
            "به عنوان یک مدل زبانی هوش مصنوعی پیشنهادم اینه که حداقل روزی یک بار در نوآموز تمرین کنی..."

    };

}
