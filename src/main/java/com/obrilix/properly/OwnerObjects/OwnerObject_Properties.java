/*
 * Holds one property of an owner: id, nickname, address map, notes, and the name and URL of its
 * photo. It also keeps a derived displayed name: the nickname, or the street part of the address
 * when the nickname is blank. definePropertyDisplayedName sets it and runs from both full
 * constructors and from setPropertyNickname. PropertyDisplayedNameComparator sorts by that derived
 * value.
 */
package com.obrilix.properly.OwnerObjects;

import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.parse.ParseFile;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;

public class OwnerObject_Properties implements Serializable {

    /**
     * These fields are public, so writing propertyNickname or propertyAddress directly does not
     * recompute the displayed name.
     */
    public String propertyId;
    public String propertyNickname;
    public HashMap propertyAddress;
    public String propertyPhotoName;
    public String propertyPhotoURL;
    public String propertyNotes;
    /**
     * Derived only, with no setter; it is null until definePropertyDisplayedName runs.
     */
    private String propertyDisplayedName;

    public String getPropertyPhotoURL() {
        return propertyPhotoURL;
    }

    public void setPropertyPhotoURL(String propertyPhotoURL) {
        this.propertyPhotoURL = propertyPhotoURL;
    }

    public String getPropertyPhotoName() {
        return propertyPhotoName;
    }

    public void setPropertyPhotoName(String propertyPhotoName) {
        this.propertyPhotoName = propertyPhotoName;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(String PropertyId) {
        propertyId = PropertyId;
    }

    public String getPropertyNickname() {
        return propertyNickname;
    }

    public void setPropertyNickname(String PropertyNickname) {
        propertyNickname = PropertyNickname;
        definePropertyDisplayedName();
    }

    public HashMap getPropertyAddress() {
        return propertyAddress;
    }

    /**
     * Changing the address alone leaves the displayed name as it was, even when it came from the
     * old address.
     */
    public void setPropertyAddress(HashMap PropertyAddress) {
        propertyAddress = PropertyAddress;
    }

    public String getPropertyNotes() { return propertyNotes; }

    public void setPropertyNotes(String PropertyNotes) { propertyNotes = PropertyNotes; }

    /**
     * PropertyPhoto must be non-null; only its name and URL are kept, not the file object.
     */
    public OwnerObject_Properties(String PropertyId,
                                 String PropertyNickName,
                                 HashMap PropertyAddress,
                                 String notes,
                                 ParseFile PropertyPhoto)  {

        propertyId = PropertyId;
        propertyNickname = PropertyNickName;
        propertyAddress = PropertyAddress;
        propertyPhotoName = PropertyPhoto.getName();
        propertyPhotoURL = PropertyPhoto.getUrl();
        propertyNotes = notes;
        // Runs last because it reads the nickname and address assigned above.
        definePropertyDisplayedName();
    }

    public OwnerObject_Properties(String PropertyId,
                                  String PropertyNickName,
                                  HashMap PropertyAddress,
                                  String Note) {

        propertyId = PropertyId;
        propertyNickname = PropertyNickName;
        propertyAddress = PropertyAddress;
        propertyNotes = Note;
        definePropertyDisplayedName();
    }

    /**
     * Every compared property must already have a displayed name, which the no-arg constructor
     * does not give. Names are compared lowercased.
     */
    public static Comparator<OwnerObject_Properties> PropertyDisplayedNameComparator = new Comparator<OwnerObject_Properties>() {
        @Override
        public int compare(OwnerObject_Properties propertyOne, OwnerObject_Properties propertyTwo)
        {
            String displayedNameOne = propertyOne.getPropertyDisplayedName().toLowerCase();
            String displayedNameTwo = propertyTwo.getPropertyDisplayedName().toLowerCase();
            return displayedNameOne.compareTo(displayedNameTwo);
        }
    };

    public OwnerObject_Properties() {

    }

    public void definePropertyDisplayedName()
    {
        // The nickname must be non-null. Example: a nickname of "  " trims to empty, so the street
        // from the address is used, while "Beach House" is used as it is.
        if (propertyNickname.trim().equals(""))
        {
            propertyDisplayedName = GetAddressByHashmap.getAddress(getPropertyAddress(), GetAddressByHashmap.assembleStringItems("street"));
        }
        else {
            propertyDisplayedName = getPropertyNickname();
        }
    }

    public String getPropertyDisplayedName() {
        return propertyDisplayedName;
    }
}
