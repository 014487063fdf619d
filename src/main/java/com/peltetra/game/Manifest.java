/*
 * Exposes the app's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.peltetra.game;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public final static String C2D_MESSAGE = "com.jp.beauty.permission.C2D_MESSAGE";
    }
}
