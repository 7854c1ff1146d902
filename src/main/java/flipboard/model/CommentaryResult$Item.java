package flipboard.model;

public class CommentaryResult$Item {
}
