package flipboard.model;

public class SearchResultItem {
}
