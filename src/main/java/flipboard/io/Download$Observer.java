/*
 * Base for download listeners that carry a priority; the owning Download sets the download field
 * when the observer is added and clears it on removal, which lets setPriority make that download
 * recompute its priority at once.
 */
package flipboard.io;

import flipboard.toolbox.Observer;

/**
 * A listener for a download.
 */
public abstract class Download$Observer implements Observer<Download, Download$Status, Download$Data> {
    protected int priority;
    public Download download;

    public Download$Observer() {
        this(0);
    }

    public Download$Observer(int priority) {
        this.priority = priority;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
        if (download != null) {
            download.refreshPriority();
        }
    }
}
