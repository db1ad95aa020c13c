/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.norvilix.tomokidsCocomKor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.norvilix.tomokidsCocomKor.permission.C2D_MESSAGE";
    }
}
