/*
 * Static methods that accept a message and do nothing with it.
 */
package com.cymetro.mondeerscale.util;

public class NoOpLogger {
    public static void logErrorNoOp(Object msg) {
    }

    public static void logDebugNoOp(Object msg) {
    }
}
