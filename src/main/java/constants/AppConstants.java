/*
 * Static names and values shared across screens: the preference file and keys for the ad state,
 * the crop source extra, the crop result and two selection colors.
 */
package constants;

import android.graphics.Bitmap;

import com.garrebex.quickpicgallery.R;

/**
 * Names of the ad-state preferences that MyApplication writes at each start and the screens read,
 * and what the crop screen shares with the editor.
 */
public class AppConstants {
    public static final String prefsFileName = "AdPrefs";
    public static final String keyOne = "adStateOne";
    public static final String keyTwo = "adStateTwo";
    public static final String keyThree = "adStateThree";
    /** The extra holding the path of the picture the crop screen opens on. */
    public static final String sourcePathKey = "sourcePath";
    /** The crop screen's result, set before it finishes with RESULT_OK. */
    public static Bitmap croppedBitmap;
    /**
     * These are color resource ids, not color values, and must be resolved through resources
     * before use.
     */
    public static final int colorSelected = R.color.colorSelected;
    public static final int colorDefault = R.color.colorDefault;
}
