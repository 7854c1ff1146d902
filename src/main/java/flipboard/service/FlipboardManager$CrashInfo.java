/*
 * Plain mutable fields that FlipboardManager's setReadingItem and its activity resume callback
 * fill; each is null until set.
 */
package flipboard.service;

/**
 * What the user was last looking at; the crash handler in util.Log reports it with a crash.
 */
public class FlipboardManager$CrashInfo {
    public String lastSectionId;
    public String lastItemId;
    public String lastItemSourceUrl;
    public String lastEnteredScreen;
}
