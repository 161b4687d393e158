package com.parse;

import java.util.concurrent.ThreadPoolExecutor;

import bolts.Task;

/** Parse keeps static state across Robolectric tests in one JVM; this resets it after each test. */
public class ParseReset {
    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }

    /** Whether no request to the server, and no task on Parse's background threads, is running or waiting. */
    public static boolean idle() {
        ThreadPoolExecutor network = (ThreadPoolExecutor) ParseRequest.NETWORK_EXECUTOR;
        ThreadPoolExecutor background = (ThreadPoolExecutor) Task.BACKGROUND_EXECUTOR;
        return network.getActiveCount() == 0 && network.getQueue().isEmpty()
                && background.getActiveCount() == 0 && background.getQueue().isEmpty();
    }
}
