/*
 * Fetches every request for the signed-in cleaner through the getCleanerRequests2 cloud function
 * and republishes the results into SingletonCache_Cleaner. parseGetRequest throttles calls. Its
 * background callback walks each returned bundle and feeds addSingletonRequestItem and
 * addSingletonOwnerItem, and also addSingletonAcceptedJobRequestItem for requests that are
 * assigned to this user and accepted. These helpers fill static staging lists and a badge counter.
 * The callback then clones the lists into the cache, sorts, updates the badge and notifies the
 * listener, and only after that does clearLocalList empty the staging state.
 */
package com.obrilix.properly.ParseMethods;

import android.util.Log;

import com.obrilix.properly.CleanerListeners.ParseLoadingListener_CleanerReqeust;
import com.obrilix.properly.CleanerObjects.CleanerObject_Owners;
import com.obrilix.properly.CleanerObjects.CleanerObject_Request;
import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.SingletonCache.SingletonCache_Cleaner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ParseLoading_CleanerRequest{
    /**
     * Single listener slot. A later addRequestListener replaces the earlier listener, and the
     * callback calls it without a null check.
     */
    static ParseLoadingListener_CleanerReqeust listenerRequest;
    /**
     * Staging list filled by addSingletonRequestItem during one callback and cleared after
     * publishing.
     */
    static List<CleanerObject_Request> cacheFullReqeusts = new ArrayList<>();
    /**
     * Start time in milliseconds of the last fetch; 0 means no fetch has run yet.
     */
    private static long updateTime = 0;
    /**
     * Staging list for accepted requests assigned to the current user.
     */
    static List<CleanerObject_Request> cacheAcceptedJobRequest = new ArrayList<>();
    /**
     * Staging list of owners with one entry per returned request, so an owner with several
     * requests appears several times.
     */
    static List<CleanerObject_Owners> cacheOwner = new ArrayList<>();
    /**
     * addSingletonRequestItem increments this for status 1, once per request.
     */
    private static int numberOfRequests = 0;


    public static void addRequestListener(ParseLoadingListener_CleanerReqeust toAdd){
        listenerRequest = toAdd;
    }

    /**
     * Starts a fetch when none has run, when more than 15000 ms have passed since the last start,
     * or when forceUpdate is true. Example: a start at 100000 and a call at 110000 give a gap of
     * 10000, so that call does nothing unless forced.
     */
    public static void parseGetRequest(boolean forceUpdate) {
        if (((updateTime == 0) || (System.currentTimeMillis() - updateTime > 15000)) || forceUpdate) {

            // Stamped before the request goes out, so a fetch that later fails still blocks
            // unforced calls for the next 15 seconds.
            updateTime = System.currentTimeMillis();

            HashMap<String, Object> params1 = new HashMap<String, Object>();

            params1.put("username", SingletonCache_UserInfo.getUsername());

            ParseCloud.callFunctionInBackground("getCleanerRequests2", params1, new FunctionCallback<ArrayList>() {
                public void done(ArrayList returnList, ParseException e) {
                    if (e == null) {

                        // Each element is a HashMap that bundles the ParseObjects jobRequest,
                        // cleanerRequest and property, a HashMap job and a ParseUser owner, as the
                        // casts here and in the helpers require.
                        for (int i = 0; i < returnList.size(); i++) {
                            // A request counts as accepted for this cleaner only when AssignedTo
                            // exists, is non-null and equals the cached username, and Status
                            // matches the text Accepted exactly. The containsKey and null checks
                            // run first, so toString is never called on a missing AssignedTo.
                            if (((ParseObject) ((HashMap) returnList.get(i)).get("jobRequest")).containsKey("AssignedTo") &&
                                    ((ParseObject) ((HashMap) returnList.get(i)).get("jobRequest")).get("AssignedTo") != null &&
                                    ((ParseObject) ((HashMap) returnList.get(i)).get("jobRequest")).get("AssignedTo").toString().equals(SingletonCache_UserInfo.getUsername()) &&
                                    ((ParseObject) ((HashMap) returnList.get(i)).get("jobRequest")).get("Status").toString().matches("Accepted")) {
                                addSingletonAcceptedJobRequestItem(returnList.get(i));
                            }
                            // Every element goes into the full list and the owner list, whether or
                            // not it passed the accepted test.
                            addSingletonRequestItem(returnList.get(i));
                            addSingletonOwnerItem((ParseUser) ((HashMap) returnList.get(i)).get("owner"));
                        }
                        // The staging lists are cloned because clearLocalList empties them once
                        // the listener returns. The published lists are separate objects and keep
                        // their contents.
                        SingletonCache_Cleaner.setAcceptedJobRequestList(cloneJobReqeustList(cacheAcceptedJobRequest));
                        SingletonCache_Cleaner.setAcceptedJobRequestRetrieved(true);
                        SingletonCache_Cleaner.setOwnerList(cloneOwnerList(cacheOwner));
                        SingletonCache_Cleaner.setFullJobRequestList(cloneCleanerReqeustList(cacheFullReqeusts));
                        // Sorts the published full list after it is set, using
                        // CleanerObject_Request.AssignedDateComparator.
                        Collections.sort(SingletonCache_Cleaner.fullJobRequestList, CleanerObject_Request.AssignedDateComparator);
                        setSingletonFullJobRequestRetrieved(true);
                        // numberOfRequests holds the unviewed count for this fetch only, because
                        // clearLocalList reset it after the previous fetch.
                        CleanerMain.setNotification(numberOfRequests);

                        listenerRequest.RequestLoadingDone();
                        // The reset comes last; clearing before the clones above would publish
                        // empty lists.
                        clearLocalList();
                    } else {
                        // On failure nothing is published, the staging lists stay as they were,
                        // and the listener is not called.
                        Log.d("Error", e.toString());
                    }
                }
            });
        }
    }

    private static void setSingletonJobRetrieved(boolean Retrieved) {

        SingletonCache_Cleaner.setJobRetrieved(Retrieved);


    }

    /**
     * Turns one returned bundle into a CleanerObject_Request for the accepted list. Ids and dates
     * come from jobRequest, the title and property id from the job map, and property details from
     * property. The status and id come from cleanerRequest, and names and photo from owner.
     */
    private static void addSingletonAcceptedJobRequestItem(Object o) {
        String jobRequestId = ((ParseObject) ((HashMap) o).get("jobRequest")).getObjectId();
        Date assignedDate = ((ParseObject) ((HashMap) o).get("jobRequest")).getCreatedAt();
        Date startDate =  ((ParseObject) ((HashMap) o).get("jobRequest")).getDate("StartDate");
        String jobId =  ((ParseObject) ((HashMap) o).get("jobRequest")).getString("jobId");
        String propertyId = ((HashMap) ((HashMap) o).get("job")).get("PropertyId").toString();
        String ownerId =  ((ParseObject) ((HashMap) o).get("property")).getString("OwnerId");
        Date endDate = null;
        // EndDate is read inside a try, so any exception while reading it leaves the end date null
        // instead of aborting the whole callback.
        try {
            endDate = ((ParseObject) ((HashMap) o).get("jobRequest")).getDate("EndDate");
        }
        catch (Exception e){
        }
        int cleanerRequestStatus =  ((ParseObject) ((HashMap) o).get("cleanerRequest")).getInt("status");
        // The badge count is kept by addSingletonRequestItem, which sees every request.
        String jobTitle = ((HashMap) ((HashMap) o).get("job")).get("JobTitle").toString();
        String nickName =  ((ParseObject) ((HashMap) o).get("property")).getString("Nickname");
        String propertyNote =  ((ParseObject) ((HashMap) o).get("property")).getString("Note");
        String propertyImgURL = null;
        if ( ((ParseObject) ((HashMap) o).get("property")).getParseFile("photo") != null ) {
            propertyImgURL = ((ParseObject) ((HashMap) o).get("property")).getParseFile("photo").getUrl();
        }
        HashMap propertyAddress = (HashMap) ((ParseObject) ((HashMap) o).get("property")).get("Address");
        String cleanerRequestId = ((ParseObject) ((HashMap) o).get("cleanerRequest")).getObjectId();;
        String ownerFirstName = ((ParseUser) ((HashMap) o).get("owner")).get("firstName").toString();
        String ownerLastName = ((ParseUser) ((HashMap) o).get("owner")).get("lastName").toString();
        String ownerImgURL = null;
        if ( ((ParseUser) ((HashMap) o).get("owner")).getParseFile("photo") != null ){
            ownerImgURL = ((ParseUser) ((HashMap) o).get("owner")).getParseFile("photo").getUrl().toString();
        }

        String ownerEmail = null;
        String ownerPhone = null;
        if ( ((ParseUser) ((HashMap) o).get("owner")).getString("email") != null ) {
            ownerEmail = ((ParseUser) ((HashMap) o).get("owner")).getString("email");
        }
        if ( ((ParseUser) ((HashMap) o).get("owner")).getString("phone") != null ) {
            ownerPhone = ((ParseUser) ((HashMap) o).get("owner")).getString("phone");
        }
        String requestNote = null;
        if ( ((ParseObject) ((HashMap) o).get("jobRequest")).getString("note") != null ) {
            requestNote = ((ParseObject) ((HashMap) o).get("jobRequest")).getString("note");
        }


        cacheAcceptedJobRequest.add(new CleanerObject_Request(jobRequestId, assignedDate, startDate, endDate, cleanerRequestStatus,
                jobTitle, jobId, propertyId, ownerId, nickName, propertyNote, propertyImgURL, propertyAddress,
                cleanerRequestId, ownerFirstName, ownerLastName, ownerImgURL, requestNote));

    }

    /**
     * Builds an owner entry keyed by the ParseUser username. Email and phone are set only when the
     * key exists and holds a non-null string, and the photo URL only when the photo key exists.
     */
    private static void addSingletonOwnerItem(ParseUser owner) {

        String ownerId = owner.getUsername();
        String firstName = owner.getString("firstName");
        String lastName =   owner.getString("lastName");
        String email =  null;
        String phone =   null;
        String photoURL = null;
        if (owner.containsKey("email")){
            if (owner.getString("email") != null ) {
                email = owner.getString("email");
            }
        }
        if (owner.containsKey("phone")) {
            if (owner.getString("phone") != null ) {
                phone = owner.getString("phone");
            }
        }
        if (owner.containsKey("photo")) {
            photoURL = owner.getParseFile("photo").getUrl().toString();
        }

        cacheOwner.add(new CleanerObject_Owners(ownerId, firstName, lastName, email, phone, photoURL));
    }

    /**
     * Resets all staging state, including the badge counter, so the next fetch starts from zero
     * and does not add to this fetch's results.
     */
    private static void clearLocalList() {
        cacheOwner.clear();
        cacheAcceptedJobRequest.clear();
        cacheFullReqeusts.clear();
        numberOfRequests = 0;
    }

    /**
     * Clones each item into a new list sized to the input. An item whose clone throws is left out
     * without notice, so the result can be shorter than the input.
     */
    public static List<CleanerObject_Request> cloneJobReqeustList(List<CleanerObject_Request> list) {
        List<CleanerObject_Request> clone = new ArrayList<CleanerObject_Request>(list.size());
        for (CleanerObject_Request item : list) {
            try {
                clone.add((CleanerObject_Request) item.clone());
            }
            catch (Exception e){

            }
        }
        return clone;
    }

    /**
     * Same pattern for owners: clones that fail are dropped silently.
     */
    public static List<CleanerObject_Owners> cloneOwnerList(List<CleanerObject_Owners> list) {
        List<CleanerObject_Owners> clone = new ArrayList<CleanerObject_Owners>(list.size());
        for (CleanerObject_Owners item : list) {
            try {
                clone.add((CleanerObject_Owners) item.clone());
            }
            catch (Exception e){

            }
        }
        return clone;
    }

    public static List<CleanerObject_Request> cloneCleanerReqeustList(List<CleanerObject_Request> list) {
        List<CleanerObject_Request> clone = new ArrayList<CleanerObject_Request>(list.size());
        for (CleanerObject_Request item : list) {
            try {
                clone.add((CleanerObject_Request) item.clone());
            }
            catch (Exception e){

            }
        }
        return clone;
    }

    /**
     * Sets the singleton flag that marks the full request list as loaded. Its only call comes
     * after the list has been set and sorted.
     */
    private static void setSingletonFullJobRequestRetrieved(boolean Retrieved){
        SingletonCache_Cleaner.setFullJobRequestRetrieved(Retrieved);
    }

    @SuppressWarnings("Unchecked")
    private static void addSingletonRequestItem(Object o) {
        String jobRequestId = ((ParseObject) ((HashMap) o).get("jobRequest")).getObjectId();
        Date assignedDate = ((ParseObject) ((HashMap) o).get("jobRequest")).getCreatedAt();
        Date startDate =  ((ParseObject) ((HashMap) o).get("jobRequest")).getDate("StartDate");
        String jobId =  ((ParseObject) ((HashMap) o).get("jobRequest")).getString("jobId");
        String propertyId = ((HashMap) ((HashMap) o).get("job")).get("PropertyId").toString();
        String ownerId =  ((ParseObject) ((HashMap) o).get("property")).getString("OwnerId");
        Date endDate = null;
        try {
            endDate = ((ParseObject) ((HashMap) o).get("jobRequest")).getDate("EndDate");
        }
        catch (Exception e){
        }
        int cleanerRequestStatus =  ((ParseObject) ((HashMap) o).get("cleanerRequest")).getInt("status");
        // Only Parse_Status.REQUEST_UNVIEWED counts; every other status is added to the list
        // without changing the badge.
        if (cleanerRequestStatus == Parse_Status.REQUEST_UNVIEWED) {
            numberOfRequests += 1;
        }
        String jobTitle = ((HashMap) ((HashMap) o).get("job")).get("JobTitle").toString();
        String nickName =  ((ParseObject) ((HashMap) o).get("property")).getString("Nickname");
        String propertyNote =  ((ParseObject) ((HashMap) o).get("property")).getString("Note");
        String propertyImgURL = null;
        if ( ((ParseObject) ((HashMap) o).get("property")).getParseFile("photo") != null ) {
            propertyImgURL = ((ParseObject) ((HashMap) o).get("property")).getParseFile("photo").getUrl();
        }
        HashMap propertyAddress = (HashMap) ((ParseObject) ((HashMap) o).get("property")).get("Address");
        String cleanerRequestId = ((ParseObject) ((HashMap) o).get("cleanerRequest")).getObjectId();;
        String ownerFirstName = ((ParseUser) ((HashMap) o).get("owner")).get("firstName").toString();
        String ownerLastName = ((ParseUser) ((HashMap) o).get("owner")).get("lastName").toString();
        String ownerImgURL = null;
        if ( ((ParseUser) ((HashMap) o).get("owner")).getParseFile("photo") != null ){
            ownerImgURL = ((ParseUser) ((HashMap) o).get("owner")).getParseFile("photo").getUrl().toString();
        }
        String requestNote = null;
        if ( ((ParseObject) ((HashMap) o).get("jobRequest")).getString("note") != null ) {
            requestNote = ((ParseObject) ((HashMap) o).get("jobRequest")).getString("note");
        }


        cacheFullReqeusts.add(new CleanerObject_Request(jobRequestId, assignedDate, startDate, endDate, cleanerRequestStatus,
                jobTitle, jobId, propertyId, ownerId, nickName, propertyNote, propertyImgURL, propertyAddress,
                cleanerRequestId, ownerFirstName, ownerLastName, ownerImgURL, requestNote));


    }

}
