/*
 * Maps one of the user's accounts. getProfileImage takes the explicit profile URL first and falls
 * back to the largest available size of image.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

/**
 * One of the user's accounts as the server describes it: the service and the user's id, name
 * and picture there, subscription details and the web links the service offers.
 */
public class UserService extends JsonSerializable {

    public String service;
    public String userid;
    public String name;
    public String screenname;
    public String profileImageURL;
    public String description;
    public Image image;
    public boolean confirmedEmail;
    public String subscriptionLevel;
    public boolean entitled;
    public boolean allowedToSubscribe;
    /** Cookies of the service's site, set when the server signed the user in there. */
    public FLObject cookies;
    public List<WebLink> links;

    public String getProfileImage() {
        if (profileImageURL != null) {
            return profileImageURL;
        }
        // Null when there is neither a profile URL nor an image. An image that has no URLs also
        // gives null.
        return image != null ? image.getLargestAvailableUrl() : null;
    }

    /**
     * A page of the service's site offered for the account.
     */
    public static class WebLink {

        public String title;
        public String url;
    }
}
