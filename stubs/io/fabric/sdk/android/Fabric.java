// Stand-in for io.fabric.sdk.android.Fabric (not served by Maven Central). It only keeps the kits
// it is given; no Fabric services are contacted.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /**
     * The context is never read, so null passes; Fabric itself throws on null.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(Collections.unmodifiableList(Arrays.asList(kits)));
        }
        return singleton;
    }
}
