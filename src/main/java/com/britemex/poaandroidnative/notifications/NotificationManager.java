package com.britemex.poaandroidnative.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;

import com.britemex.poaandroidnative.main.POAAndroidNative;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wraps the Android alarm and notification services to schedule local notifications. Each
 * scheduled id is kept as a comma-joined string under the "notids" key in the PREFS_NAME
 * preferences file, and NotificationReceiver reads the same file. The two PREFS_NAME values and
 * the key must stay identical, or the receiver will never find the ids.
 */
public class NotificationManager {

    // The preferences file location
    public static String PREFS_NAME = "POAAndroidNative";

    // Default name of the notification icon - this icon is used if the notification
    // icon can't be found
    private static String DEFAULT_NOTIFICATION_ICON_NAME = "poa_default_notification_icon";

    // Is the name of the actual icon
    private static String NOTIFICATION_ICON_NAME = "poa_notification_icon";

    // Store the notification icon resource id
    private int notificationIconResId = 0;

    // Store instance of parent activity
    private Activity context;

    // Constructor
    // Store the activity and set the notification icon resource id
    public NotificationManager(Activity parentContext) {
        // The icon id is resolved once, here. If the icon resource is added or renamed later, a
        // new instance is needed to pick it up.
        context = parentContext;
        notificationIconResId = getNotificationIconResId(parentContext);
    }

    /**
     * Method: getNotificationIconResId
     * Notes: Returns the resource id of the app's notification icon.  If that icon
     * can't be found then default to the default notification icon drawable.
     *
     * @param context
     * @return int
     */
    private int getNotificationIconResId(Context context) {
        // A result of 0 means neither drawable was found. buildNotification then returns null, and
        // every scheduleNotification call only logs.
        // Get the drawable resource id from the app
        int resId = getDrawableResId(context, NOTIFICATION_ICON_NAME);

        // If we can't find the resource in the app's resources
        if (resId == 0) {
            if (POAAndroidNative.LOG_ENABLED)
                // Print out an error
                Log.e(getClass().getSimpleName(), "Unable to find notification icon, setting default notification icon");

            // Set the default icon
            resId = getDefaultNotificationIconResId(context);

            // If we can't find the default icon resource
            if (resId == 0) {
                if (POAAndroidNative.LOG_ENABLED)
                    // Print an error
                    Log.e(getClass().getSimpleName(), "Unable to find default notification icon");
            }
        }

        // Return back the resource id found
        return resId;
    }

    /**
     * Gets the resource id of the default notification icon.
     *
     * @param context Activity Context
     * @return The default notification icon resource id
     */
    private int getDefaultNotificationIconResId(Context context) {
        // Call get drawable resource id for the default icon id
        return getDrawableResId(context, DEFAULT_NOTIFICATION_ICON_NAME);
    }

    /**
     * Method: getDrawableResId
     * Notes: Gets the resource id for a drawable resource with the specified name.
     *
     * @param  context
     * @param  drawableName
     * @return int
     */
    private int getDrawableResId(Context context, String drawableName) {
        // Store the resource id
        int resId = 0;

        // If the context is null
        if (context == null) {

            // Print out an error
            if (POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "getDrawableResId - context is null");
        }

        // Else
        else {
            // If the drawableName is null or empty
            if (drawableName == null || drawableName.isEmpty()) {

                // Print out an error
                if (POAAndroidNative.LOG_ENABLED)
                    Log.e(getClass().getSimpleName(), "getDrawableResId - drawableName is null or empty");
            }

            // Else the drawableName is defined
            else {
                // Find the resource id
                resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
            }
        }

        // Return the resource id
        return resId;
    }

    /**
     * Method: scheduleNotification
     * Notes:
     *
     * Schedules a notification
     *
     * @param  appName
     * @param  notificationText
     * @param  delayInSecs
     */
    public void scheduleNotification(String appName, String notificationText, int delayInSecs) {
        // The stored icon id is passed in so that a missing icon shows up as a null notification
        // rather than a notification with a bad icon.
        Notification notification = buildNotification(context, appName, notificationText, notificationIconResId);

        // If the notification is null
        if(notification == null) {
            // Print out an error
            if(POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "notification is null");
        }
        else {
            // Print out that we can schedule the notification
            if(POAAndroidNative.LOG_ENABLED)
                Log.i(getClass().getSimpleName(), "Scheduling notification: " + appName + " | " + notificationText + " | " + delayInSecs);

            // Schedule the notification with the delay in milliseconds
            scheduleNotification(context, notification, delayInSecs * 1000L);
        }
    }

