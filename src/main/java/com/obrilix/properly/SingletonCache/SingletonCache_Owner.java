/*
 * Caches the owner side's data in static fields: three lists of String object ids, five lists of
 * owner objects (properties, job progress, job requests, jobs, contacts) and a list of Bitmap
 * images. Five boolean flags record whether properties, progress, requests, contacts and jobs have
 * been retrieved; they are kept apart from the lists, so replacing or filling a list leaves its
 * flag unchanged. The id lists and the image list have no flag. All screens see the same data
 * until a setter or a direct change to a public field alters it.
 */
package com.obrilix.properly.SingletonCache;

import android.graphics.Bitmap;

import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobProgress;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobRequests;
import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;

import java.util.ArrayList;
import java.util.List;

public class SingletonCache_Owner {
    /**
     * These id lists hold plain strings, and nothing here ties the n-th id to the n-th entry of
     * PropertyList, JobList or ContactList; any such pairing must be kept by the code that fills
     * them.
     */
    public static List<String> ContactObjectId=new ArrayList<>();
    public static List<String> PropertyObjectId=new ArrayList<>();
    public static List<String> JobObjectId=new ArrayList<>();
    public static List<OwnerObject_Properties> PropertyList=new ArrayList<>();
    public static List<OwnerObject_JobProgress> ProgressList=new ArrayList<>();
    public static List<OwnerObject_JobRequests> RequestList=new ArrayList<>();
    public static List<OwnerObject_Jobs> JobList=new ArrayList<>();
    public static List<OwnerObject_Contacts> ContactList=new ArrayList<>();
    /**
     * Unlike the other lists, this one has no getter or setter, so code reads and changes it
     * through the public field directly.
     */
    public static List<Bitmap> OwnerIndiviudalProcessImage =new ArrayList<>();

    /**
     * All five start false at class load and are changed only through their setters.
     */
    private static boolean propertyRetrieved;
    private static boolean progressRetrieved;
    private static boolean requestRetrieved;
    private static boolean contactRetrieved;
    private static boolean jobRetrieved;

    private static SingletonCache_Owner reference = null;

    public static List<String> getContactObjectId() {
        return ContactObjectId;
    }

    /**
     * Swaps in the given list object rather than copying its contents, so later changes made
     * through the caller's reference show up here too.
     */
    public static void setContactObjectId(List<String> contactObjectId) {
        ContactObjectId = contactObjectId;
    }

    public static List<String> getPropertyObjectId() {
        return PropertyObjectId;
    }

    public static void setPropertyObjectId(List<String> propertyObjectId) {
        PropertyObjectId = propertyObjectId;
    }

    public static List<String> getJobObjectId() {
        return JobObjectId;
    }

    public static void setJobObjectId(List<String> jobObjectId) {
        JobObjectId = jobObjectId;
    }

    /**
     * Lazily creates one instance with a second null check inside the class lock; the instance
     * holds no data of its own, as all state is static.
     */
    public static SingletonCache_Owner getInstance(){
        if (reference == null) {
            synchronized (SingletonCache_Owner.class) {
                if (reference == null) {
                    reference = new SingletonCache_Owner();
                }
            }
        }
        return reference;
    }

    public static List<OwnerObject_Contacts> getContactList() {
        return ContactList;
    }

    public static void setContactList(List<OwnerObject_Contacts> contactList) {
        ContactList = contactList;
    }

    public static List<OwnerObject_Properties> getPropertyList() {
        return PropertyList;
    }

    public static void setPropertyList(List<OwnerObject_Properties> propertyList) {
        PropertyList = propertyList;
    }

    public static List<OwnerObject_JobProgress> getProgressList() {
        return ProgressList;
    }

    public static void setProgressList(List<OwnerObject_JobProgress> progressList) {
        ProgressList = progressList;
    }

    public static List<OwnerObject_JobRequests> getRequestList() {
        return RequestList;
    }

    public static void setRequestList(List<OwnerObject_JobRequests> requestList) {
        RequestList = requestList;
    }

    public static List<OwnerObject_Jobs> getJobList() {
        return JobList;
    }

    public static void setJobList(List<OwnerObject_Jobs> jobList) {
        JobList = jobList;
    }

    public static boolean isPropertyRetrieved() {
        return propertyRetrieved;
    }

    public static void setPropertyRetrieved(boolean propertyRetrieved) {
        SingletonCache_Owner.propertyRetrieved = propertyRetrieved;
    }

    public static boolean isProgressRetrieved() {
        return progressRetrieved;
    }

    public static void setProgressRetrieved(boolean progressRetrieved) {
        SingletonCache_Owner.progressRetrieved = progressRetrieved;
    }

    public static boolean isRequestRetrieved() {
        return requestRetrieved;
    }

    public static void setRequestRetrieved(boolean requestRetrieved) {
        SingletonCache_Owner.requestRetrieved = requestRetrieved;
    }

    public static boolean isContactRetrieved() {
        return contactRetrieved;
    }

    public static void setContactRetrieved(boolean contactRetrieved) {
        SingletonCache_Owner.contactRetrieved = contactRetrieved;
    }

    public static boolean isJobRetrieved() {
        return jobRetrieved;
    }

    public static void setJobRetrieved(boolean jobRetrieved) {
        SingletonCache_Owner.jobRetrieved = jobRetrieved;
    }
}
