// Stand-in for com.layer.sdk.changes.LayerChange (Layer SDK, not served by Maven Central): one
// inserted, updated or deleted conversation or message.
package com.layer.sdk.changes;

import com.layer.sdk.messaging.LayerObject;

public class LayerChange {
    public enum Type {
        INSERT,
        UPDATE,
        DELETE
    }

    private final Type changeType;
    private final LayerObject object;

    public LayerChange(Type changeType, LayerObject object) {
        this.changeType = changeType;
        this.object = object;
    }

    public Type getChangeType() {
        return changeType;
    }

    public LayerObject.Type getObjectType() {
        return object.getType();
    }

    public Object getObject() {
        return object;
    }
}
