/*
 * Flat holder for the server's config.json settings; it has no logic, and callers read the public
 * fields directly. Unset strings stay null and unset numbers and flags stay 0 or false, so
 * anything read before loading sees those values. The only exceptions are the fields given
 * explicit defaults, which callers get until the file replaces them.
 */
package flipboard.model;

import java.util.List;

/**
 * The app's settings from the server's config.json. Field names are the file's keys; the values
 * given here are used until the file has been loaded.
 */
public class ConfigSetting {

    /**
     * Each URL and host string is null until the config is loaded, so a caller reading one early
     * gets null.
     */
    public String AccountHelpURLString;
    public String AppDownloadURL;
    public String PrivacyPolicyURLString;
    public String TermsOfUseURLString;
    public String FeedTemplateHTMLURLString;
    public String DefaultMagazineImageURLString;
    public String UsageV2Host;
    public String BetaUsageV2Host;
    public String GoogleNotificationSenderID;
    /** Seconds between refreshes of the push notification id on the server (0: never). */
    public long NotificationIdRefreshOnServerInterval;
    /** The notification kinds the user can switch on and off. */
    public List<String> PushNotificationSettings;

    /**
     * The names give these network timeouts in seconds, with defaults of 15, 30 and 30. They hold
     * until the config is loaded.
     */
    public int NetworkConnectionTimeoutSeconds = 15;
    public int NetworkReadTimeoutSeconds = 30;
    public int NetworkWriteTimeoutSeconds = 30;

    public int PreloadItemContentWindowCellular;
    public float PreloadItemContentWindowWifi;
    /** Seconds away from a section after which it is reloaded on return. */
    public long AutomaticReloadMinimumTimeIntervalAway = 1800;
    /** Seconds to wait before the last page counts as read. */
    public float MarkLastPageReadDelay;
    /**
     * Defaults of 600 and 3600 apply until the config replaces them.
     */
    public long DaydreamFeedFetchInterval = 600;
    public long DaydreamFeedFetchIntervalMax = 3600;
    /** Share of sessions (0..1) that send performance usage. */
    public float PerformanceUsageSample;
    /** The length a link counts for once shortened (140-character services). */
    public int ShortenedURLCharacterCount;

    /**
     * Every flag from here down starts false, so each feature it gates behaves as off until the
     * loaded config sets it.
     */
    public boolean DisablePeerToPeerSharing;
    public boolean EnableAuthorizationCodeCapture;
    public boolean EnableSuggestedFollows;
    public boolean GoogleReaderDisabled;
    public boolean TwitterSSOEnabled;
    public boolean UseCallToActionOnFacebookNativeAds;
    public boolean UseLayersToHideViewsInFlipUi;
    public boolean WidgetLogoHintEnabled;
    public boolean enableFollowFlipboardOnServiceDialog;
    public boolean enableItemEndOfArticleHTML;
}
