/*
 * Checks under Robolectric that each accessor of POAAndroidNative returns an object and hands back
 * that same object on every later call.
 */
package com.britemex.poaandroidnative.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class POAAndroidNativeTest {

    @Test
    public void accessorsCreateOneInstanceEach() {
        POAAndroidNative nativeLib = new POAAndroidNative(Robolectric.buildActivity(Activity.class).setup().get());

        assertNotNull(nativeLib.notificationManager());
        // assertSame compares references, so an accessor that built a fresh but equal object on
        // each call would fail here.
        assertSame(nativeLib.notificationManager(), nativeLib.notificationManager());
        assertNotNull(nativeLib.packageInfo());
        assertSame(nativeLib.packageInfo(), nativeLib.packageInfo());
    }
}
