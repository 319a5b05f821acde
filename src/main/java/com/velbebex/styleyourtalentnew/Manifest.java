/*
 * Constant permission-name strings, one per field, grouped under Manifest.permission for use in
 * code.
 */
package com.velbebex.styleyourtalentnew;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velbebex.styleyourtalentnew.permission.C2D_MESSAGE";
        public static final String CAMERA = "android.permission.CAMERA";
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}
