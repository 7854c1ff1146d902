package flipboard.model;

public interface HasCommentaryItem {
}
