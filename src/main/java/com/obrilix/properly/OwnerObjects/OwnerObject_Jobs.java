/*
 * Holds one job of an owner: ids, title, owner name, time zone, frame and task counts, and four
 * lists of OwnerObject_CleaningFrame for the cleaning, preparation, access and finish stages. The
 * ten-argument constructor builds each list from a raw list through constructList, which wraps
 * every element in a new frame. The four-string constructor sets only ids, title and owner and
 * leaves the lists null. Three static comparators sort jobs by property id, by title ignoring
 * case, or by the property's displayed name looked up through FindObjectByObjectId.
 */
package com.obrilix.properly.OwnerObjects;

import com.obrilix.properly.Misc.FindObjectByObjectId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class OwnerObject_Jobs implements Serializable {

    private String jobId;
    /**
     * The four lists stay null unless the ten-argument constructor or a setter fills them.
     */
    private ArrayList<OwnerObject_CleaningFrame> cleaningList;
    private ArrayList<OwnerObject_CleaningFrame> preparationList;
    private ArrayList<OwnerObject_CleaningFrame> accessList;
    private ArrayList<OwnerObject_CleaningFrame> finishList;

    private String ownerName;
    private String jobTitle;
    private String timeZone;
    private String propertyId;
    private int jobFrames;
    private int jobTasks;

    public String getJobId() { return jobId; }

    public String getTimeZone() { return timeZone;}

    public String getOwnerName() {
        return ownerName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public int getJobFrames() { return jobFrames; }

    /**
     * These getters return the stored lists themselves, and the setters store the caller's list
     * without copying it.
     */
    public ArrayList<OwnerObject_CleaningFrame> getFinish() { return finishList; }

    public ArrayList<OwnerObject_CleaningFrame> getCleaning() { return cleaningList; }

    public ArrayList<OwnerObject_CleaningFrame> getPreparation() { return preparationList; }

    public ArrayList<OwnerObject_CleaningFrame> getAccess() { return accessList; }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setTimeZone(String timeZone) { this.timeZone = timeZone;}

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }
    public void setJobFrames(int jobFrames) {
        this.jobFrames = jobFrames;
    }

    public void setFinishList(ArrayList<OwnerObject_CleaningFrame> finishList) { this.finishList = finishList;}

    public void setCleaningList(ArrayList<OwnerObject_CleaningFrame> cleaningList) { this.cleaningList = cleaningList; }

    public void setPreparationList(ArrayList<OwnerObject_CleaningFrame> preparationList) { this.preparationList = preparationList; }

    public void setAccessList(ArrayList<OwnerObject_CleaningFrame> accessList) { this.accessList = accessList; }

    public int getJobTasks() {
        return jobTasks;
    }
    public void setJobTasks(int jobTasks) {this.jobTasks = jobTasks; }

    public OwnerObject_Jobs() {}

    /**
     * Returns a new list with one OwnerObject_CleaningFrame per raw element, in order. An empty
     * input gives an empty list, and a null input throws in the for-each.
     */
    private ArrayList<OwnerObject_CleaningFrame> constructList (List ProgressList) {

        ArrayList<OwnerObject_CleaningFrame> progressList = new ArrayList<>();
        progressList.clear();
        for ( Object EachProgress : ProgressList ) {
            final OwnerObject_CleaningFrame eachProgress = new OwnerObject_CleaningFrame(EachProgress);
            progressList.add(eachProgress);
        }
        return progressList;
    }

    /**
     * Parameter order differs from the four-string constructor: here OwnerName comes before
     * JobTitle, there JobTitle comes first. Swapping them compiles without error because both are
     * Strings.
     */
    public OwnerObject_Jobs(String JobId,
                            List Cleaning,
                            String OwnerName,
                            String JobTitle,
                            List Preparation,
                            List Access,
                            String PropertyId,
                            List Finish,
                            int Frames,
                            int Tasks) {

        jobId = JobId;
        // Each stage list goes through constructList on its own, so every job gets its own list
        // objects; timeZone is not set here and stays null.
        cleaningList = constructList(Cleaning);
        ownerName = OwnerName;
        jobTitle = JobTitle;
        preparationList = constructList(Preparation);
        accessList = constructList(Access);
        propertyId = PropertyId;
        finishList = constructList(Finish);
        jobFrames = Frames;
        jobTasks = Tasks;
    }

    /**
     * Lists stay null and jobFrames and jobTasks stay 0, so callers reading lists or counts from
     * such a job must handle that.
     */
    public OwnerObject_Jobs(String JobId,
                            String JobTitle,
                            String OwnerName,
                            String PropertyId)  {

        jobId = JobId;
        ownerName = OwnerName;
        jobTitle = JobTitle;
        propertyId = PropertyId;

    }

    /**
     * Uses case-sensitive natural String order, and both property ids must be non-null.
     */
    public static Comparator<OwnerObject_Jobs> PropertyComparator = new Comparator<OwnerObject_Jobs>() {

        @Override
        public int compare(OwnerObject_Jobs s1, OwnerObject_Jobs s2) {

            final String id1 = s1.getPropertyId();
            final String id2 = s2.getPropertyId();

            //ascending order
            return id1.compareTo(id2);
        }
    };

    /**
     * Titles are lowercased with the default locale before comparing. Example: "apple" vs "Banana"
     * becomes "apple" vs "banana", so apple sorts first, while a plain compare would put "Banana"
     * first because 'B' is 66 and 'a' is 97.
     */
    public static Comparator<OwnerObject_Jobs> JobTitleComparator = new Comparator<OwnerObject_Jobs>() {

        @Override
        public int compare(OwnerObject_Jobs s1, OwnerObject_Jobs s2) {

            final String Title1 = s1.getJobTitle().toLowerCase();
            final String Title2 = s2.getJobTitle().toLowerCase();

            //ascending order
            return Title1.compareTo(Title2);
        }
    };

    /**
     * Looks up both names on every comparison, so a sort makes these lookups many times, not once
     * per job.
     */
    public static Comparator<OwnerObject_Jobs> PropertyDisplayedNameComparator = new Comparator<OwnerObject_Jobs>() {
        @Override
        public int compare(OwnerObject_Jobs jobOne, OwnerObject_Jobs jobTwo)
        {
            String displayedNameOne = FindObjectByObjectId.findPropertyDisplayedNameByPropertyId(jobOne.getPropertyId()).toLowerCase();
            String displayedNameTwo = FindObjectByObjectId.findPropertyDisplayedNameByPropertyId(jobTwo.getPropertyId()).toLowerCase();

            // A name that is blank after trim falls back to the property's address, so named and
            // unnamed properties sort together. The compare itself uses the untrimmed lowercased
            // text.
            if (displayedNameOne.trim().equals(""))
            {
                displayedNameOne = FindObjectByObjectId.findPropertyAddressByPropertyId(jobOne.getPropertyId()).toLowerCase();
            }
            if (displayedNameTwo.trim().equals(""))
            {
                displayedNameTwo = FindObjectByObjectId.findPropertyAddressByPropertyId(jobTwo.getPropertyId()).toLowerCase();
            }

            return displayedNameOne.compareTo(displayedNameTwo);
        }
    };
}