    /**
     * Method: buildNotification
     * Notes: Returns a Notification object with specified parameters.
     *
     * @param  context
     * @param  title
     * @param  message
     * @param  notificationIconResId
     * @return Notification
     */
    private Notification buildNotification(Context context, String title, String message, int notificationIconResId) {
        // The notification object to build
        Notification notif = null;

        // If we don't have a valid notification icon resource id
        if (notificationIconResId == 0) {
            // Print out an error
            if (POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "notificationIconResId = 0");
        }

        // Else we have a valid notification icon resource
        else {

            // This Builder constructor takes only a context, so no channel is set on the
            // notification.
            Notification.Builder nBuilder = new Notification.Builder(context)
                    // Set the notification title
                    .setContentTitle(title)
                    // Set the notification message
                    .setContentText(message)
                    // Set the notification small icon
                    .setSmallIcon(notificationIconResId)
                    // Set the sound
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    // Set auto cancel
                    .setAutoCancel(true);

            // Set the large icon only for pre-lollipop devices
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The small icon resource doubles as the large icon source, scaled to the
                // density-based size.
                Bitmap b = getLargeNotificationIconBitmap(context, notificationIconResId);
                if(b != null)
                    nBuilder.setLargeIcon(b);
            }

            // Set the color for lollipop devices
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                nBuilder.setColor(Color.BLACK);

            // Create the intent used to launch our app
            Intent notificationIntent = new Intent(context, context.getClass());
            // CLEAR_TOP with SINGLE_TOP reuses a running instance of the activity instead of
            // stacking a new copy when the notification is tapped.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Create pending intent
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            // Set the intent
            nBuilder.setContentIntent(contentIntent);

            // Build the notif
            notif = nBuilder.build();
        }

