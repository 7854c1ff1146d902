/*
 * Adds one public token string to a FlapObjectResult reply; callers read the field directly.
 */
package flipboard.model.flapresponse;

import flipboard.model.FlapObjectResult;

/**
 * The identity token that answers the chat service's authentication challenge.
 */
public class LayerTokenResponse extends FlapObjectResult<Object> {

    public String token;
}
