package flipboard.model.flapresponse;

import flipboard.model.FlapObjectResult;

/**
 * The users the signed-in user has blocked on a service.
 */
public class BlockedUsersResponse extends FlapObjectResult<Object> {
}
