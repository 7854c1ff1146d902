/*
 * One operation applied to each toolbar of a CompositeFLToolbar.
 */
package flipboard.gui.actionbar;

public interface CompositeFLToolbar$ApplyFunc {
    void apply(FLToolbar toolbar);
}
