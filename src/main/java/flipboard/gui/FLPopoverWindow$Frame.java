/*
 * Holds the box view that the popover sizes and gives its background.
 */
package flipboard.gui;

import android.view.View;

/**
 * The sized box of a popover that holds its content.
 */
public class FLPopoverWindow$Frame {
    public final View view;

    FLPopoverWindow$Frame(View view) {
        this.view = view;
    }
}
