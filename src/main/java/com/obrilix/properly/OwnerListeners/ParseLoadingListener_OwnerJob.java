package com.obrilix.properly.OwnerListeners;

/**
 * Implemented by whatever must react once the owner's job list has finished loading.
 */
public interface ParseLoadingListener_OwnerJob {

    // Called when the job list has finished loading
    void JobLoadingDone();
}
