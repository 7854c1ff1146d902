package flipboard.service;

import flipboard.model.FLObject;

/**
 * Local data kept with an account in the database (the metaData column), not sent to the server.
 */
public class Account$Meta {
    /** The share targets last picked when composing with this account. */
    public FLObject selectedShareTargets;
    /** Set when changed, so that saving the account writes it even if the service data is equal. */
    public transient boolean modified;
}
