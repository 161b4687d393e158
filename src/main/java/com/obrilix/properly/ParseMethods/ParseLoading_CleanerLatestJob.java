/*
 * Appends an accepted copy of a cleaner job request to the shared
 * SingletonCache_Cleaner.acceptedJobRequestList, then tells the single registered listener that
 * the latest-job data changed. addRequestListener must run first, because the notify step calls
 * the listener without a null check.
 */
package com.obrilix.properly.ParseMethods;

import com.obrilix.properly.CleanerListeners.ParseLoadingListener_LatestJob;
import com.obrilix.properly.CleanerObjects.CleanerObject_Request;
import com.obrilix.properly.SingletonCache.SingletonCache_Cleaner;

import java.util.Date;
import java.util.HashMap;

public class ParseLoading_CleanerLatestJob {

    static ParseLoadingListener_LatestJob listenerRequest;
    /**
     * Status code written into every added entry, whatever status the incoming request carries.
     */
    private static final int ACCEPT = 3;

    public static void addRequestListener(ParseLoadingListener_LatestJob toAdd){
        listenerRequest = toAdd;
    }

    /**
     * Builds a new CleanerObject_Request field by field from the given one, changing only the
     * status to ACCEPT. The argument itself is never added to the list.
     */
    public static void addSingletonJobRequestItem(CleanerObject_Request jobRequest) {

        String jobRequestId = jobRequest.getJobRequestId();
        Date assignedDate = jobRequest.getAssignedDate();
        Date startDate = jobRequest.getStartDate();
        Date endDate = jobRequest.getEndDate();
        int cleanerRequestStatus = ACCEPT;
        String jobTitle = jobRequest.getJobTitle();
        String jobId = jobRequest.getJobId();
        String propertyId = jobRequest.getPropertyId();
        String ownerId = jobRequest.getPropertyOwnerId();
        String nickName = jobRequest.getPropertyNickName();
        String propertyNote = jobRequest.getPropertyNote();
        String propertyImgURL = jobRequest.getPropertyImgURL();
        HashMap propertyAddress = jobRequest.getPropertyAddress();
        String cleanerRequestId = jobRequest.getCleanerRequestId();
        String ownerFirstName = jobRequest.getOwnerFirstName();
        String ownerLastName = jobRequest.getOwnerLastName();
        String ownerImgURL = jobRequest.getOwnerImgURL();
        String requestNote = jobRequest.getRequestNote();


        SingletonCache_Cleaner.acceptedJobRequestList.add(new CleanerObject_Request(jobRequestId, assignedDate, startDate, endDate, cleanerRequestStatus,
                jobTitle, jobId, propertyId, ownerId, nickName, propertyNote, propertyImgURL, propertyAddress,
                cleanerRequestId, ownerFirstName, ownerLastName, ownerImgURL, requestNote));


        // Runs after the add, so the listener already sees the new entry in the list.
        refreshScheculeList();
    }

    private static void refreshScheculeList() {
        listenerRequest.LatestJobUpdatingDone();
    }
}
