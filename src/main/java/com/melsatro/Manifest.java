package com.melsatro;

/**
 * Holds permission names as string constants for use in code.
 */
public final class Manifest {

    public static final class permission {
        /**
         * Access permssion that used in GCM. Must has unique package name
         */
        public static final String C2D_MESSAGE = "com.music.darkplayer.permission.C2D_MESSAGE";
    }
}
