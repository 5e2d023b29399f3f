package com.britemex.poaandroidnative.main;

import android.app.Activity;

import com.britemex.poaandroidnative.info.Package;
import com.britemex.poaandroidnative.notifications.NotificationManager;

/**
 * This class is the main class. It is used to store and manage the activity context
 * as well as represent the parent of all the android native functionality packages
 */
public class POAAndroidNative {

	// Data seperator used to seperate data parameters
	public static String DATA_SEPERATOR = "|";

	// Boolean flag defining whether to show log messages
	public static boolean LOG_ENABLED = true;

	// Store the parent activity context
	private Activity context = null;

	// Store instance of the notification manager
	private NotificationManager notificationManager = null;

	// Store instance of the package info
	private Package packageInfo = null;

	// Constructor - requires the parent activity context
	public POAAndroidNative(Activity activity) {
		// Store the parent activity context for later use
		context = activity;
	}

	/**
	 * Method: notificationManager
	 * Notes:
	 *
	 * The notification manager has nothing to do with the built in
	 * android NotificationManager. It is a wrapper class for it.
	 * See NotificationManager.java for more info
	 *
	 * This method returns a reference to the NotificationManager class
	 * The first time this method is called it creates the instance
	 *
	 * All future calls will return the already instantiated instance
	 *
	 * @return NotificationManager
	 */
	public NotificationManager notificationManager() {
		// If the instance hasn't been created yet
		if(notificationManager == null)
			// Instantiate it
			notificationManager = new NotificationManager(context);

		// Return the instance
		return notificationManager;
	}

	/**
	 * Method: packageInfo
	 * Notes:
	 *
	 * Returns an instance of the Package class
	 *
	 * @return Package
	 */
	public Package packageInfo() {
		// If the instance hasn't been created yet
		if(packageInfo == null)
			// Instantiate it
			packageInfo = new Package(context);

		// Return the instance
		return packageInfo;
	}
}
