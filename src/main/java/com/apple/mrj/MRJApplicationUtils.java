/*
 * Static registration points for quit, about and preferences handlers; each method ignores its
 * argument, storing and calling nothing.
 */
package com.apple.mrj;

public class MRJApplicationUtils {
    public static void registerQuitHandler(MRJQuitHandler handler) {}
    public static void registerAboutHandler(MRJAboutHandler handler) {}
    public static void registerPrefsHandler(MRJPrefsHandler handler) {}
}
