package constants;

/**
 * Names of the ad-state preferences that MyApplication writes at each start and the screens read.
 */
public class AppConstants {
    public static final String prefsFileName = "AdPrefs";
    public static final String keyOne = "adStateOne";
    public static final String keyTwo = "adStateTwo";
    public static final String keyThree = "adStateThree";
}
