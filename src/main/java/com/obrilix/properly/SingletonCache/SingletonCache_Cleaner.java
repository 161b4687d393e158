/*
 * Caches data for the cleaner side of the app in static fields: two lists of
 * CleanerObject_Request, a list of CleanerObject_Owners, and boolean flags recording whether each
 * kind of data has been retrieved. The flags are independent of the lists: setting or filling a
 * list does not set any flag, so code that relies on a flag must set it itself. jobRetrieved and
 * propertyRetrieved have no matching list here. Because everything is static, every caller shares
 * the same lists and flags for the life of the process.
 */
package com.obrilix.properly.SingletonCache;

import com.obrilix.properly.CleanerObjects.CleanerObject_Owners;
import com.obrilix.properly.CleanerObjects.CleanerObject_Request;

import java.util.ArrayList;
import java.util.List;

public class SingletonCache_Cleaner {
    /**
     * Public and also reachable through getters; because the setters replace the list object,
     * anyone holding a reference from an earlier get keeps the old list and misses later
     * replacements.
     */
    public static List<CleanerObject_Request> fullJobRequestList=new ArrayList<>();
    public static List<CleanerObject_Request> acceptedJobRequestList=new ArrayList<>();
    public static List<CleanerObject_Owners> ownerList=new ArrayList<>();
    /**
     * All five flags start false when the class loads and change only through their setters.
     */
    private static boolean fullJobRequestRetrieved;
    private static boolean acceptedJobRequestRetrieved;
    private static boolean jobRetrieved;
    private static boolean propertyRetrieved;
    private static boolean ownerRetrieved;

    private static SingletonCache_Cleaner reference = null;

    /**
     * Creates the single instance lazily under a class lock, checking null again inside the lock
     * so two racing threads do not both construct it; since every member is static, the instance
     * itself carries no data.
     */
    public static SingletonCache_Cleaner getInstance(){
        if (reference == null) {
            synchronized (SingletonCache_Cleaner.class) {
                if (reference == null) {
                    reference = new SingletonCache_Cleaner();
                }
            }
        }
        return reference;
    }

    public static boolean isFullJobRequestRetrieved() {
        return fullJobRequestRetrieved;
    }

    public static void setFullJobRequestRetrieved(boolean fullJobRequestRetrieved) {
        SingletonCache_Cleaner.fullJobRequestRetrieved = fullJobRequestRetrieved;
    }

    public static List<CleanerObject_Request> getFullJobRequestList() {
        return fullJobRequestList;
    }

    public static void setFullJobRequestList(List<CleanerObject_Request> fullJobRequestList) {
        SingletonCache_Cleaner.fullJobRequestList = fullJobRequestList;
    }

    public static List<CleanerObject_Request> getAcceptedJobRequestList() {
        return acceptedJobRequestList;
    }

    public static void setAcceptedJobRequestList(List<CleanerObject_Request> acceptedJobRequestList) {
        SingletonCache_Cleaner.acceptedJobRequestList = acceptedJobRequestList;
    }


    public static List<CleanerObject_Owners> getOwnerList() {
        return ownerList;
    }

    public static void setOwnerList(List<CleanerObject_Owners> ownerList) {
        SingletonCache_Cleaner.ownerList = ownerList;
    }

    public static boolean isAcceptedJobRequestRetrieved() {
        return acceptedJobRequestRetrieved;
    }

    public static void setAcceptedJobRequestRetrieved(boolean jobRequestRetrieved) {
        acceptedJobRequestRetrieved = jobRequestRetrieved;
    }

    public static boolean isJobRetrieved() {
        return jobRetrieved;
    }

    public static void setJobRetrieved(boolean jobRetrieved) {
        SingletonCache_Cleaner.jobRetrieved = jobRetrieved;
    }

    public static boolean isPropertyRetrieved() {
        return propertyRetrieved;
    }

    public static void setPropertyRetrieved(boolean propertyRetrieved) {
        SingletonCache_Cleaner.propertyRetrieved = propertyRetrieved;
    }

    public static boolean isOwnerRetrieved() {
        return ownerRetrieved;
    }

    public static void setOwnerRetrieved(boolean ownerRetrieved) {
        SingletonCache_Cleaner.ownerRetrieved = ownerRetrieved;
    }
}
