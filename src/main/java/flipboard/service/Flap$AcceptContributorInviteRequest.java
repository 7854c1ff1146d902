/*
 * Posts the invite's target and token as a form and reports the server's object reply to the
 * observer; it is built with the flag that lets it run while data use is restricted.
 */
package flipboard.service;

/**
 * Makes the user a contributor of a magazine they were invited to:
 * POST /v1/curator/acceptContributorInvite (target, token).
 */
public class Flap$AcceptContributorInviteRequest extends Flap$ObjectRequest {

    public Flap$AcceptContributorInviteRequest(Flap flap, User user) {
        super(flap, user, true);
    }

    public final void accept(String magazineTarget, String inviteToken, Flap$TypedResultObserver observer) {
        send(flap.buildUrl("/v1/curator/acceptContributorInvite", user), formBody("target", magazineTarget, "token", inviteToken), observer);
    }
}
