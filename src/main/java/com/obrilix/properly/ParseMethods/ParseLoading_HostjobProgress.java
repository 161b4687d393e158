/*
 * Loads the JobProgress records of the job requests already held in SingletonCache_Owner, keeping
 * only started jobs, newest start time first. Each returned record is joined to the first cached
 * request with the same jobRequestId. The record is stored in ProgressList together with that
 * request's start and end dates. This relies on ParseLoading_HostRequest having filled the request
 * list first, which it does before calling here. The retrieved flag is set on success, and the
 * listener is notified after success or failure.
 */
package com.obrilix.properly.ParseMethods;

import android.util.Log;

import com.obrilix.properly.OwnerListeners.ParseLoadingListener_OwnerjobProgress;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobProgress;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobRequests;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ParseLoading_HostjobProgress {
    /**
     * One listener slot; addRequestListener replaces it.
     */
    static ParseLoadingListener_OwnerjobProgress listener;

    public static void addRequestListener(ParseLoadingListener_OwnerjobProgress toAdd) {
        listener = toAdd;
    }

    /*
        parseGetOwnerJobProgress()
        loads the started job progress for the cached job requests and notifies the listener
     */
    public static void parseGetOwnerJobProgress() {
        Log.d("OwnerFragment_Dashboard", "parseGetOwnerJobProgress");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("JobProgress");

        // The ids of every cached request become the whereContainedIn set; with no cached requests
        // the set is empty.
        String[] jobRequestId = new String[SingletonCache_Owner.getRequestList().size()];

        for (int i = 0; i < SingletonCache_Owner.getRequestList().size(); i++) {
            jobRequestId[i] = SingletonCache_Owner.getRequestList().get(i).getJobRequestId();
        }

        query.whereContainedIn("JobRequestId", Arrays.asList(jobRequestId));
        query.whereEqualTo("IsJobStarted", true);
        query.orderByDescending("StartTime");

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> returnList, ParseException e) {
                if (e == null) {
                    try {
                        // Cleared before refilling so a reload replaces entries; an exception from
                        // clear is ignored, and on error the old entries stay.
                        SingletonCache_Owner.ProgressList.clear();
                    } catch (Exception ex) {

                    }
                    for (ParseObject returnItem : returnList) {
                        addSingletonJobProgressItem(returnItem);
                    }
                    SingletonCache_Owner.setProgressRetrieved(true);
                } else
                    Log.d("parseGetOwnerJobProgress", "Error: " + e.toString());

                if (listener != null) {
                    listener.jobProgressLoadingDone();
                }
            }
        });
    }

    /*
         addSingletonJobProgressItem()
         adds the started job progress, with the dates of its matching job request, to the cached ProgressList
    */
    private static void addSingletonJobProgressItem(ParseObject jobProgress) {
        // Records without a StartTime are skipped, even though the query already asks for started
        // jobs.
        if (jobProgress.get("StartTime") != null) {
            Iterator<OwnerObject_JobRequests> requestIterator = SingletonCache_Owner.getRequestList().iterator();
            while (requestIterator.hasNext()) {
                OwnerObject_JobRequests jobRequest = requestIterator.next();
                // The break after the first match means each progress record yields at most one
                // entry; a record whose id matches no cached request adds nothing.
                if (jobRequest.getJobRequestId().matches(jobProgress.get("JobRequestId").toString())) {
                    SingletonCache_Owner.ProgressList.add(new OwnerObject_JobProgress(jobProgress.getObjectId(),
                            jobProgress.getString("JobId"),
                            jobProgress.getString("JobRequestId"),
                            jobProgress.getList("Access"),
                            jobProgress.getList("Preparation"),
                            jobProgress.getList("Cleaning"),
                            jobProgress.getList("Finish"),
                            jobProgress.getDate("FinishTime"),
                            jobProgress.getDate("StartTime"),
                            jobProgress.getInt("IncompleteTasksCount"),
                            jobProgress.getBoolean("IsJobDone"),
                            jobProgress.getBoolean("IsJobStarted"),
                            jobRequest.getStartDate(),
                            jobRequest.getEndDate()));
                    break;
                }
            }
        }

    }
}
