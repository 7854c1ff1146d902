// Stand-in for com.layer.sdk.changes.LayerChangeEvent (Layer SDK, not served by Maven Central): the
// changes of one sync.
package com.layer.sdk.changes;

import java.util.Collections;
import java.util.List;

public class LayerChangeEvent {
    private final List<LayerChange> changes;

    public LayerChangeEvent(List<LayerChange> changes) {
        this.changes = Collections.unmodifiableList(changes);
    }

    public List<LayerChange> getChanges() {
        return changes;
    }
}
