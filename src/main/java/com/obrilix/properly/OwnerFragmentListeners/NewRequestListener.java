/*
 * Callback fired through newRequestAdded, which carries no request data.
 */
package com.obrilix.properly.OwnerFragmentListeners;

public interface NewRequestListener {
	public void newRequestAdded();
}
