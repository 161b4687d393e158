package com.obrilix.properly.OwnerListeners;

/**
 * Implemented by whatever must react once the owner's contact list has finished loading.
 */
public interface ParseLoadingListener_OwnerContact {

    // Called when the contact list has finished loading
    void ContactLoadingDone();
}
