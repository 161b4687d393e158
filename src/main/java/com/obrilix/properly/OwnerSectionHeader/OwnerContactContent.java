/*
 * Wraps one OwnerObject_Contacts as a HeaderSection item whose isSection returns false, so a list
 * mixing it with OwnerContactHeader entries can tell content rows from header rows.
 */
package com.obrilix.properly.OwnerSectionHeader;

import com.obrilix.properly.Misc.HeaderSection;
import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;

public class OwnerContactContent implements HeaderSection{
    private OwnerObject_Contacts contacts;

    public OwnerContactContent(OwnerObject_Contacts contacts) {
        this.contacts = contacts;
    }

    public OwnerObject_Contacts getContacts() {
        return contacts;
    }

    public void setContacts(OwnerObject_Contacts contacts) {
        this.contacts = contacts;
    }

    @Override
    public boolean isSection() {
        return false;
    }

}
