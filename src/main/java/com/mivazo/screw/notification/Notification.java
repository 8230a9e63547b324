/*
 * Schedules local notifications through AlarmManager and posts them when the alarm fires.
 * setActivity must be called first, because every scheduling and cancelling path reads the
 * activity weak reference. The shorter schedule overloads fill in defaults: the app icon or a
 * drawable looked up by name, and the package's launcher activity class. All of them end in the
 * six-argument form, which packs title, message, code, icon and class into a broadcast intent
 * aimed at AlarmReceiver. DoNotify rebuilds the notification from those extras and shows it under
 * the same code, and that code is what lets cancel find both the alarm and the shown notification.
 */
package com.mivazo.screw.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import java.lang.ref.WeakReference;

public class Notification {

    /**
     * Extra keys shared between schedule, which writes them, and DoNotify, which reads them back
     * from the fired broadcast.
     */
    public static final String EXTRA_TITLE = "com.mivazo.screw.notification.EXTRA_TITLE";
    public static final String EXTRA_MESSAGE = "com.mivazo.screw.notification.EXTRA_MESSAGE";
    public static final String EXTRA_ICON = "com.mivazo.screw.notification.EXTRA_ICON";
    public static final String EXTRA_CODE = "com.mivazo.screw.notification.EXTRA_CODE";
    public static final String EXTRA_CLASS = "com.mivazo.screw.notification.EXTRA_CLASS";
    public static final String INTENT_CATEGORY = "com.mivazo.screw.notification.DEFAULT";
    public static final String INTENT_ACTION = "com.mivazo.screw.notification.SHOW_NOTIFICATION";

    /**
     * Package-private and set by setActivity; getPersistentNotificationIntent reads it as well.
     */
    static WeakReference<Activity> activity;

    public static void setActivity(Activity activity) {
        Notification.activity = new WeakReference<>(activity);
    }

    /**
     * Uses the application's own icon from its ApplicationInfo. If the package lookup fails, the
     * error is only printed and nothing is scheduled.
     */
    public static void schedule(int code, int numberOfSeconds, String title, String message) {

        String packageName = activity.get().getPackageName();

        PackageManager pm = activity.get().getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            pm.getResourcesForApplication(info);
            schedule(code, numberOfSeconds, title, message, info.icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Resolves this package's launcher activity so the notification reopens the app; a missing
     * class is printed and nothing is scheduled.
     */
    public static void schedule(int code, int numberOfSeconds, String title, String message, int icon) {
        try {
            PackageManager packageManager = activity.get().getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(activity.get().getPackageName());
            Class<?> cls = Class.forName(launchIntent.getComponent().getClassName());
            schedule(code, numberOfSeconds, title, message, icon, cls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a drawable by name in this package. getIdentifier returns 0 when no such drawable
     * exists, and that 0 is passed on as the icon.
     */
    public static void schedule(int code, int numberOfSeconds, String title, String message, String iconName) {
        try {
            PackageManager packageManager = activity.get().getPackageManager();
            Intent launchIntent = packageManager.getLaunchIntentForPackage(activity.get().getPackageName());
            Class<?> cls = Class.forName(launchIntent.getComponent().getClassName());
            int icon = activity.get().getResources().getIdentifier(iconName, "drawable", activity.get().getPackageName());
            schedule(code, numberOfSeconds, title, message, icon, cls);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scheduling again with the same code replaces the earlier alarm, because the intent is equal
     * and FLAG_UPDATE_CURRENT overwrites its extras. The delay counts on the elapsed-realtime
     * clock and wakes the device. For example, 3600 seconds becomes elapsedRealtime plus 3,600,000
     * ms; multiplying by 1000L keeps the arithmetic in long.
     */
    public static void schedule(int code, int numberOfSeconds, String title, String message, int icon, Class<?> cls)
    {
        Intent intent = getPersistentNotificationIntent(code);

        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_ICON, icon);
        // The class goes in as a Serializable extra so DoNotify can cast it back to a Class.
        intent.putExtra(EXTRA_CLASS, cls);

        AlarmManager alarmManager = (AlarmManager) activity.get().getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(activity.get(), code, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + numberOfSeconds * 1000L, alarmIntent);

    }

    /**
     * Rebuilds an intent equal to the one schedule used, so getBroadcast returns the matching
     * PendingIntent. It then removes both the pending alarm and any notification already shown
     * with this code.
     */
    public static void cancel(int code) {

        Intent intent = getPersistentNotificationIntent(code);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(activity.get(), code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) activity.get().getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);

        NotificationManager nm = (NotificationManager) activity.get().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(code);
    }

    /**
     * Uses only the given context and the intent's extras, not the stored activity reference.
     */
    public static void DoNotify(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();


        Intent activityIntent = new Intent(context, (Class<?>) bundle.get(EXTRA_CLASS));

        // With request code 0, notifications that open the same class share one content
        // PendingIntent.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        android.app.Notification n = builder.setContentTitle(bundle.getString(EXTRA_TITLE))
                .setContentText(bundle.getString(EXTRA_MESSAGE))
                .setTicker(bundle.getString(EXTRA_TITLE))
                .setSmallIcon(bundle.getInt(EXTRA_ICON))
                .setContentIntent(pIntent)
                .build();


        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the scheduled code replaces any earlier notification with that code and
        // lets cancel(code) remove it.
        nm.notify(bundle.getInt(EXTRA_CODE), n);


        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Turns the screen on for at most 2000 ms; the timed acquire releases the lock by itself.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "abc123");
        wl.acquire(2000);
    }

    /**
     * Puts the code into the URI query, so intents for different codes carry different data and
     * never compare equal.
     */
    static Uri getNotificationUri(int code) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("screw")
                .path("notification")
                .query("code=" + code);
        return builder.build();
    }

    /**
     * schedule and cancel both rely on this shared intent, whose action, data, component and
     * category decide which PendingIntent it matches.
     */
    static Intent getPersistentNotificationIntent(int code) {
        Intent intent = new Intent(INTENT_ACTION, getNotificationUri(code), activity.get(), AlarmReceiver.class);
        intent.addCategory(INTENT_CATEGORY);

        return intent;
    }


}
