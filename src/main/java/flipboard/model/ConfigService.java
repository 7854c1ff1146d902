/*
 * A service description mapped from services.json, with fallback logic for names, icons and
 * paywall pages; it also serves as a drawer entry of item type 2. Names fall back step by step
 * from displayName to name to id, and icons from icon to icon64URL to icon32URL. Each paywall
 * getter chooses between a login variant and a plain HTML variant, then passes the result through
 * FlipboardManager.instance.resolveHtml, so the manager must exist before any paywall page is
 * requested. copy returns a clone, so the shared instance loaded from config keeps its values.
 */
package flipboard.model;

import flipboard.service.FlipboardManager;

/**
 * The description of a service (the app's own, a social network, a read-later or a subscription
 * service) from services.json: names, icons, the texts of its share and like actions, what it
 * supports, and its paywall and metering settings.
 */
public class ConfigService implements ContentDrawerListItem, Cloneable {

    public String id;
    public String name;
    public String displayName;
    public String description;
    public String icon;
    public String icon32URL;
    public String icon64URL;
    public String icon64OpaqueURL;
    public String tocServiceTileColor;
    public String tocSignInText;
    public boolean clipRound;
    public boolean showSignIn;
    /** Set for the services read from the server's services.json. */
    public transient boolean fromServer;

    public boolean canCompose;
    public boolean canUnlike;
    public boolean supportsShareTargets;
    public boolean supportsMultipleSelectedShareTargets;
    public boolean hideLikesInSocialCard;
    public boolean displayUserNameInAvatarPopOver;
    public String flipboardCompanyAccountUserId;

    public String pastTenseLikeAlertTitle;
    public String pastTenseShareAlertTitle;
    public String primaryShareButtonTitle;
    public String secondaryShareButtonTitle;
    public String singularShareItemString;
    public String pluralShareItemString;
    public String pluralShareTargetDisplayName;
    public String profilePopOverUserNameFormat;
    public String shareItemPlaceholderString;

    /**
     * The subscription fields below come in smartphone, tablet, login and plain variants that the
     * paywall getters choose between.
     */
    public boolean isSubscriptionService;
    public String stateNonAuthenticatedHTML;
    public String stateNonAuthenticatedSmartphoneHTML;
    public String stateNonAuthenticatedSmartphoneLoginHTML;
    public String stateNonAuthenticatedTabletHTML;
    public String stateNonAuthenticatedTabletLoginHTML;
    public String stateAuthenticatedNonSubscriberSmartphoneHTML;
    public String stateAuthenticatedNonSubscriberSmartphoneLoginHTML;
    public String stateAuthenticatedNonSubscriberTabletHTML;
    public String stateAuthenticatedNonSubscriberTabletLoginHTML;
    public String stateAuthenticatedNonEntitledSmartphoneHTML;
    public String stateAuthenticatedNonEntitledSmartphoneLoginHTML;
    public String stateAuthenticatedNonEntitledTabletHTML;
    public String stateAuthenticatedNonEntitledTabletLoginHTML;

    public String meteringTimeUnit;
    public int meteringUnitsPerSession;
    public int meteringMaxArticleCountPerSession;
    public int minimumReadArticlesBeforeMeteringShown;
    /** Seconds after which a read article no longer counts. */
    public long meteringReadArticleExpirationTime;
    public String meteringPartnerLogo;
    public String meteringInterstitialBackgroundUrl;

    public String getName() {
        // Falls back to id when the JSON has no name, so the result is null only when both are
        // absent.
        return name != null ? name : id;
    }

    public String displayName() {
        // With displayName and name both absent and id "x", this returns "x".
        return displayName != null ? displayName : getName();
    }

    public String getIcon() {
        // Tries icon first, then the 64-pixel URL, then the 32-pixel URL; returns null when all
        // three are absent.
        return icon != null ? icon : icon64URL != null ? icon64URL : icon32URL;
    }

    public String pastTenseLikeAlertTitle() {
        return pastTenseLikeAlertTitle;
    }

    public String pastTenseShareAlertTitle() {
        return pastTenseShareAlertTitle;
    }

    public String primaryShareButtonTitle() {
        return primaryShareButtonTitle;
    }

    public String secondaryShareButtonTitle() {
        return secondaryShareButtonTitle;
    }

    public String singularShareItemString() {
        return singularShareItemString;
    }

    public String pluralShareItemString() {
        return pluralShareItemString;
    }

    public String pluralShareTargetDisplayName() {
        return pluralShareTargetDisplayName;
    }

    /** The hint of an empty post text. */
    public String shareItemPlaceholderString() {
        return shareItemPlaceholderString;
    }

    public String tocSignInText() {
        return tocSignInText;
    }

    /** The format ("%s") the user name is shown in on the avatar pop-over. */
    public String getProfilePopOverUserNameFormat() {
        // The "%s" fallback prints the user name unchanged.
        return profilePopOverUserNameFormat != null ? profilePopOverUserNameFormat : "%s";
    }

    // The paywall pages. Each has a variant offering a login, used when login is possible, and
    // site-relative links are resolved against the server.

    public String stateNonAuthenticatedSmartphoneHTML(boolean login) {
        return html(login, stateNonAuthenticatedSmartphoneLoginHTML, stateNonAuthenticatedSmartphoneHTML);
    }

    public String stateNonAuthenticatedTabletHTML(boolean login) {
        return html(login, stateNonAuthenticatedTabletLoginHTML, stateNonAuthenticatedTabletHTML);
    }

    public String stateAuthenticatedNonSubscriberSmartphoneHTML(boolean login) {
        return html(login, stateAuthenticatedNonSubscriberSmartphoneLoginHTML, stateAuthenticatedNonSubscriberSmartphoneHTML);
    }

    public String stateAuthenticatedNonSubscriberTabletHTML(boolean login) {
        return html(login, stateAuthenticatedNonSubscriberTabletLoginHTML, stateAuthenticatedNonSubscriberTabletHTML);
    }

    public String stateAuthenticatedNonEntitledSmartphoneHTML(boolean login) {
        return html(login, stateAuthenticatedNonEntitledSmartphoneLoginHTML, stateAuthenticatedNonEntitledSmartphoneHTML);
    }

    public String stateAuthenticatedNonEntitledTabletHTML(boolean login) {
        return html(login, stateAuthenticatedNonEntitledTabletLoginHTML, stateAuthenticatedNonEntitledTabletHTML);
    }

    private static String html(boolean login, String loginHtml, String plainHtml) {
        // The login variant is used only when login is true and that variant exists. With login
        // true but no login page, the plain page is used; when both are null, null goes to
        // resolveHtml.
        String html = login && loginHtml != null ? loginHtml : plainHtml;
        return FlipboardManager.instance.resolveHtml(html);
    }

    /** A copy that can be changed (icon, description) without touching the shared config. */
    public ConfigService copy() {
        try {
            // Object.clone copies the fields shallowly, but every field is a String or a
            // primitive, so the copy shares nothing that can be changed.
            return (ConfigService) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public int getItemType() {
        // Type 2 marks services, as opposed to folders (3) and sections (4).
        return 2;
    }

    @Override
    public String getTitle() {
        // The drawer shows the same fallback name as displayName(), so a service without names
        // shows its id.
        return displayName();
    }
}
