/*
 * Carries one cleaning job request as a flat record: ids for the request, job, property, owner and
 * cleaner request, assigned, start and end dates, an int status, property details and the owner's
 * name and image. The constructor sets every field, and setters change them one at a time. Two
 * static comparators sort requests newest first, one by assigned date and one by start date. clone
 * uses Object.clone, so a copy shares its Date and HashMap objects with the original.
 */
package com.obrilix.properly.CleanerObjects;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Java serialization of an instance also writes the contents of PropertyAddress, so every value
 * stored in that map must itself be serializable.
 */
public class CleanerObject_Request implements Serializable,Cloneable{

    private String JobRequestId;
    private Date AssignedDate;
    private Date StartDate;
    private Date EndDate;
    private int JobStatus;
    private String JobTitle;
    private String JobId;
    private String PropertyId;
    private String PropertyOwnerId;
    private String PropertyNickName;
    private String PropertyNote;
    private String PropertyImgURL;
    /**
     * A raw map stored by reference, both on input through the constructor and setter and on
     * output through the getter.
     */
    private HashMap PropertyAddress;
    private String CleanerRequestId;
    private String OwnerFirstName;
    private String OwnerLastName;
    private String OwnerImgURL;
    private String RequestNote;

    public Date getAssignedDate() {
        return AssignedDate;
    }

    public void setAssignedDate(Date assignedDate) {
        AssignedDate = assignedDate;
    }

    /**
     * Sorts in descending order of assigned date, so a request assigned later comes before one
     * assigned earlier. Each request being compared must have a non-null assigned date, or
     * compareTo throws NullPointerException.
     */
    public static Comparator<CleanerObject_Request> AssignedDateComparator
            = new Comparator<CleanerObject_Request>() {
        public int compare(CleanerObject_Request s1, CleanerObject_Request s2) {
            Date StartDate1 = s1.getAssignedDate();
            Date StartDate2 = s2.getAssignedDate();
            // The arguments are swapped to reverse the natural order: if s1 is later, the call is
            // earlier.compareTo(later), which is negative, so s1 sorts first.
            return StartDate2.compareTo(StartDate1);
        }
    };

    public String getJobRequestId() {
        return JobRequestId;
    }

    public void setJobRequestId(String jobRequestId) {
        JobRequestId = jobRequestId;
    }

    public Date getStartDate() {
        return StartDate;
    }

    public void setStartDate(Date startDate) {
        StartDate = startDate;
    }

    public Date getEndDate() {
        return EndDate;
    }

    public void setEndDate(Date endDate) {
        EndDate = endDate;
    }

    public int getJobStatus() {
        return JobStatus;
    }

    public void setJobStatus(int jobStatus) {
        JobStatus = jobStatus;
    }

    public String getJobTitle() {
        return JobTitle;
    }

    public void setJobTitle(String jobTitle) {
        JobTitle = jobTitle;
    }

    public String getJobId() {
        return JobId;
    }

    public void setJobId(String jobId) {
        JobId = jobId;
    }

    public String getPropertyId() {
        return PropertyId;
    }

    public void setPropertyId(String propertyId) {
        PropertyId = propertyId;
    }

    public String getPropertyOwnerId() {
        return PropertyOwnerId;
    }

    public void setPropertyOwnerId(String propertyOwnerId) {
        PropertyOwnerId = propertyOwnerId;
    }

    public String getPropertyNickName() {
        return PropertyNickName;
    }

    public void setPropertyNickName(String propertyNickName) {
        PropertyNickName = propertyNickName;
    }

    public String getPropertyNote() {
        return PropertyNote;
    }

    public void setPropertyNote(String propertyNote) {
        PropertyNote = propertyNote;
    }

    public String getPropertyImgURL() {
        return PropertyImgURL;
    }

    public void setPropertyImgURL(String propertyImgURL) {
        PropertyImgURL = propertyImgURL;
    }

    public HashMap getPropertyAddress() {
        return PropertyAddress;
    }

    public void setPropertyAddress(HashMap propertyAddress) {
        PropertyAddress = propertyAddress;
    }

    public String getCleanerRequestId() {
        return CleanerRequestId;
    }

    public void setCleanerRequestId(String cleanerRequestId) {
        CleanerRequestId = cleanerRequestId;
    }

    public String getOwnerFirstName() {
        return OwnerFirstName;
    }

    public void setOwnerFirstName(String ownerFirstName) {
        OwnerFirstName = ownerFirstName;
    }

    public String getOwnerLastName() {
        return OwnerLastName;
    }

    public void setOwnerLastName(String ownerLastName) {
        OwnerLastName = ownerLastName;
    }

    public String getOwnerImgURL() {
        return OwnerImgURL;
    }

    public void setOwnerImgURL(String ownerImgURL) {
        OwnerImgURL = ownerImgURL;
    }

    public String getRequestNote() {
        return RequestNote;
    }

    public void setRequestNote(String requestNote) {
        RequestNote = requestNote;
    }

    /**
     * Same descending order as AssignedDateComparator, but keyed on the start date. It needs
     * non-null start dates on both requests.
     */
    public static Comparator<CleanerObject_Request> StartDateComparator
            = new Comparator<CleanerObject_Request>() {
        public int compare(CleanerObject_Request s1, CleanerObject_Request s2) {
            Date StartDate1 = s1.getStartDate();
            Date StartDate2 = s2.getStartDate();
            return StartDate2.compareTo(StartDate1);
        }
    };

    /**
     * Stores every argument as given without any checks. Null dates are accepted here but will
     * break whichever comparator reads them.
     */
    public CleanerObject_Request(String jobRequestId, Date assignedDate, Date startDate, Date endDate, int jobStatus, String jobTitle, String jobId, String propertyId, String propertyOwnerId, String propertyNickName, String propertyNote, String propertyImgURL, HashMap propertyAddress, String cleanerRequestId, String ownerFirstName, String ownerLastName, String ownerImgURL, String requestNote) {
        JobRequestId = jobRequestId;
        AssignedDate = assignedDate;
        StartDate = startDate;
        EndDate = endDate;
        JobStatus = jobStatus;
        JobTitle = jobTitle;
        JobId = jobId;
        PropertyId = propertyId;
        PropertyOwnerId = propertyOwnerId;
        PropertyNickName = propertyNickName;
        PropertyNote = propertyNote;
        PropertyImgURL = propertyImgURL;
        PropertyAddress = propertyAddress;
        CleanerRequestId = cleanerRequestId;
        OwnerFirstName = ownerFirstName;
        OwnerLastName = ownerLastName;
        OwnerImgURL = ownerImgURL;
        RequestNote = requestNote;
    }

    /**
     * The copy is shallow: clone and original share the same Date objects and address map, so
     * changing a Date through setTime or editing the map affects both. Reassigning a field with a
     * setter affects only one of them.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
