package flipboard.model;

public class UserState {

    public static class MutedAuthor {
    }
}
