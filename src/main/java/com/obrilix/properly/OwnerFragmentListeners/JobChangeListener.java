/*
 * Callback passing a job together with three flags: saved, synced and changed.
 */
package com.obrilix.properly.OwnerFragmentListeners;

import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;

public interface JobChangeListener {
	public void updateJob(OwnerObject_Jobs job, boolean isSaved, boolean isSynced, boolean isChanged);
}
