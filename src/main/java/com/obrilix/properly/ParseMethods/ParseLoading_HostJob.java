/*
 * Queries the Parse "Job" class in the background for the signed-in username's jobs and rebuilds
 * SingletonCache_Owner.JobList from the ones not marked inactive, with one OwnerObject_Jobs per
 * job. For each job, the sizes of its four stage lists (Access, Preparation, Cleaning, Finish) are
 * summed into a frame count. The "Pins" lists inside every stage entry are summed into a task
 * count. On success the cache is flagged as retrieved, and the single registered listener, if any,
 * is notified after success or failure.
 */
package com.obrilix.properly.ParseMethods;

import android.util.Log;

import com.obrilix.properly.OwnerListeners.ParseLoadingListener_OwnerJob;
import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.HashMap;
import java.util.List;

public class ParseLoading_HostJob {
    /**
     * Only one listener is held; each addRequestListener call replaces the previous one rather
     * than adding to it.
     */
    static ParseLoadingListener_OwnerJob listener;

    public static void addRequestListener(ParseLoadingListener_OwnerJob toAdd) {
        listener = toAdd;
    }

    /*
        parseGetOwnerJobs()
        loads the owner's active jobs into the cache and notifies the listener
     */
    public static void parseGetOwnerJobs(final boolean isPullToRefresh) {
        Log.d("OwnerFragment_Property", "parseGetOwnerJobs");

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Job");
        query.whereEqualTo("ownername", SingletonCache_UserInfo.getUsername());
        query.orderByDescending("PropertyId");
        // Results come sorted by PropertyId, highest first, and capped at 1000 rows.
        query.setLimit(1000);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> returnList, ParseException e) {
                if (e == null) {
                    try {
                        // The list is emptied before refilling so a reload replaces entries
                        // instead of appending; any exception thrown by clear is ignored.
                        SingletonCache_Owner.JobList.clear();
                    } catch (Exception ex) {

                    }

                    for (ParseObject returnItem : returnList) {
                        // A job is kept when Inactive is absent or false; a stored true skips it.
                        if (returnItem.get("Inactive") == null || (returnItem.get("Inactive") != null && (Boolean) returnItem.get("Inactive") == false)) {
                            addSingletonJobItem(returnItem);
                        }
                    }
                    setSingletonJobRetrieved(true);
                } else
                    Log.d("parseGetOwnerJobs", "Error: " + e.toString());

                // Reached after both success and failure; on error JobList still holds its
                // previous contents when the listener fires.
                if (listener != null) {
                    listener.JobLoadingDone();
                }
            }
        });
    }

    private static void setSingletonJobRetrieved(boolean Retrieved) {
        SingletonCache_Owner.setJobRetrieved(Retrieved);
    }

    /*
         addSingletonJobItem()
         adds the job with its frame and task counts to the cached JobList
    */
    private static void addSingletonJobItem(ParseObject job) {
        // Requires ownername, JobTitle and PropertyId to be set and all four stage lists to be
        // present, since toString and size are called on them without null checks.
        SingletonCache_Owner.JobList.add(new OwnerObject_Jobs(job.getObjectId(),
                (List) job.get("Cleaning"),
                job.get("ownername").toString(),
                job.get("JobTitle").toString(),
                (List) job.get("Preparation"),
                (List) job.get("Access"),
                job.get("PropertyId").toString(),
                (List) job.get("Finish"),
                calculateTotalFrames(job),
                calculateTotalTasks(job)));
    }

    private static int calculateTotalFrames(ParseObject job) {
        int totalSteps = 0;
        totalSteps += ((List) job.get("Cleaning")).size();
        totalSteps += ((List) job.get("Access")).size();
        totalSteps += ((List) job.get("Preparation")).size();
        totalSteps += ((List) job.get("Finish")).size();

        return totalSteps;
    }

    private static int calculateTotalTasks(ParseObject job) {
        int totalTasks = 0;

        // Each stage entry is a map whose "Pins" list holds its tasks; for example Access with two
        // entries of 3 and 1 pins and the other stages empty gives 2 frames and 4 tasks.
        for (int i = 0; i < ((List) job.get("Access")).size(); i++) {
            totalTasks += (((List) ((HashMap) ((List) job.get("Access")).get(i)).get("Pins")).size());
        }

        for (int j = 0; j < ((List) job.get("Preparation")).size(); j++) {
            totalTasks += (((List) ((HashMap) ((List) job.get("Preparation")).get(j)).get("Pins")).size());
        }

        for (int k = 0; k < ((List) job.get("Cleaning")).size(); k++) {
            totalTasks += (((List) ((HashMap) ((List) job.get("Cleaning")).get(k)).get("Pins")).size());
        }

        for (int l = 0; l < ((List) job.get("Finish")).size(); l++) {
            totalTasks += (((List) ((HashMap) ((List) job.get("Finish")).get(l)).get("Pins")).size());
        }

        return totalTasks;
    }
}
