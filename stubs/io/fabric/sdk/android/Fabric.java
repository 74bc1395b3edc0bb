// Stand-in for Fabric (not served here): with() logs the kits that it is given.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i(TAG, "kit: " + kit.getClass().getSimpleName());
        }
    }
}
