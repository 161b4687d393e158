package com.obrilix.properly.OwnerListeners;

/**
 * Implemented by whatever must react once the owner's job progress list has finished loading.
 */
public interface ParseLoadingListener_OwnerjobProgress {

    // Called when the job progress list has finished loading
    void jobProgressLoadingDone();
}
