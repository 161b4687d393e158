package com.parse;

import java.util.concurrent.ThreadPoolExecutor;

/** Parse keeps static state across Robolectric tests in one JVM; this resets it after each test. */
public class ParseReset {
    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }

    /** Whether no request to the server is running or waiting. */
    public static boolean networkIdle() {
        ThreadPoolExecutor network = (ThreadPoolExecutor) ParseRequest.NETWORK_EXECUTOR;
        return network.getActiveCount() == 0 && network.getQueue().isEmpty();
    }
}
