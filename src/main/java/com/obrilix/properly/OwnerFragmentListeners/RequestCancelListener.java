/*
 * Callback that receives the OwnerObject_JobRequests passed to requestCancelled.
 */
package com.obrilix.properly.OwnerFragmentListeners;

import com.obrilix.properly.OwnerObjects.OwnerObject_JobRequests;

public interface RequestCancelListener {
	public void requestCancelled(OwnerObject_JobRequests cancelledRequest);
}
