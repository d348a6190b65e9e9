/*
 * Application start-up that writes three key entries to the app's preferences file and, on a first
 * launch, seeds the default settings.
 */
package com.garrebex.quickpicgallery.ActiivitiesClass;

import android.app.Application;
import android.content.SharedPreferences;

import com.garrebex.quickpicgallery.ModelUtils.PrefsUtils;

import constants.AppConstants;

public class MyApplication extends Application {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = getSharedPreferences(AppConstants.prefsFileName, MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString(AppConstants.keyOne, AppConstants.keyOne);
        editor.putString(AppConstants.keyTwo, AppConstants.keyTwo);
        editor.putString(AppConstants.keyThree, AppConstants.keyThree);
        // commit writes synchronously, so the entries are stored before onCreate returns.
        editor.commit();

        // Seeding runs while FirstLaunch reads "0". Because FirstLaunch is written last, a launch
        // interrupted partway through seeds again next time. The "2" for slideintervalTime is the
        // seconds value that the slideshow parses.
        if (PrefsUtils.getPref(this,"FirstLaunch").equals("0")){
            PrefsUtils.putPref(this,"slideintervalTime","2");
            PrefsUtils.putPref(this,"gridColumn","2 in portrait(4 in landscape)");
            PrefsUtils.putPref(this,"vibrate","1");
            PrefsUtils.putPref(this,"sortType","Time desc(Z-A)");
            PrefsUtils.putPref(this,"albumsortType","Time desc(Z-A)");
            PrefsUtils.putPref(this,"privatesortType","Time desc(Z-A)");
            PrefsUtils.putPref(this,"brightness","1");
            PrefsUtils.putPref(this,"PlayVideoImd","1");
            PrefsUtils.putPref(this,"FirstLaunch","1");
        }
    }
}
