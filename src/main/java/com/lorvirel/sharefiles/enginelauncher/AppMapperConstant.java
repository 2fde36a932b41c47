package com.lorvirel.sharefiles.enginelauncher;

/**
 * Intent extra keys and full-ads type values shared by the launcher, TransLaunchFullAdsActivity
 * and the screens that hand over to it.
 */
public class AppMapperConstant {

    private static AppMapperConstant instance;

    /** Extra key: which full-ads flow TransLaunchFullAdsActivity runs. */
    public String FULL_ADS_TYPE = "full_ads_type";
    /** Extra key: true when the start comes from sign-in, so LoginActivity follows. */
    public String IS_FROM_SIGNIN = "is_from_signin";
    /** Extra key: class name of the screen to open after a navigation ad. */
    public String ACTIVITY_AFTER_FULLADS = "activity_after_fullads";
    /** Extra key: whether that navigation is forced. */
    public String IS_FORCE = "is_force";

    /** FULL_ADS_TYPE values. */
    public String ADSTYEPE_APP_LAUNCH = "app_launch";
    public String ADSTYPE_NAVIGATION = "navigation";
    public String ADSTYPE_EXIT = "exit";

    /** Extra key (boolean) of TutorialsActivity: the tutorial is shown on the app's first launch. */
    public String firstLaunchKey = "is_first_launch";

    public static AppMapperConstant getInstance() {
        if (instance == null) {
            instance = new AppMapperConstant();
        }
        return instance;
    }

    /** The extra key under which the exit flow's type is passed. */
    public String getFullAdsType() {
        return FULL_ADS_TYPE;
    }

    /** The exit type value (used by the dashboard's back key). */
    public String getFullAdsValue() {
        return ADSTYPE_EXIT;
    }
}
