/*
 * Pairs a job request with an optional job progress as a non-header HeaderSection item for an
 * owner dashboard list. Built from a progress, it looks up the matching request in
 * SingletonCache_Owner.RequestList, so that list should be filled first. Built from a request, the
 * progress stays null until setJobProgress is called.
 */
package com.obrilix.properly.OwnerSectionHeader;

import com.obrilix.properly.Misc.HeaderSection;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobProgress;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobRequests;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;

public class OwnerDashboardContent implements HeaderSection{
    private OwnerObject_JobProgress jobProgress;
    private OwnerObject_JobRequests jobRequest;

    public OwnerDashboardContent(OwnerObject_JobProgress jobProgress) {
        this.jobProgress = jobProgress;
        this.jobRequest = findJobRequestByJobRequestId(jobProgress.getJobRequestId());
    }

    public OwnerDashboardContent(OwnerObject_JobRequests jobRequest) {
        this.jobRequest = jobRequest;
        this.jobProgress = null;
    }

    /**
     * Scans the whole list and keeps the last entry whose id fits. Because it uses String.matches,
     * each stored id acts as a regular expression that must match the entire given id. With no hit
     * it returns a new empty OwnerObject_JobRequests rather than null.
     */
    private OwnerObject_JobRequests findJobRequestByJobRequestId(String jobRequestId) {
        OwnerObject_JobRequests jobRequest = new OwnerObject_JobRequests();
        for (OwnerObject_JobRequests JobRequest : SingletonCache_Owner.RequestList) {
            if (jobRequestId.matches(JobRequest.getJobRequestId())) {
                jobRequest = JobRequest;
            }
        }
        return jobRequest;
    }

    public void setJobProgress(OwnerObject_JobProgress jobProgress) {
        this.jobProgress = jobProgress;
    }

    public OwnerObject_JobRequests getJobRequest() {
        return jobRequest;
    }

    public void setJobRequest(OwnerObject_JobRequests jobRequest) {
        this.jobRequest = jobRequest;
    }

    public OwnerObject_JobProgress getJobProgress() {
        return jobProgress;
    }

    @Override
    public boolean isSection() {
        return false;
    }

}
