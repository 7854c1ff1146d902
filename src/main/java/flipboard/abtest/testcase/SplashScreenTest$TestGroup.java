package flipboard.abtest.testcase;

/**
 * Groups of the splash screen experiment (67): half see the topic picker, half skip it.
 */
public enum SplashScreenTest$TestGroup {
    CONTROL(1, 0, 50, true),
    NO_TOPIC_PICKER(2, 50, 100, false);

    public final int groupId;
    public final int lowerBound;
    public final int upperBound;
    public final boolean showTopicPicker;

    SplashScreenTest$TestGroup(int groupId, int lowerBound, int upperBound, boolean showTopicPicker) {
        this.groupId = groupId;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.showTopicPicker = showTopicPicker;
    }
}
