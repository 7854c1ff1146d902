package flipboard.model;

public class Friend {
}
