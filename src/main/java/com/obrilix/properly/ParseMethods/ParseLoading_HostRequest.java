/*
 * Calls the Parse cloud function "getCleanerRequests2" for the signed-in username and builds one
 * OwnerObject_JobRequests for each run of consecutive rows that share a cleaner request's
 * jobRequestId. Each row is a map holding "cleanerRequest", "jobRequest", "job" and "property"
 * entries. The cleaner requests of a run are collected, and the last row of the run supplies the
 * job title, address, dates, assignee and status. Built items are staged in cacheJobRequest,
 * copied into SingletonCache_Owner and sorted by start date. Only then is
 * ParseLoading_HostjobProgress started, because it reads the cached request ids.
 */
package com.obrilix.properly.ParseMethods;

import android.util.Log;

import com.obrilix.properly.OwnerListeners.ParseLoadingListener_OwnerRequest;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobRequests;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ParseLoading_HostRequest {
    static ParseLoadingListener_OwnerRequest listener;
    /**
     * Staging list filled while one response is processed and cleared once it has been copied into
     * the cache.
     */
    static List<OwnerObject_JobRequests> cacheJobRequest = new ArrayList<>();

    public static void addRequestListener(ParseLoadingListener_OwnerRequest toAdd) {
        listener = toAdd;
    }

    /*
        parseGetOwnerRequest()
        loads the owner's job requests, grouping consecutive cleaner requests
        by jobRequestId, then loads the job progress for them
     */
    public static void parseGetOwnerRequest() {
        HashMap<String, Object> params1 = new HashMap<String, Object>();
        params1.put("username", SingletonCache_UserInfo.getUsername());
        ParseCloud.callFunctionInBackground("getCleanerRequests2", params1, new FunctionCallback<ArrayList>() {
            public void done(ArrayList returnList, ParseException e) {
                if (e == null) {
                    List CleanerRequestList = new ArrayList();

                    for (int i = 0; i < returnList.size(); i++) {
                        try {
                            // Rows are grouped only when adjacent; for ids A, A, B the first A is
                            // added and held, the second A sees B next and closes a group of two,
                            // and B reaches the catch as the last row and forms its own group.
                            if (!((ParseObject) ((HashMap) returnList.get(i)).get("cleanerRequest")).getString("jobRequestId").matches(((ParseObject) ((HashMap) returnList.get(i + 1)).get("cleanerRequest")).getString("jobRequestId"))) {
                                CleanerRequestList.add(((HashMap) returnList.get(i)).get("cleanerRequest"));
                                addSingletonJobRequestsItem(returnList.get(i), CleanerRequestList);
                                CleanerRequestList.clear();
                            } else {
                                CleanerRequestList.add(((HashMap) returnList.get(i)).get("cleanerRequest"));
                            }
                        } catch (Exception ex) {
                            // last item (no next entry) closes the current group
                            CleanerRequestList.add(((HashMap) returnList.get(i)).get("cleanerRequest"));
                            addSingletonJobRequestsItem(returnList.get(i), CleanerRequestList);
                            CleanerRequestList.clear();
                        }
                    }

                    // The staged items are copied into a new list before cacheJobRequest is
                    // cleared, so clearing does not empty the cached RequestList; sorting then
                    // orders it by start date.
                    SingletonCache_Owner.setRequestList(cloneJobReqeustList(cacheJobRequest));
                    Collections.sort(SingletonCache_Owner.RequestList, OwnerObject_JobRequests.StartDateComparator);
                    cacheJobRequest.clear();
                    setSingletonRequestsRetrieved(true);

                    // Started only after the request list is stored, since the progress query is
                    // built from its jobRequestIds; an empty response still runs it with an empty
                    // id set.
                    ParseLoading_HostjobProgress.parseGetOwnerJobProgress();

                } else
                    Log.d("Error", e.toString());
            }
        });
    }

    public static List<OwnerObject_JobRequests> cloneJobReqeustList(List<OwnerObject_JobRequests> list) {
        // An item whose clone throws is left out, so the copy can be shorter than the input.
        List<OwnerObject_JobRequests> clone = new ArrayList<OwnerObject_JobRequests>(list.size());
        for (OwnerObject_JobRequests item : list)
            try {
                clone.add((OwnerObject_JobRequests) item.clone());
            } catch (Exception e) {
            }

        return clone;
    }

    private static void setSingletonRequestsRetrieved(boolean Retrieved) {
        SingletonCache_Owner.setRequestRetrieved(Retrieved);
    }

    /*
         addSingletonJobRequestsItem()
         adds a job request that is not cancelled to cacheJobRequest
    */
    private static void addSingletonJobRequestsItem(Object jobRequest, List CleanerRequestList) {
        // A request is skipped only when its jobRequest Status matches "Cancelled"; a missing
        // Status keeps it, with an empty status string.
        if (((ParseObject) ((HashMap) jobRequest).get("jobRequest")).get("Status") == null
                || (((ParseObject) ((HashMap) jobRequest).get("jobRequest")).get("Status") != null
                && !((ParseObject) ((HashMap) jobRequest).get("jobRequest")).get("Status").toString().matches("Cancelled"))) {
            String jobRequestId = ((ParseObject) ((HashMap) jobRequest).get("cleanerRequest")).get("jobRequestId").toString();
            String jobTitle = ((HashMap) ((HashMap) jobRequest).get("job")).get("JobTitle").toString();
            String jobAssignTo = "";
            String requestStatus = "";
            HashMap address = (HashMap) ((ParseObject) ((HashMap) jobRequest).get("property")).get("Address");
            Date startDate = ((ParseObject) ((HashMap) jobRequest).get("jobRequest")).getDate("StartDate");
            Date endDate = ((ParseObject) ((HashMap) jobRequest).get("jobRequest")).getDate("EndDate");

            // AssignedTo defaults to an empty string when it is absent or null.
            if (((ParseObject) ((HashMap) jobRequest).get("jobRequest")).containsKey("AssignedTo")
                    && ((ParseObject) ((HashMap) jobRequest).get("jobRequest")).get("AssignedTo") != null) {
                jobAssignTo = ((ParseObject) ((HashMap) jobRequest).get("jobRequest")).get("AssignedTo").toString();
            }

            if (((ParseObject) ((HashMap) jobRequest).get("jobRequest")).containsKey("Status")
                    && ((ParseObject) ((HashMap) jobRequest).get("jobRequest")).get("Status") != null) {
                requestStatus = ((ParseObject) ((HashMap) jobRequest).get("jobRequest")).get("Status").toString();
            }

            cacheJobRequest.add(new OwnerObject_JobRequests(jobRequestId, jobAssignTo, jobTitle, startDate, endDate, address, requestStatus, CleanerRequestList));
        }
    }
}
