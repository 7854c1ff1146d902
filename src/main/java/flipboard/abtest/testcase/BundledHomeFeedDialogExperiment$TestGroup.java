package flipboard.abtest.testcase;

/**
 * Groups of the first-launch dialog experiment (102): half keep the plain dialog, half are
 * offered to personalize.
 */
public enum BundledHomeFeedDialogExperiment$TestGroup {
    CONTROL(1, 0, 50),
    PERSONALIZE_DIALOG(2, 50, 100);

    public final int groupId;
    public final int lowerBound;
    public final int upperBound;

    BundledHomeFeedDialogExperiment$TestGroup(int groupId, int lowerBound, int upperBound) {
        this.groupId = groupId;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }
}
