package com.obrilix.properly.Misc;

/**
 * Session timeout callback interface
 */
public interface SessionTimeOutListener {
    /**
     * A single callback with no arguments, so implementers receive no result or error.
     */
    public void done();
}
