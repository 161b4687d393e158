/*
 * Declares one callback that passes a CleanerObject_Request to its implementer.
 */
package com.obrilix.properly.CleanerListeners;

import com.obrilix.properly.CleanerObjects.CleanerObject_Request;

public interface RequestRespondListener {
    public void updateRequest(CleanerObject_Request Request);
}
