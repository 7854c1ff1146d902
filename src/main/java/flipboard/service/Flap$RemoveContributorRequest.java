/*
 * Posts the magazine target and contributor id as a form and reports the object reply; it is built
 * with the flag that lets it run while data use is restricted.
 */
package flipboard.service;

/**
 * Removes a contributor from a magazine: POST /v1/curator/removeContributor (target,
 * contributorid).
 */
class Flap$RemoveContributorRequest extends Flap$ObjectRequest {

    Flap$RemoveContributorRequest(Flap flap, User user) {
        super(flap, user, true);
    }

    final void remove(String magazineTarget, String contributorId, Flap$TypedResultObserver observer) {
        send(flap.buildUrl("/v1/curator/removeContributor", user), formBody("target", magazineTarget, "contributorid", contributorId), observer);
    }
}
