package flipboard.abtest.testcase;

/**
 * Groups of the bundled home feed onboarding experiment (76): half of the new users start in the
 * bundled home feed.
 */
public enum BundledHomeFeedOnboarding$TestGroup {
    CONTROL(1, 0, 50, false),
    BUNDLED_HOME_FEED(2, 50, 100, true);

    public final int groupId;
    public final int lowerBound;
    public final int upperBound;
    public final boolean takeNewUserIntoHomeFeed;

    BundledHomeFeedOnboarding$TestGroup(int groupId, int lowerBound, int upperBound, boolean takeNewUserIntoHomeFeed) {
        this.groupId = groupId;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.takeNewUserIntoHomeFeed = takeNewUserIntoHomeFeed;
    }
}
