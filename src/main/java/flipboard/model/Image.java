package flipboard.model;

public class Image {
}
