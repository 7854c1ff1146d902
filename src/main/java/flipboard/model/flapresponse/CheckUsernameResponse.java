package flipboard.model.flapresponse;

public class CheckUsernameResponse {
}
