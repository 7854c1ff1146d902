/*
 * Instances are made only through the package-level constructor taking a byte, which ignores it
 * and calls the private one.
 */
package flipboard.gui.debug;

import flipboard.gui.FLLabelTextView;

/**
 * Views of one request row: the URL and the start time.
 */
class NetworkRequestListFragment$Holder {
    FLLabelTextView urlView;
    FLLabelTextView timeView;

    private NetworkRequestListFragment$Holder() {
    }

    NetworkRequestListFragment$Holder(byte unused) {
        this();
    }
}
