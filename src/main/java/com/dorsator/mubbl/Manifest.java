package com.dorsator.mubbl;

/**
 * Permission name constants under the app package, for code that refers to them by name.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to register the device for GCM messages.
         */
        public static final java.lang.String C2D_MESSAGE = "com.dorsator.mubbl.permission.C2D_MESSAGE"; 
        /**
         * Permission required for MAPS
         */
        public static final java.lang.String MAPS_RECEIVE = "com.dorsator.mubbl.permission.MAPS_RECEIVE"; 
    }
}
