/*
 * Fetches the signed-in username's records from the Parse "Property" class in the background,
 * newest created first, and rebuilds SingletonCache_Owner.PropertyList from those not marked
 * inactive. Missing optional fields are replaced by defaults before each OwnerObject_Properties is
 * built, and the photo file is passed only when one is stored. After success the retrieved flag is
 * set, and the registered listener is notified whether or not the query failed.
 */
package com.obrilix.properly.ParseMethods;

import android.util.Log;

import com.obrilix.properly.OwnerListeners.ParseLoadingListener_OwnerProperty;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.HashMap;
import java.util.List;

public class ParseLoading_HostProperty {
    /**
     * A single listener slot; addRequestListener overwrites it.
     */
    static ParseLoadingListener_OwnerProperty listener;

    public static void addRequestListener(ParseLoadingListener_OwnerProperty toAdd) {
        listener = toAdd;
    }

    /*
        parseGetOwnerProperty()
        loads the owner's active properties into the cache and notifies the listener
     */
    public static void parseGetOwnerProperty() {
        Log.d("OwnerFragment_Property", "parseGetOwnerProperty");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Property");
        query.whereEqualTo("OwnerId", SingletonCache_UserInfo.getUsername());
        query.orderByDescending("createdAt");

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> returnList, ParseException e) {
                if (e == null) {
                    try {
                        // Clearing first makes a reload replace the list; an exception from clear
                        // is swallowed.
                        SingletonCache_Owner.PropertyList.clear();
                    } catch (Exception ex) {

                    }
                    for (ParseObject returnItem : returnList) {
                        // Inactive absent or false keeps the property; a stored true drops it.
                        if (returnItem.get("Inactive") == null || (returnItem.get("Inactive") != null && (Boolean) returnItem.get("Inactive") == false)) {
                            addSingletonPropertyItem(returnItem);
                        }
                    }
                    setSingletonPropertyRetrieved(true);
                } else
                    Log.d("parseGetOwnerProperty", "Error: " + e.toString());

                // On error the previous PropertyList is left untouched before the listener fires.
                if (listener != null) {
                    listener.PropertyLoadingDone();
                }
            }
        });
    }

    private static void setSingletonPropertyRetrieved(boolean Retrieved) {
        SingletonCache_Owner.setPropertyRetrieved(Retrieved);
    }

    /*
         addSingletonPropertyItem()
         adds the property, with its photo if present, to the cached PropertyList
    */
    private static void addSingletonPropertyItem(ParseObject property) {

        // Defaults used when a field is missing or null: empty nickname and note, and an empty
        // address map.
        String nickName = "";
        String note = "";
        HashMap address = new HashMap();

        String propertyId = property.getObjectId();

        if (property.containsKey("Nickname") && property.get("Nickname") != null) {
            nickName = property.get("Nickname").toString();
        }

        if (property.containsKey("Address") && property.get("Address") != null) {
            address = (HashMap) property.get("Address");
        }

        if (property.containsKey("Note") && property.get("Note") != null) {
            note = property.get("Note").toString();
        }
        // With a stored photo the five-argument constructor receives the ParseFile; otherwise the
        // four-argument one is used.
        if (property.containsKey("photo") && property.getParseFile("photo") != null) {
            SingletonCache_Owner.PropertyList.add(new OwnerObject_Properties(propertyId, nickName, address, note, property.getParseFile("photo")));
        } else {
            SingletonCache_Owner.PropertyList.add(new OwnerObject_Properties(propertyId, nickName, address, note));
        }

    }
}
