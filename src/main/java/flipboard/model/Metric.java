package flipboard.model;

public class Metric {
}
