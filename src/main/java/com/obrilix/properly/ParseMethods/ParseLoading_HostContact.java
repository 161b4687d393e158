/*
 * Loads the owner's contacts through the listContacts cloud function, called with no parameters,
 * and rebuilds SingletonCache_Owner.ContactList from the result. The callback clears the list,
 * wraps each returned ParseUser in an OwnerObject_Contacts, sets the contact-retrieved flag, and
 * then notifies the registered listener.
 */
package com.obrilix.properly.ParseMethods;

import android.util.Log;

import com.obrilix.properly.OwnerListeners.ParseLoadingListener_OwnerContact;
import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;

public class ParseLoading_HostContact {
    /**
     * One listener slot. addRequestListener overwrites it, and a null slot skips the notification.
     */
    static ParseLoadingListener_OwnerContact listener;

    public static void addRequestListener(ParseLoadingListener_OwnerContact toAdd){
        listener = toAdd;
    }

    @SuppressWarnings("unchecked")
    public static void parseGetOwnerContacts(){
        HashMap<String, Object> params1 = new HashMap<String, Object>();
        ParseCloud.callFunctionInBackground("listContacts",  params1, new FunctionCallback<ArrayList>() {
            @Override
            public void done(ArrayList contactList, ParseException e) {

                if (e == null) {
                    Log.d("parseGetOwnerContacts", "Retrieved");
                    //clean up list first
                    try {
                        // Clearing sits in a try, so an exception there is ignored and the new
                        // contacts are still appended.
                        SingletonCache_Owner.ContactList.clear();
                    }
                    catch (Exception exception){

                    }
                    for (Object contact : contactList){
                        // Each element must be a ParseUser, or the cast fails.
                        ParseUser user = (ParseUser) contact;
                        addSingletonJobContactsItem(user);
                    }
                    setSingletoContactsnRetrieved(true);
                } else {
                    Log.d("parseGetOwnerContacts", "Error: " + e.toString());
                }

                // The listener runs after both success and failure, so this call alone does not
                // tell it whether the list changed.
                if (listener != null) {
                    listener.ContactLoadingDone();
                }
            }
        });
    }
    private static void setSingletoContactsnRetrieved(boolean Retrieved) {

        SingletonCache_Owner.setContactRetrieved(Retrieved);

    }
    private static void addSingletonJobContactsItem(ParseUser user) {
        SingletonCache_Owner.ContactList.add(new OwnerObject_Contacts(user));

    }


}
