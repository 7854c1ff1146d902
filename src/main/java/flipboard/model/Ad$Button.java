package flipboard.model;

public class Ad$Button {
}
