/*
 * Declares one no-argument callback, LatestJobUpdatingDone, that implementers supply and callers
 * invoke.
 */
package com.obrilix.properly.CleanerListeners;

public interface ParseLoadingListener_LatestJob {
    public void LatestJobUpdatingDone();
}
