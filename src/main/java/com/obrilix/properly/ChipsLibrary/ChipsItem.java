/*
 * Wraps a contacts record and an image id so they can be shown as a chip. The title, and so
 * toString, joins the record's cleaner first and last names with one space.
 */
package com.obrilix.properly.ChipsLibrary;

import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;

public class ChipsItem{
	private OwnerObject_Contacts contacts;
	private int imageid;
	
	public ChipsItem(){}
	
	public ChipsItem(OwnerObject_Contacts contacts, final int imageid) {
		this.contacts = contacts;
		this.imageid = imageid;
	}
	
	public String getTitle() {
		return contacts.getCleanerFirstname() + " " + contacts.getCleanerLastname();
	}
	
	/**
	 * Replaces the whole contacts record that getTitle and getContacts read from. It does not set
	 * a title string.
	 */
	public void setTitle(OwnerObject_Contacts contacts) {
		this.contacts = contacts;
	}
	
	public int getImageid() {
		return imageid;
	}
	
	public void setImageid(int imageid) {
		this.imageid = imageid;
	}
	
	public OwnerObject_Contacts getContacts() {
		return this.contacts;
	}

	@Override
	public String toString() {
		return getTitle();
	}
}
