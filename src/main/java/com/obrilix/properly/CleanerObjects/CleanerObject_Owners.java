package com.obrilix.properly.CleanerObjects;

import java.io.Serializable;

/**
 * Contact data of one property owner as seen by a cleaner. email, phone and photo may be null.
 * clone() is shallow.
 */
public class CleanerObject_Owners implements Serializable,Cloneable{

    private String OwnerId;
    private String FirstName;
    private String LastName;
    private String Email;
    private String Phone;
    private String Photo;

    public CleanerObject_Owners(String ownerId, String firstName, String lastName, String email, String phone, String photoURL) {
        OwnerId = ownerId;
        FirstName = firstName;
        LastName = lastName;
        Email = email;
        Phone = phone;
        Photo = photoURL;
    }

    public String getOwnerId() {
        return OwnerId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getEmail() {
        return Email;
    }

    public String getPhone() {
        return Phone;
    }

    /**
     * The photo URL, or null when the owner has no photo.
     */
    public String getPhoto() {
        return Photo;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
