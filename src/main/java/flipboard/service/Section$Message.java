/*
 * Tags each notification a Section sends to its observers. isEndMessage is true only for
 * END_UPDATE, EXCEPTION and RELOGIN, and getMoreItems waits for the first of these before
 * emitting.
 */
package flipboard.service;

/**
 * Messages a Section sends to its observers. The end messages close a fetch, whatever its outcome.
 */
public enum Section$Message {
    IN_PROGRESS(false),
    END_UPDATE(true),
    EXCEPTION(true),
    RELOGIN(true),
    NEW_TOC_ITEM(false),
    NEW_COVER_ITEM(false),
    NEW_SIDEBAR_DATA(false),
    ACCEPT_INVITE(false),
    CONTRIBUTORS_CHANGED(false);

    public final boolean isEndMessage;

    Section$Message(boolean isEndMessage) {
        this.isEndMessage = isEndMessage;
    }
}
