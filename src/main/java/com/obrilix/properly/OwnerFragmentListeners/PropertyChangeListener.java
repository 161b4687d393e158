/*
 * Callback that hands one OwnerObject_Properties to its implementer through updateProperty.
 */
package com.obrilix.properly.OwnerFragmentListeners;

import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;

public interface PropertyChangeListener {
	public void updateProperty(OwnerObject_Properties property);
}
