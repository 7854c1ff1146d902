package flipboard.model;

public class SectionListResult {
}
