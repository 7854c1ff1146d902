/*
 * Runnable that dismisses the fragment's fetch progress indicator when run.
 */
package flipboard.gui.section;

class SectionFragment$6
        implements Runnable {
    final SectionFragment fragment;

    SectionFragment$6(SectionFragment paramSectionFragment) {
        this.fragment = paramSectionFragment;
    }

    @Override
    public void run() {
        fragment.dismissFetchProgress();
    }
}
