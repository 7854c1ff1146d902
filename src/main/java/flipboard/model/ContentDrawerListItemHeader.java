package flipboard.model;

public class ContentDrawerListItemHeader {
}
