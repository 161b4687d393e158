/*
 * Callback that hands one OwnerObject_Contacts to its implementer through addContact.
 */
package com.obrilix.properly.OwnerFragmentListeners;

import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;

public interface JobAssign_AddContactListener {
	public void addContact(OwnerObject_Contacts addedContact);
}
