/*
 * Declares one no-argument callback, JobUpdatingDone, that implementers supply and callers invoke.
 */
package com.obrilix.properly.CleanerListeners;

public interface ParseLoadingListener_CleanerJob {
    public void JobUpdatingDone();
}
