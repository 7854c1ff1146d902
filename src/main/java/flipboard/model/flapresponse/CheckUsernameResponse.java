package flipboard.model.flapresponse;

import flipboard.model.FlapObjectResult;

/**
 * Whether a user name is still free.
 */
public class CheckUsernameResponse extends FlapObjectResult<Object> {
}
