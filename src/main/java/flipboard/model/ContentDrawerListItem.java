package flipboard.model;

public interface ContentDrawerListItem {
}
