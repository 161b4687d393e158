/*
 * Declares one no-argument callback, RequestLoadingDone, that implementers supply and callers
 * invoke.
 */
package com.obrilix.properly.CleanerListeners;

public interface ParseLoadingListener_CleanerReqeust {
    public void RequestLoadingDone();
}
