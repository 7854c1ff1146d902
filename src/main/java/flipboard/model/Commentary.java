package flipboard.model;

public class Commentary {
}
