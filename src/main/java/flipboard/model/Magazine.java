package flipboard.model;

public class Magazine {
}
