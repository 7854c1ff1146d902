package flipboard.model;

public class TocSection {
}
