package com.britemex.poaandroidnative.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;

import com.britemex.poaandroidnative.main.POAAndroidNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * This class stands in for the host app: it creates POAAndroidNative with its Activity and
 * schedules the notifications given in the system property "notifications"
 * (appName|text|delayInSecs entries separated by ;), calling cancelAll at the second given in
 * "cancelAt". Robolectric stands in for the device. It is not part of the default test run:
 *
 * mvn -q test -Dtest=HostExample "-Dnotifications=My Game|Lives are full|60" -DcancelAt=30
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        // Show the library's own log lines
        ShadowLog.stream = System.out;
        // Alarms then fire as the main looper clock passes their time, so idling the looper
        // delivers scheduled notifications.
        ShadowAlarmManager.setAutoSchedule(true);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        POAAndroidNative host = new POAAndroidNative(activity);
        System.out.println("packageInfo: " + host.packageInfo());

        // Schedule each entry and find the longest delay
        int longest = 0;
        // An unset or empty property splits to one empty entry, which is skipped below.
        for(String entry : System.getProperty("notifications", "").split(";")) {
            if(entry.isEmpty())
                continue;

            // split takes a regex; quoting keeps | literal, where unquoted it would split between
            // characters.
            String[] fields = entry.split(Pattern.quote(POAAndroidNative.DATA_SEPERATOR));
            // An entry with fewer than three fields or a non-numeric delay throws and ends the
            // run.
            int delayInSecs = Integer.parseInt(fields[2].trim());
            host.notificationManager().scheduleNotification(fields[0], fields[1], delayInSecs);
            longest = Math.max(longest, delayInSecs);
        }

        // Let the clock run a second at a time and print what Android posts
        int cancelAt = Integer.getInteger("cancelAt", -1);
        ShadowNotificationManager system = shadowOf((android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // The shadow lists posted notifications in no set order, so print each one not printed yet
        List<Notification> shown = new ArrayList<>();
        // Runs one second past the longest delay so the last post is seen; longest 60 covers
        // seconds 0 to 61.
        for(int second = 0; second <= longest + 1; second++) {
            if(second > 0)
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            // The default of -1 never matches. This runs after this second's alarms fire, so an
            // entry due exactly at cancelAt is already posted.
            if(second == cancelAt)
                host.notificationManager().cancelAll();

            for(Notification notification : system.getAllNotifications()) {
                if(shown.contains(notification))
                    continue;

                shown.add(notification);
                System.out.println(second + "s: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + " | icon " + activity.getResources().getResourceEntryName(notification.icon));
            }
        }
        System.out.println(shown.size() + " notifications posted");
    }
}
