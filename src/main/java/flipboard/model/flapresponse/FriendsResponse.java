/*
 * Adds a public friends list of Friend objects to the FlapObjectResult reply type.
 */
package flipboard.model.flapresponse;

import flipboard.model.FlapObjectResult;
import flipboard.model.Friend;

import java.util.List;

/**
 * The user's friends on a service.
 */
public class FriendsResponse extends FlapObjectResult<Object> {

    public List<Friend> friends;
}
