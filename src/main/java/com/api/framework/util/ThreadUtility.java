/*
 * Sleeps for the given milliseconds and ignores any interruption or other exception.
 */
package com.api.framework.util;

public class ThreadUtility {
    public static final void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ignore) {
        }
    }

}
