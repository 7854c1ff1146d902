package flipboard.app;

import flipboard.toolbox.helpers.StethoHelper;

/**
 * Build constants of this app.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "flipboard.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    /** Identifier of the update channel that beta builds check for newer versions; none here. */
    public static final String HOCKEYAPP_APP_ID = null;
    /** Debug-inspection hook set up when the application starts. */
    public static final StethoHelper STETHO_HELPER = new StethoHelper();
}
