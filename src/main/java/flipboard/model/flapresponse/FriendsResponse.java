package flipboard.model.flapresponse;

public class FriendsResponse {
}
