package flipboard.model;

public class UserService {

    public static class WebLink {
    }
}