        // Return the notiification
        return notif;
    }

    /**
     * Method: getLargeNotificationIconBitmap
     * Notes: Gets the large notification icon bitmap, scaled to the device's large icon size.
     *
     * @param  context
     * @param  notificationIconResId
     * @return Bitmap
     */
    private Bitmap getLargeNotificationIconBitmap(Context context, int notificationIconResId) {
        // The return bitmap
        Bitmap icon = null;

        // If the context is null
        if (context == null) {
            // Print out an error
            if (POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "getLargeNotificationIconSize - context is null");
        }

        // Else if the notificationIconResId is 0
        else if (notificationIconResId == 0) {
            // Print out an error
            if (POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "getLargeNotificationIconSize - notificationIconResId = 0");
        }

        // Else the context isn't null
        else {
            // decodeResource can return null, for example for a vector drawable, and the icon then
            // stays null.
            Bitmap orig = BitmapFactory.decodeResource(context.getResources(), notificationIconResId);
            int largeIconSize = getLargeNotificationIconSize(context);
            // The last argument turns off filtering, so scaling uses nearest-neighbour. For
            // example, 48 px scaled up to 96 px doubles each pixel.
            if (orig != null)
                icon = Bitmap.createScaledBitmap(orig, largeIconSize, largeIconSize, false);
        }

        // Return the icon bitmap
        return icon;
    }

    /**
     * Method: getLargeNotificationIconSize
     * Notes: Returns the size of large notification icons based on the device's density
     *
     * @param  context
     * @return int
     */
    private int getLargeNotificationIconSize(Context context) {
        // Store the size of the icon
        int size = 96;

        // If the context is null
        if (context == null) {
            // Print out an error
            if (POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "getLargeNotificationIconSize - context is null");
        }

        // Else the context is valid
        else {
            // Pick the size from the display density
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Only exact density buckets match. Densities in between, such as 420 dpi, fall to the
            // default of 96.
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM:
                    size = 64;
                    break;

                case DisplayMetrics.DENSITY_HIGH:
                    size = 96;
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    size = 128;
                    break;

                case DisplayMetrics.DENSITY_XXHIGH:
                    size = 192;
                    break;

                case DisplayMetrics.DENSITY_LOW:
                    size = 48;
                    break;

                case DisplayMetrics.DENSITY_XXXHIGH:
                    size = 256;
                    break;

                default:
                    size = 96;
            }
        }

        // Return back the size of the icon
        return size;
    }

    /**
     * Method: scheduleNotification
     * Notes:
     *
     * Schedules a notification to be sent
     *
     * @param  context
     * @param  notification
     * @param  delay
     */
    private void scheduleNotification(Context context, Notification notification, long delay) {
        // If the context is null
        if (context == null) {
            if (POAAndroidNative.LOG_ENABLED)
                // Print an error
                Log.e(getClass().getSimpleName(), "scheduleNotification - context is null");
        }

        // Else if the notification is null
        else if (notification == null) {
            // Print an error
            if (POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "scheduleNotification - notification is null");
        }

        // Else if the delay is negative
        else if (delay < 0) {
            // Print an error
            if (POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "scheduleNotification - delay must be positive");
        }

        // Else the delay is good
        else {
            // The notification is carried inside this intent, so the receiver can post it without
            // rebuilding it after the alarm fires.
            Intent notificationIntent = new Intent(context, NotificationReceiver.class);

            // Generate a notification id
            int notificationId = (int)(Math.random() * 1000);
            // Draw again while a scheduled notification holds the id, as the same request code
            // would replace its pending intent and alarm
            List<String> scheduledIds = getNotificationIdList(context);
            while(scheduledIds.contains(Integer.toString(notificationId)))
                notificationId = (int)(Math.random() * 1000);

            // Put the notification id extra
            notificationIntent.putExtra("notificationId", notificationId);

            // Put the notification extra
            notificationIntent.putExtra("notification", notification);

            // Create the pending intent
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Add the notification id to the list
            addNotificationIdToList(context, Integer.toString(notificationId));

            // Schedule the notification
            long futureInMillis = SystemClock.elapsedRealtime() + delay;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        }
    }

    /**
     * Method: cancelAll
     * Notes:
     * Cancels all scheduled notifications
     */
    public void cancelAll() {
        // Cancelling only empties the stored id list; alarms already set still fire. The receiver
        // then finds no matching id and posts nothing.
        List<String> notificationIdList = getNotificationIdList(context);

        // If the notification list is null
        if(notificationIdList == null) {
            // Print out an error
            if(POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "cancelAll - notificationIdList is null");
        }

        // Else we have the notification list
        else {
            // Print out the number of notifications we are canceling
            if(POAAndroidNative.LOG_ENABLED)
                Log.i(getClass().getSimpleName(), "Canceling " + notificationIdList.size() + " notifications");

            // Clear the id list
            notificationIdList.clear();

            // Save the notificaiton ids to persistent storage
            saveNotificationIds(context, notificationIdList);
        }
    }

    /**
     * Method: addNotificationIdToList
     * @param  context
     * @param  notificationId
     * @return NONE
     */
    private void addNotificationIdToList(Context context, String notificationId) {
        // Get the current notification id list
        List<String> notificationIdList = getNotificationIdList(context);

        // If the notificationIdList is null
        if(notificationIdList == null) {
            if(POAAndroidNative.LOG_ENABLED)
                // Print an error
                Log.e(getClass().getSimpleName(), "addNotificationIdToList - notificationIdList is null");
        }
        // Else we have a notification id list
        else {
            // Duplicates are not checked here: scheduleNotification only passes ids not in the list.
            notificationIdList.add(notificationId);
            saveNotificationIds(context, notificationIdList);
        }
    }

    /**
     * Method: saveNotificationIds
     * Notes:
     *
     * Saves the notification ids to persistent storage
     *
     * @param  context
     * @param  notificationIds
     */
    private void saveNotificationIds(Context context, List<String> notificationIds) {
        // If the context is null
        if(context == null) {
            if(POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "saveNotificationIds - context is null");
        }

        // Else if the notificationIds is null
        else if(notificationIds == null) {
            if(POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "saveNotificationIds - notificationIds is null");
        }
        // Else we have the notification ids
        else {
            // Ids are joined with commas and no trailing comma, for example [12, 7, 345] becomes
            // "12,7,345". An empty list is stored as "", which the reader treats as no ids.
            String notids = "";
            for(int i = 0; i < notificationIds.size(); i++) {
                notids += notificationIds.get(i);

                if(notificationIds.size() > 1 && i < (notificationIds.size() - 1))
                    notids += ",";
            }

            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("notids", notids);
            // apply() writes asynchronously. Reads made in this process see the new value at once.
            editor.apply();
        }
    }

    /**
     * Method: getNotificationIdList
     * Notes:
     *
     * Returns a list of scheduled notification ids
     *
     * @param  context
     * @return List<String>
     */
    private List<String> getNotificationIdList(Context context) {
        List<String> notificationIdList = null;

        // If the context is null
        if (context == null) {
            // Print an error
            if (POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "getNotificationIdList - context is null");
        }

        // Else we have a valid context
        else {
            // A non-null context always yields a list, possibly empty, so callers treat null as
            // meaning only a missing context.
            notificationIdList = new ArrayList<>();

            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String notids = settings.getString("notids", null);

            // An empty or absent value yields an empty list. Splitting "" would instead produce
            // one empty id.
            if (notids != null && !notids.isEmpty()) {
                String[] ids = notids.split(",");
                Collections.addAll(notificationIdList, ids);
            }
        }

        // Return the notification id list
        return notificationIdList;
    }
}
