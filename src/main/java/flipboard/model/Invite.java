package flipboard.model;

public class Invite {
}
