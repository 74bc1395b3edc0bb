package com.aldabex.viewer2;

/**
 * Permission names declared in AndroidManifest.xml.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Must match the permission name declared in the app manifest.
         */
        public static final String C2D_MESSAGE = "com.aldabex.viewer2.permission.C2D_MESSAGE";
    }
}
