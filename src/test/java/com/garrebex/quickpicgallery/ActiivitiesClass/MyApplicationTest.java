/*
 * Checks the preferences MyApplication writes at start: defaults only when they are absent, and
 * the ad keys every time onCreate runs.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import constants.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void firstLaunchWritesDefaultsOnceAndAdKeysEachStart() {
        // Robolectric has already run onCreate on this instance, so the defaults are read back
        // without any call.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals("2", PrefsUtils.getPref(app, "slideintervalTime"));
        assertEquals("2 in portrait(4 in landscape)", PrefsUtils.getPref(app, "gridColumn"));
        assertEquals("1", PrefsUtils.getPref(app, "vibrate"));
        for (String key : new String[]{"sortType", "albumsortType", "privatesortType"}) {
            assertEquals("Time desc(Z-A)", PrefsUtils.getPref(app, key));
        }
        assertEquals("1", PrefsUtils.getPref(app, "brightness"));
        assertEquals("1", PrefsUtils.getPref(app, "PlayVideoImd"));

        // A changed sortType and a different keyOne value are stored before onCreate runs again.
        // The sort choice survives, while keyOne and keyThree are written back to the values held
        // in constants.AppConstants.
        PrefsUtils.putPref(app, "sortType", "Name asc (A-Z)");
        SharedPreferences ads = app.getSharedPreferences(AppConstants.prefsFileName, Context.MODE_PRIVATE);
        ads.edit().putString(AppConstants.keyOne, "ads12").commit();
        app.onCreate();
        assertEquals("Name asc (A-Z)", PrefsUtils.getPref(app, "sortType"));
        assertEquals(AppConstants.keyOne, ads.getString(AppConstants.keyOne, ""));
        assertEquals(AppConstants.keyThree, ads.getString(AppConstants.keyThree, ""));
    }
}
