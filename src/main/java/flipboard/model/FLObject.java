package flipboard.model;

public class FLObject {
}
