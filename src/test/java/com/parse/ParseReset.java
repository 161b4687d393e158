package com.parse;

/** Parse keeps static state across Robolectric tests in one JVM; this resets it after each test. */
public class ParseReset {
    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
