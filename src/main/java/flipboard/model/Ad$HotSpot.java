package flipboard.model;

public class Ad$HotSpot {
}
