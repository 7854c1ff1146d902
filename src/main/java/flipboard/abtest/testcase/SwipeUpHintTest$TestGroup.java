package flipboard.abtest.testcase;

/**
 * Groups of the swipe-up hint experiment (160): half are shown the hint.
 */
public enum SwipeUpHintTest$TestGroup {
    CONTROL(1, 0, 50, false),
    SHOW_SWIPE_UP_HINT(2, 50, 100, true);

    public final int groupId;
    public final int lowerBound;
    public final int upperBound;
    public final boolean showSwipeUpHint;

    SwipeUpHintTest$TestGroup(int groupId, int lowerBound, int upperBound, boolean showSwipeUpHint) {
        this.groupId = groupId;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.showSwipeUpHint = showSwipeUpHint;
    }
}
