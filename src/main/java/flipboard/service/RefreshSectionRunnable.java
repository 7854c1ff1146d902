/*
 * When run, calls invalidateItems on the given section with no completion callback.
 */
package flipboard.service;

public class RefreshSectionRunnable implements Runnable {
    final User user;
    final Section section;

    public RefreshSectionRunnable(User user, Section section) {
        this.user = user;
        this.section = section;
    }

    @Override
    public void run() {
        section.invalidateItems((Runnable) null);
    }
}
