/*
 * Callback for a hint id once HintManager records that hint as shown.
 */
package flipboard.service;

public interface HintManager$HintListener {
    public void onHintShown(String id);
}
