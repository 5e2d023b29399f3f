/*
 * Drives NotificationManager through POAAndroidNative against Robolectric's alarm and notification
 * shadows, advancing the main looper's clock to see what gets posted and what "notids" holds in
 * the library's preferences. setUp builds a fresh activity before each test and takes the shadow
 * of the system notification service plus that preferences file for the asserts to read.
 */
package com.britemex.poaandroidnative.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.britemex.poaandroidnative.main.POAAndroidNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    private Activity activity;
    private NotificationManager notificationManager;
    private ShadowNotificationManager posted;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Auto-scheduling lets due alarms fire as the looper's clock is advanced, so
        // idleMainLooper alone triggers delivery.
        ShadowAlarmManager.setAutoSchedule(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        notificationManager = new POAAndroidNative(activity).notificationManager();
        posted = shadowOf((android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        prefs = activity.getSharedPreferences(NotificationManager.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void scheduledNotificationIsPostedAfterItsDelay() {
        notificationManager.scheduleNotification("My Game", "Lives are full", 60);
        // Idling 59 then 1 second pins the post to exactly the 60-second delay: nothing at 59, one
        // notification at 60.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(0, posted.size());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, posted.size());
        Notification notification = posted.getAllNotifications().get(0);
        assertEquals("My Game", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lives are full", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("poa_default_notification_icon", activity.getResources().getResourceEntryName(notification.icon));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), tap.getComponent().getClassName());
        // Once the only scheduled notification has been posted, the "notids" entry is expected to
        // exist but be empty.
        assertEquals("", prefs.getString("notids", null));
    }

    @Test
    public void notificationsScheduledTogetherAreAllPosted() {
        // 150 entries sharing one delay check that none replaces another; all are expected within
        // the same 10 seconds.
        for(int i = 0; i < 150; i++)
            notificationManager.scheduleNotification("My Game", "Note " + i, 10);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertEquals(150, posted.size());
    }

    @Test
    public void cancelAllStopsScheduledNotifications() {
        notificationManager.scheduleNotification("My Game", "Chest is ready", 10);
        notificationManager.cancelAll();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertEquals(0, posted.size());
    }

    @Test
    public void badDelayAndUnknownIdPostNothing() {
        // A negative delay must schedule no alarm and leave "notids" unwritten, so the key stays
        // null rather than empty.
        notificationManager.scheduleNotification("My Game", "Never", -1);
        assertNull(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertNull(prefs.getString("notids", null));

        // A broadcast to the receiver with id 5, which was never scheduled here, must post
        // nothing; idleMainLooper delivers it.
        activity.sendBroadcast(new Intent(activity, NotificationReceiver.class)
                .putExtra("notificationId", 5)
                .putExtra("notification", new Notification()));
        ShadowLooper.idleMainLooper();
        assertEquals(0, posted.size());
    }
}
