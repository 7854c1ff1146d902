/*
 * Extends a string-typed FlapObjectResult with a longUrl field, which getLongUrl returns as is,
 * null if never set.
 */
package flipboard.model.flapresponse;

import flipboard.model.FlapObjectResult;

/**
 * The server's answer to shortening a link: the short link as result, and the link it stands
 * for.
 */
public class ShortenURLResponse extends FlapObjectResult<String> {

    public String longUrl;

    public String getLongUrl() {
        return longUrl;
    }
}
