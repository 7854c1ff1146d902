package flipboard.model;

public class UserInfo {
}
