/*
 * Holds permission name strings for this package as constants, grouped in a nested class.
 */
package com.gardevik.simpleTorchApp;

@SuppressWarnings("ALL")
public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
        public static final String C2D_MESSAGE="com.gardevik.simpleTorchApp.permission.C2D_MESSAGE";
    }
}
