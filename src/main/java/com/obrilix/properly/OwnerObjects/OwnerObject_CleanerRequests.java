/*
 * Holds one cleaner's reply to a job request: the cleaner's id, the request's id, an optional note
 * and an int status. Values are set through a constructor and can then be read or changed through
 * the getters and setters; being Serializable, the object can be passed whole where Java
 * serialization is used.
 */
package com.obrilix.properly.OwnerObjects;

import java.io.Serializable;

public class OwnerObject_CleanerRequests implements Serializable {
    private String cleanerId;
    private String jobRequestId;
    private String cleanerNote;
    /**
     * The status is stored and returned exactly as given; no value is checked or mapped here.
     */
    private int cleanerRequestStatus;

    public OwnerObject_CleanerRequests(String CleanerId,
                                       String JobRequestId,
                                       String CleanerNote,
                                       int CleanerRequestStatus){
        this.cleanerId = CleanerId;
        this.jobRequestId = JobRequestId;
        this.cleanerNote = CleanerNote;
        this.cleanerRequestStatus = CleanerRequestStatus;
    }

    /**
     * This constructor leaves cleanerNote null, so getCleanerNote can return null for objects
     * built this way.
     */
    public OwnerObject_CleanerRequests(String CleanerId,
                                       String JobRequestId,
                                       int CleanerRequestStatus){
        this.cleanerId = CleanerId;
        this.jobRequestId = JobRequestId;
        this.cleanerRequestStatus = CleanerRequestStatus;
    }

    public String getCleanerId() {
        return cleanerId;
    }

    public void setCleanerId(String cleanerId) {
        this.cleanerId = cleanerId;
    }

    public String getJobRequestId() {
        return jobRequestId;
    }

    public void setJobRequestId(String jobRequestId) {
        this.jobRequestId = jobRequestId;
    }

    public String getCleanerNote() {
        return cleanerNote;
    }

    public void setCleanerNote(String cleanerNote) {
        this.cleanerNote = cleanerNote;
    }

    public int getCleanerRequestStatus() {
        return cleanerRequestStatus;
    }

    public void setCleanerRequestStatus(int cleanerRequestStatus) {
        this.cleanerRequestStatus = cleanerRequestStatus;
    }
}
