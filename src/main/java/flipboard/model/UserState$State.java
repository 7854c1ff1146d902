package flipboard.model;

public class UserState$State {
}
