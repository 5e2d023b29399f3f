package com.britemex.poaandroidnative.info;

import android.app.Activity;

/**
 * Holds the parent activity for package information about the host app.
 * See POAAndroidNative.packageInfo
 */
public class Package {

    // Store instance of parent activity
    private Activity context;

    // Constructor
    // Store the activity
    public Package(Activity parentContext) {
        // The reference is stored as given; a null activity is accepted unchecked.
        context = parentContext;
    }
}
