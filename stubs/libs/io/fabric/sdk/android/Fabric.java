package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Fabric (io.fabric.sdk.android, not served): it starts nothing and only logs the kits it is given. */
public class Fabric {
    private static Fabric singleton;

    /**
     * Kits are only logged, on every call; Fabric initializes them once.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        for (Kit kit : kits) {
            Log.i("Fabric", "with " + kit.getClass().getSimpleName());
        }
        return singleton;
    }
}
