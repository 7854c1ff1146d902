/*
 * Sends one GET for the magazine url of a link, passing the link as the url query parameter and
 * handing the reply to the observer.
 */
package flipboard.service;

/**
 * Asks for the magazine url behind a link: GET /v1/social/sourceMagazineURL?url=...; the reply
 * holds success and sourceMagazineURL.
 */
public class Flap$SourceMagazineURLRequest extends Flap$ObjectRequest {

    public Flap$SourceMagazineURLRequest(Flap flap, User user) {
        super(flap, user, false);
    }

    public final void request(String url, Flap$TypedResultObserver observer) {
        send(flap.buildUrl("/v1/social/sourceMagazineURL", user, "url", url), null, observer);
    }
}
