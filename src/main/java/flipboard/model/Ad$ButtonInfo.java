package flipboard.model;

public class Ad$ButtonInfo {
}
