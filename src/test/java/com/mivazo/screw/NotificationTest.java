/*
 * Checks that Notification.schedule sets an alarm whose PendingIntent, when sent, posts a
 * notification. The notification carries the given title and message. Its icon is the app icon, or
 * a drawable named by an extra argument. Tapping it opens ExampleActivity. cancel() removes both
 * the pending alarm and a posted notification.
 */
package com.mivazo.screw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.mivazo.screw.example.ExampleActivity;
import com.mivazo.screw.notification.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Only create() is run, since the tests need no started Activity.
     */
    private final Activity activity = Robolectric.buildActivity(ExampleActivity.class).create().get();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

    private android.app.Notification fire(int code) throws Exception {
        // Sending the alarm's PendingIntent and idling the main looper lets the posting code run
        // before the notification is looked up by its code.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return notifications.getNotification(code);
    }

    @Test
    public void alarmPostsNotificationThatOpensLauncher() throws Exception {
        Notification.schedule(9, 30 * 24 * 3600, "Title", "Message");
        // The delay is in seconds: 30 days is 2,592,000 s, or 2,592,000,000 ms. That exceeds int's
        // range, so the 1000L keeps the product a long.
        assertEquals(SystemClock.elapsedRealtime() + 30 * 24 * 3600 * 1000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        // Cancelled so that only code 7's alarm is left to peek and fire.
        Notification.cancel(9);

        Notification.schedule(7, 60, "Title", "Message");
        // 60 s becomes 60,000 ms past elapsedRealtime, so the alarm uses the elapsed-time clock.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarms.peekNextScheduledAlarm().triggerAtTime);

        android.app.Notification posted = fire(7);
        assertEquals("Title", shadowOf(posted).getContentTitle());
        assertEquals("Message", shadowOf(posted).getContentText());
        // Without an icon name, the small icon is the application's own icon.
        assertEquals(activity.getApplicationInfo().icon, posted.getSmallIcon().getResId());
        assertEquals(ExampleActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT, shadowOf(posted.contentIntent).getFlags());
    }

    @Test
    public void iconByNameAndCancelRemovesAlarmAndNotification() throws Exception {
        Notification.schedule(8, 5, "Title", "Message", "icon");
        android.app.Notification posted = fire(8);
        // A non-zero id shows the name resolved to an existing drawable of the app's package.
        assertNotEquals(0, posted.getSmallIcon().getResId());
        assertEquals(activity.getResources().getIdentifier("icon", "drawable", activity.getPackageName()), posted.getSmallIcon().getResId());

        // Rescheduling code 8 and cancelling it clears both the new alarm and the notification
        // fired above.
        Notification.schedule(8, 5, "Title", "Message", "icon");
        Notification.cancel(8);
        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(notifications.getNotification(8));
    }
}
