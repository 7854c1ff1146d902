package flipboard.model;

public class FirstRunSection {
}
