/*
 * Callback whose only method, updateContact, takes no arguments and returns nothing.
 */
package com.obrilix.properly.OwnerFragmentListeners;

public interface AddNewContactListener {
	public void updateContact();
}
