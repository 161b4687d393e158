package com.obrilix.properly.SingletonCache;

import com.obrilix.properly.OwnerObjects.OwnerObject_JobProgress;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobRequests;

/**
 * Process-wide holder of the dashboard item currently selected: one job request and its
 * progress. The progress is null when the job has not started. The objects given are kept as
 * they are, not copied, so changes made through them are seen by every caller.
 */
public class SingletonOwner_CurrentDashboard {

    public static OwnerObject_JobRequests JobRequest;
    public static OwnerObject_JobProgress JobProgress;

    /**
     * All fields are static, so every instance shares the same selection.
     */
    public static SingletonOwner_CurrentDashboard getInstance(){return new SingletonOwner_CurrentDashboard();}

    public static void setCurrentDashboard(OwnerObject_JobRequests jobRequest, OwnerObject_JobProgress jobProgress) {
        JobRequest = jobRequest;
        JobProgress = jobProgress;
    }

    public static OwnerObject_JobRequests getJobRequest() {
        return JobRequest;
    }

    public static void setJobRequest(OwnerObject_JobRequests jobRequest) {
        JobRequest = jobRequest;
    }

    public static OwnerObject_JobProgress getJobProgress() {
        return JobProgress;
    }

    public static void setJobProgress(OwnerObject_JobProgress jobProgress) {
        JobProgress = jobProgress;
    }
}
