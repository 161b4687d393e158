package com.obrilix.properly.OwnerListeners;

/**
 * Implemented by whatever must react once the owner's job request list has finished loading.
 */
public interface ParseLoadingListener_OwnerRequest  {

    // Called when the job request list has finished loading
    void jobRequestLoadingDone();
}
