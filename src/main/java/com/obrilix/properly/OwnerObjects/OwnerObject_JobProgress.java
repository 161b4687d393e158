/*
 * Holds an owner's view of one job's progress: ids, start, finish and scheduled times, an
 * incomplete task count, done and started flags, and four frame lists for the Access, Preparation,
 * Cleaning and Finish stages. The constructor converts each raw stage list of maps into
 * CleanerObject_CleaningFrame objects, tagging each frame with its stage name and keeping the
 * input order. A static comparator orders progress objects by scheduled start, latest first, for
 * sorting lists of jobs.
 */
package com.obrilix.properly.OwnerObjects;

import com.obrilix.properly.CleanerObjects.CleanerObject_CleaningFrame;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OwnerObject_JobProgress implements Serializable {
    private String jobProgressId;
    private String jobId;
    private String jobRequestId;
    /**
     * The four lists start empty so the constructor can append the converted frames.
     */
    private List<CleanerObject_CleaningFrame> accessList = new ArrayList<>();
    private List<CleanerObject_CleaningFrame> preparationList = new ArrayList<>();
    private List<CleanerObject_CleaningFrame> cleaningList = new ArrayList<>();
    private List<CleanerObject_CleaningFrame> finishList = new ArrayList<>();
    private Date finishTime;
    private Date startTime;
    private int incompleteTaskCount;
    private boolean isJobDone;
    private boolean isJobStarted;
    private Date scheduledStart;
    private Date scheduledEnd;

    /**
     * Each list argument must be non-null and hold only HashMaps: a null list throws
     * NullPointerException at size(), and a non-map element throws ClassCastException out of the
     * constructor.
     */
    public OwnerObject_JobProgress(String jobProgressId,
                                   String jobId,
                                   String jobRequestId,
                                   List accessList,
                                   List preparationList,
                                   List cleaningList,
                                   List finishList,
                                   Date finishTime,
                                   Date startTime,
                                   int incompleteTaskCount,
                                   boolean isJobDone,
                                   boolean isJobStarted,
                                   Date scheduledStart,
                                   Date scheduledEnd){
        this.jobProgressId = jobProgressId;
        this.jobId = jobId;
        this.jobRequestId = jobRequestId;
        this.finishTime = finishTime;
        this.startTime = startTime;
        this.incompleteTaskCount = incompleteTaskCount;
        this.isJobDone = isJobDone;
        this.isJobStarted = isJobStarted;
        this.scheduledStart = scheduledStart;
        this.scheduledEnd = scheduledEnd;

        this.accessList.clear();
        this.preparationList.clear();
        this.cleaningList.clear();
        this.finishList.clear();

        // For example, an accessList of two maps yields two frames, each built with the stage
        // "Access", in the same order as the input.
        for (int n = 0; n < accessList.size(); n++) {
            this.accessList.add(new CleanerObject_CleaningFrame( "Access", (HashMap)accessList.get(n)));
        }

        for (int n = 0; n < preparationList.size(); n++) {
            this.preparationList.add(new CleanerObject_CleaningFrame( "Preparation", (HashMap)preparationList.get(n)));
        }

        for (int n = 0; n < cleaningList.size(); n++) {
            this.cleaningList.add(new CleanerObject_CleaningFrame( "Cleaning", (HashMap)cleaningList.get(n)));
        }

        for (int n = 0; n < finishList.size(); n++) {
            this.finishList.add(new CleanerObject_CleaningFrame( "Finish", (HashMap)finishList.get(n)));
        }
    }

    public String getJobProgressId() {
        return jobProgressId;
    }

    public void setJobProgressId(String jobProgressId) {
        this.jobProgressId = jobProgressId;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getJobRequestId() {
        return jobRequestId;
    }

    public void setJobRequestId(String jobRequestId) {
        this.jobRequestId = jobRequestId;
    }

    public List<CleanerObject_CleaningFrame> getAccessList() {
        return accessList;
    }

    /**
     * Unlike the constructor, this setter and the three after it store the raw list as given,
     * without converting maps, so the list must already hold CleanerObject_CleaningFrame elements
     * for the getters to return usable frames.
     */
    public void setAccessList(List accessList) {
        this.accessList = accessList;
    }

    public List<CleanerObject_CleaningFrame> getPreparationList() {
        return preparationList;
    }

    public void setPreparationList(List preparationList) {
        this.preparationList = preparationList;
    }

    public List<CleanerObject_CleaningFrame> getCleaningList() {
        return cleaningList;
    }

    public void setCleaningList(List cleaningList) {
        this.cleaningList = cleaningList;
    }

    public List<CleanerObject_CleaningFrame> getFinishList() {
        return finishList;
    }

    public void setFinishList(List finishList) {
        this.finishList = finishList;
    }

    public Date getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Date finishTime) {
        this.finishTime = finishTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * The count is stored as given; nothing here recomputes it from the frame lists or keeps it in
     * step with them.
     */
    public int getIncompleteTaskCount() {
        return incompleteTaskCount;
    }

    public void setIncompleteTaskCount(int incompleteTaskCount) {
        this.incompleteTaskCount = incompleteTaskCount;
    }

    public boolean isJobDone() {
        return isJobDone;
    }

    public void setJobDone(boolean jobDone) {
        isJobDone = jobDone;
    }

    public boolean isJobStarted() {
        return isJobStarted;
    }

    public void setJobStarted(boolean jobStarted) {
        isJobStarted = jobStarted;
    }

    public Date getScheduledStart() {
        return scheduledStart;
    }

    public void setScheduledStart(Date scheduledStart) {
        this.scheduledStart = scheduledStart;
    }

    public Date getScheduledEnd() {
        return scheduledEnd;
    }

    public void setScheduledEnd(Date scheduledEnd) {
        this.scheduledEnd = scheduledEnd;
    }


    // small tool for sorting
    public static Comparator<OwnerObject_JobProgress> scheduledDateComparator = new Comparator<OwnerObject_JobProgress>() {

        @Override
        public int compare(OwnerObject_JobProgress s1, OwnerObject_JobProgress s2) {
            // Both scheduled starts must be non-null, or compareTo throws NullPointerException.
            // Swapping the arguments gives descending order: when s1 starts before s2, the result
            // is positive, so s2 is sorted first.
            Date StartDate1 = s1.getScheduledStart();
            Date StartDate2 = s2.getScheduledStart();
            //descending order
            return StartDate2.compareTo(StartDate1);
        }

    };

}
