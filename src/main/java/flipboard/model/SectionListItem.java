package flipboard.model;

public class SectionListItem {
}
