package com.obrilix.properly.OwnerListeners;

/**
 * Implemented by whatever must react once the owner's property list has finished loading.
 */
public interface ParseLoadingListener_OwnerProperty {

    // Called when the property list has finished loading
    void PropertyLoadingDone();
}
