/*
 * Holds one job request (title, dates, address map, status, assignee) together with the cleaner
 * requests made for it. The full constructor and setCleanerRequestList turn a raw list of
 * ParseObjects into OwnerObject_CleanerRequests the same way: they read fields by key and use the
 * constructor with a note when the "note" read succeeds, else the one without. The cleaner-request
 * list is created once with the object and only appended to or cleared, never replaced.
 * StartDateComparator orders requests by start date, newest first.
 */
package com.obrilix.properly.OwnerObjects;

import com.parse.ParseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OwnerObject_JobRequests implements Serializable, Cloneable {

    private String jobRequestId;
    /**
     * Created here so the no-arg constructor, the full constructor and setCleanerRequestList all
     * add into one existing list, and getCleanerRequestList never returns null.
     */
    private List<OwnerObject_CleanerRequests> cleanerRequestList = new ArrayList<>();
    private String assignedTo;
    private String jobTitle;
    private Date startDate;
    private Date endDate;
    private HashMap propertyAddress;
    private String jobRequestStatus;

    public String getJobRequestId() {
        return jobRequestId;
    }

    public void setJobRequestId(String jobRequestId) {
        this.jobRequestId = jobRequestId;
    }

    /**
     * Returns the live internal list, so changes a caller makes to it change this request.
     */
    public List<OwnerObject_CleanerRequests> getCleanerRequestList() {
        return cleanerRequestList;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public HashMap getPropertyAddress() {
        return propertyAddress;
    }

    public void setPropertyAddress(HashMap propertyAddress) {
        this.propertyAddress = propertyAddress;
    }

    public String getJobRequestStatus() {
        return jobRequestStatus;
    }

    public void setJobRequestStatus(String jobRequestStatus) {
        this.jobRequestStatus = jobRequestStatus;
    }

    public OwnerObject_JobRequests(String JobRequestId,
                                   String AssignedTo,
                                   String JobTitle,
                                   Date StartDate,
                                   Date EndDate,
                                   HashMap Address,
                                   String JobRequestStatus,
                                   List CleanerRequestList) {

        jobRequestId = JobRequestId;
        assignedTo = AssignedTo;
        jobTitle = JobTitle;
        startDate = StartDate;
        endDate = EndDate;
        propertyAddress = Address;
        jobRequestStatus = JobRequestStatus;

        // Each element must be a ParseObject and becomes one cleaner request, kept in input order;
        // an empty list leaves the list empty.
        for (int i = 0; i < CleanerRequestList.size(); i++) {

            // a request without a note falls back to the constructor without one
            try {
                // The status is stored as text and parsed, so "2" becomes Integer 2; add runs only
                // after every read succeeds, so a failure here appends nothing.
                cleanerRequestList.add(new OwnerObject_CleanerRequests(((ParseObject) CleanerRequestList.get(i))
                        .get("cleanername").toString(),
                        ((ParseObject) CleanerRequestList.get(i)).get("jobRequestId").toString(),
                        ((ParseObject) CleanerRequestList.get(i)).get("note").toString(),
                        Integer.valueOf(((ParseObject) CleanerRequestList.get(i)).get("status").toString())));
            } catch (Exception e) {
                // Reached on any exception from the first attempt, not only a missing note. It
                // reads cleanername, jobRequestId and status again, so if one of those was the
                // cause it fails again and the exception leaves the constructor.
                cleanerRequestList.add(new OwnerObject_CleanerRequests(((ParseObject) CleanerRequestList.get(i))
                        .get("cleanername").toString(),
                        ((ParseObject) CleanerRequestList.get(i)).get("jobRequestId").toString(),
                        Integer.valueOf(((ParseObject) CleanerRequestList.get(i)).get("status").toString())));
            }
        }
    }

    public OwnerObject_JobRequests() {
    }

    public void setCleanerRequestList(List CleanerRequestList) {

        // Clearing first makes each call a replacement of the whole list rather than an append.
        cleanerRequestList.clear();
        for (int i = 0; i < CleanerRequestList.size(); i++) {
            // a request without a note falls back to the constructor without one
            try {
                cleanerRequestList.add(new OwnerObject_CleanerRequests(((ParseObject) CleanerRequestList.get(i))
                        .get("cleanername").toString(),
                        ((ParseObject) CleanerRequestList.get(i)).get("jobRequestId").toString(),
                        ((ParseObject) CleanerRequestList.get(i)).get("note").toString(),
                        Integer.valueOf(((ParseObject) CleanerRequestList.get(i)).get("status").toString())));
            } catch (Exception e) {
                cleanerRequestList.add(new OwnerObject_CleanerRequests(((ParseObject) CleanerRequestList.get(i))
                        .get("cleanername").toString(),
                        ((ParseObject) CleanerRequestList.get(i)).get("jobRequestId").toString(),
                        Integer.valueOf(((ParseObject) CleanerRequestList.get(i)).get("status").toString())));
            }
        }
    }

    /**
     * Object.clone copies fields shallowly, so a clone shares this object's cleanerRequestList,
     * dates and address map, and edits to those show in both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Both start dates must be non-null. Example: s1 starts at 1000 ms and s2 at 2000 ms, so
     * StartDate2.compareTo(StartDate1) is positive and s2, the later one, sorts first.
     */
    public static Comparator<OwnerObject_JobRequests> StartDateComparator = new Comparator<OwnerObject_JobRequests>() {
        @Override
        public int compare(OwnerObject_JobRequests s1, OwnerObject_JobRequests s2) {

            final java.util.Date StartDate1 = s1.getStartDate();
            final java.util.Date StartDate2 = s2.getStartDate();

            //descending order
            return StartDate2.compareTo(StartDate1);
        }
    };
}
