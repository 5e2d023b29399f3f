package com.britemex.poaandroidnative.notifications;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.britemex.poaandroidnative.main.POAAndroidNative;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This BroadcastReceiver is invoked by the alarm for each scheduled notification.
 * The notification is posted only if its id is still in the scheduled id list.
 */
public class NotificationReceiver extends BroadcastReceiver {

    // Key for passing in the notification id as an intent extra
    private static String NOTIFICATION_ID = "notificationId";

    // Key for passing in the notification as an intent extra
    private static String NOTIFICATION = "notification";

    // The preferences file location
    public static String PREFS_NAME = "POAAndroidNative";

    // Constructor
    public NotificationReceiver() {
        // Empty constructor
    }

    /**
     * Method: onReceive
     * @param  context
     * @param  intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Print out that we have received the notification
        if(POAAndroidNative.LOG_ENABLED)
            Log.i(getClass().getSimpleName(), "In onReceive");

        // Reads the notification and id placed into the intent by
        // NotificationManager.scheduleNotification.
        handleNotification(context, intent);
    }

    /**
     * Method: handleNotification
     * @param  context
     * @param  intent
     */
    private void handleNotification(Context context, Intent intent) {
        // If the context is null
        if(context == null) {
            if(POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "handleNotification - context is null");
        }

        // Else if the intent is null
        else if(intent == null) {
            if(POAAndroidNative.LOG_ENABLED)
                Log.e(getClass().getSimpleName(), "handleNotification - intent is null");
        }

        // Else we can handle the notification
        else {
            // Get the system notification manager
            android.app.NotificationManager notificationManager = (android.app.NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Get the notification from the intent
            Notification notification = intent.getParcelableExtra(NOTIFICATION);

            // If the notification is null
            if(notification == null) {
                if(POAAndroidNative.LOG_ENABLED)
                    Log.e(getClass().getSimpleName(), "handleNotification - notification is null");
            }

            // Else we found the notifications
            else {
                // Get the notification id from the intent
                int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);

                // Get the notification id list
                List<String> notificationIdList = getNotificationIdList(context);
                // This list is read from the preferences file on every broadcast, so cancelAll in
                // another component takes effect here.
                if(notificationIdList == null) {
                    if(POAAndroidNative.LOG_ENABLED)
                        Log.e(getClass().getSimpleName(), "handleNotification - notificationIdList is null");
                }

                // Else the notification id list is valid
                else {
                    // If the id list contains our notification id
                    if(notificationIdList.contains(Integer.toString(notificationId))) {
                        // Remove the notification id from the list
                        notificationIdList.remove(Integer.toString(notificationId));

                        // Save the notificatoin ids to persistent storage
                        saveNotificationIds(context, notificationIdList);

                        if(POAAndroidNative.LOG_ENABLED)
                            // Print out that we are notifying
                            Log.i(getClass().getSimpleName(), "Notifying - " + notificationId);

                        // Notify the user
                        notificationManager.notify(notificationId, notification);
                    }
                }
            }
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
            // This must match the format that NotificationManager writes: comma-joined with no
            // trailing comma.
            String notids = "";
            for(int i = 0; i < notificationIds.size(); i++) {
                notids += notificationIds.get(i);

                if(notificationIds.size() > 1 && i < (notificationIds.size() - 1))
                    notids += ",";
            }

            // PREFS_NAME and the "notids" key must match NotificationManager, which shares this
            // stored list.
            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("notids", notids);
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
            notificationIdList = new ArrayList<>();

            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String notids = settings.getString("notids", null);

            // A stored "" means no ids. Skipping the split avoids a single empty entry.
            if (notids != null && !notids.isEmpty()) {
                String[] ids = notids.split(",");
                Collections.addAll(notificationIdList, ids);
            }
        }

        // Return the notification id list
        return notificationIdList;
    }
}
