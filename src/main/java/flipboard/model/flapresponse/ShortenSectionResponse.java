/*
 * Extends a string-typed FlapObjectResult with a permalink field, which getPermalink returns
 * unchanged, null if never set.
 */
package flipboard.model.flapresponse;

import flipboard.model.FlapObjectResult;

/**
 * The server's answer to sharing a section: the section's link as result (unshortened) and its short link.
 */
public class ShortenSectionResponse extends FlapObjectResult<String> {

    public String permalink;

    public String getPermalink() {
        return permalink;
    }
}
