/*
 * Holds, in static fields shared by the whole process, the progress of one cleaning job: two id
 * strings, start and finish dates, a count, two flags, and four lists of
 * CleanerObject_CleaningFrame for the Access, Preparation, Cleaning and Finish stages. Callers
 * fill it in one of two ways: in one pass through setSingletonCache_CurrentJobProgress, or piece
 * by piece through the scalar setters and the four per-stage list setters. Each list setter turns
 * a raw list of HashMap entries into frame objects. Each list setter empties its own list first,
 * so a later call replaces what an earlier one loaded rather than adding to it. Readers then take
 * the live lists from the getters.
 */
package com.obrilix.properly.SingletonCache;

import android.util.Log;

import com.obrilix.properly.CleanerObjects.CleanerObject_CleaningFrame;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * All state is static, so every instance from getInstance and every caller reads and writes the
 * same values; a field changes only when a method here assigns it or clears its list.
 */
public class SingletonCleaner_CurrentJobProgress {

    /**
     * Both flags default to false and IncompleteTasksCount to 0 until a setter or
     * setSingletonCache_CurrentJobProgress assigns them.
     */
    public static boolean IsJobStarted;
    public static boolean IsJobDone;
    public static int IncompleteTasksCount;
    /**
     * Both ids start as null; setCurrentjobProgress and setSingletonCache_CurrentJobProgress
     * overwrite them with whatever is passed, null included.
     */
    public static String JobRequestId;
    public static String JobProgressId;
    /**
     * Both dates start as null; only their setters and setSingletonCache_CurrentJobProgress assign
     * them, so setCurrentjobProgress leaves earlier dates in place.
     */
    public static Date StartTime;
    public static Date FinishTime;

    /**
     * Each raw list holds frames built with its matching stage name. The lists are created once
     * and afterwards only cleared and refilled, never replaced, so a reference taken from a getter
     * still sees later reloads.
     */
    public static List Cleaning = new ArrayList();
    public static List Access = new ArrayList();
    public static List Preparation = new ArrayList();
    public static List Finish = new ArrayList();

    /**
     * Returns a fresh object on each call; since every field is static, it carries no state of its
     * own and any two results behave the same.
     */
    public static SingletonCleaner_CurrentJobProgress getInstance(){return new SingletonCleaner_CurrentJobProgress();}

    /**
     * Empties only the four stage lists; ids, dates, count and flags keep their previous values,
     * so a caller needing a full reset must assign those too.
     */
    public static void clear(){
        Access.clear();
        Preparation.clear();
        Cleaning.clear();
        Finish.clear();
    }

    public static String getJobRequestId() {
        return JobRequestId;
    }

    public static void setJobRequestId(String jobRequestId) {
        JobRequestId = jobRequestId;
    }

    public static String getJobProgressId() {
        return JobProgressId;
    }

    public static void setJobProgressId(String Cleaner_JobProgressId) {
        JobProgressId = Cleaner_JobProgressId;
    }

    public static Date getStartTime() {
        return StartTime;
    }

    public static void setStartTime(Date startTime) {
        StartTime = startTime;
    }

    public static Date getFinishTime() {
        return FinishTime;
    }

    public static void setFinishTime(Date finishTime) {
        FinishTime = finishTime;
    }

    public static int getIncompleteTasksCount() {
        return IncompleteTasksCount;
    }

    /**
     * Stores the value as given; nothing here compares it with the number of undone frames or
     * updates it when frames are loaded.
     */
    public static void setIncompleteTasksCount(int incompleteTasksCount) {
        IncompleteTasksCount = incompleteTasksCount;
    }

    public static boolean isJobDone() {
        return IsJobDone;
    }

    /**
     * Independent of IsJobStarted: marking the job done does not mark it started.
     */
    public static void setJobDone(boolean jobDone) {
        IsJobDone = jobDone;
    }

    public static boolean isJobStarted() {
        return IsJobStarted;
    }

    public static void setJobStarted(boolean jobStarted) {
        IsJobStarted = jobStarted;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show to every other
     * reader. The conversion from the raw field is unchecked and compiles because the field is
     * raw; the lists hold only frames when filled through this class.
     */
    public static List<CleanerObject_CleaningFrame> getCleaning() {
        return Cleaning;
    }

    public static List<CleanerObject_CleaningFrame> getAccess() {
        return Access;
    }

    public static List<CleanerObject_CleaningFrame> getPreparation() {
        return Preparation;
    }

    public static List<CleanerObject_CleaningFrame> getFinish() {
        return Finish;
    }

    /**
     * The argument must be non-null with HashMap elements; a null argument throws
     * NullPointerException from size() after the list has already been emptied, leaving it empty.
     */
    public static void setCleaning(List cleaning){
        try{
            // Clearing before the loop makes the call a full replace: calling twice with the same
            // 3 entries leaves 3 frames, not 6.
            Cleaning.clear();
        }catch (Exception ex){}

        // Entries are appended in input order and never deduplicated. An entry that fails both
        // attempts is dropped and later indices shift: with 3 inputs where the second lacks
        // "Title", the list holds 2 frames and input 3 sits at index 1.
        for(int j = 0; j < cleaning.size(); j++){
            try{
                // First attempt uses the constructor that takes IsVerificationNeeded. "Done" goes
                // through toString and Boolean.valueOf, so Boolean true or the text "TRUE" gives
                // true, and other text such as "yes" gives false. A missing "Done", "ALAssetURL",
                // "Thumbnail", "FullScreenImage", "Title" or "ImageFile" throws
                // NullPointerException. A string "true" for IsVerificationNeeded throws
                // ClassCastException, and a present VerificationImage that is not a ParseFile
                // throws too.
                Cleaning.add(new CleanerObject_CleaningFrame("Cleaning", Boolean.valueOf(((HashMap)cleaning.get(j)).get("Done").toString()),
                        ((Boolean)((HashMap)cleaning.get(j)).get("IsVerificationNeeded")).booleanValue(),((HashMap)cleaning.get(j)).get("ALAssetURL").toString(),
                        ((HashMap)cleaning.get(j)).get("Thumbnail").toString(), ((HashMap)cleaning.get(j)).get("FullScreenImage").toString(),
                        ((HashMap)cleaning.get(j)).get("Title").toString(),(ParseFile)((HashMap)cleaning.get(j)).get("ImageFile"),
                        ((ParseFile)((HashMap)cleaning.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)cleaning.get(j)).get("Pins")),
                        (HashMap)((HashMap)cleaning.get(j)).get("ReportProblems"),
                        ((HashMap) cleaning.get(j)).containsKey("VerificationImage") ? (ParseFile)((HashMap) cleaning.get(j)).get("VerificationImage") : null));
            }catch(Exception ex1){
                // Any failure above is caught and the entry retried with the constructor lacking
                // IsVerificationNeeded, so entries with that key absent or holding a non-Boolean
                // still load.
                try{
                    // Same reads as the first attempt minus IsVerificationNeeded; a fault both
                    // attempts share, such as a missing "Done" or a null ImageFile, fails here as
                    // well and the entry is skipped with no log.
                    Cleaning.add(new CleanerObject_CleaningFrame("Cleaning", Boolean.valueOf(((HashMap)cleaning.get(j)).get("Done").toString()),
                            ((HashMap)cleaning.get(j)).get("ALAssetURL").toString(),
                            ((HashMap)cleaning.get(j)).get("Thumbnail").toString(), ((HashMap)cleaning.get(j)).get("FullScreenImage").toString(),
                            ((HashMap)cleaning.get(j)).get("Title").toString(),(ParseFile)((HashMap)cleaning.get(j)).get("ImageFile"),
                            ((ParseFile)((HashMap)cleaning.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)cleaning.get(j)).get("Pins")),
                            (HashMap)((HashMap)cleaning.get(j)).get("ReportProblems"),
                            ((HashMap) cleaning.get(j)).containsKey("VerificationImage") ? (ParseFile)((HashMap) cleaning.get(j)).get("VerificationImage") : null));
                }catch(Exception ex2){}
            }
        }
    }

    /**
     * Same replace-and-convert steps as setCleaning, tagging each frame "Access"; the key rules,
     * the two attempts and the dropping of failed entries are as described there.
     */
    public static void setAccess(List access){
        try{
            Access.clear();
        }catch (Exception ex){}

        for(int j = 0; j < access.size(); j++){
            try{
                Access.add(new CleanerObject_CleaningFrame("Access", Boolean.valueOf(((HashMap)access.get(j)).get("Done").toString()),
                        ((Boolean)((HashMap)access.get(j)).get("IsVerificationNeeded")).booleanValue(),((HashMap)access.get(j)).get("ALAssetURL").toString(),
                        ((HashMap)access.get(j)).get("Thumbnail").toString(), ((HashMap)access.get(j)).get("FullScreenImage").toString(),
                        ((HashMap)access.get(j)).get("Title").toString(),(ParseFile)((HashMap)access.get(j)).get("ImageFile"),
                        ((ParseFile)((HashMap)access.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)access.get(j)).get("Pins")),
                        (HashMap)((HashMap)access.get(j)).get("ReportProblems"),
                        ((HashMap) access.get(j)).containsKey("VerificationImage") ? (ParseFile)((HashMap) access.get(j)).get("VerificationImage") : null));
            }catch(Exception ex1){
                // Retry without IsVerificationNeeded; a second failure drops this entry silently.
                try{
                    Access.add(new CleanerObject_CleaningFrame("Access", Boolean.valueOf(((HashMap)access.get(j)).get("Done").toString()),
                            ((HashMap)access.get(j)).get("ALAssetURL").toString(),
                            ((HashMap)access.get(j)).get("Thumbnail").toString(), ((HashMap)access.get(j)).get("FullScreenImage").toString(),
                            ((HashMap)access.get(j)).get("Title").toString(),(ParseFile)((HashMap)access.get(j)).get("ImageFile"),
                            ((ParseFile)((HashMap)access.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)access.get(j)).get("Pins")),
                            (HashMap)((HashMap)access.get(j)).get("ReportProblems"),
                            ((HashMap) access.get(j)).containsKey("VerificationImage") ? (ParseFile)((HashMap) access.get(j)).get("VerificationImage") : null));
                }catch(Exception ex2){}
            }
        }
    }

    /**
     * Same replace-and-convert steps as setCleaning, tagging each frame "Preparation"; a null
     * argument likewise leaves this list empty and throws.
     */
    public static void setPreparation(List preparation){
        try{
            Preparation.clear();
        }catch (Exception ex){}

        for(int j = 0; j < preparation.size(); j++){
            try{
                Preparation.add(new CleanerObject_CleaningFrame("Preparation", Boolean.valueOf(((HashMap)preparation.get(j)).get("Done").toString()),
                        ((Boolean)((HashMap)preparation.get(j)).get("IsVerificationNeeded")).booleanValue(),((HashMap)preparation.get(j)).get("ALAssetURL").toString(),
                        ((HashMap)preparation.get(j)).get("Thumbnail").toString(), ((HashMap)preparation.get(j)).get("FullScreenImage").toString(),
                        ((HashMap)preparation.get(j)).get("Title").toString(),(ParseFile)((HashMap)preparation.get(j)).get("ImageFile"),
                        ((ParseFile)((HashMap)preparation.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)preparation.get(j)).get("Pins")),
                        (HashMap)((HashMap)preparation.get(j)).get("ReportProblems"),
                        ((HashMap) preparation.get(j)).containsKey("VerificationImage") ? (ParseFile)((HashMap) preparation.get(j)).get("VerificationImage") : null));
            }catch(Exception ex1){
                // Retry without IsVerificationNeeded; a second failure drops this entry silently.
                try{
                    Preparation.add(new CleanerObject_CleaningFrame("Preparation", Boolean.valueOf(((HashMap)preparation.get(j)).get("Done").toString()),
                            ((HashMap)preparation.get(j)).get("ALAssetURL").toString(),
                            ((HashMap)preparation.get(j)).get("Thumbnail").toString(), ((HashMap)preparation.get(j)).get("FullScreenImage").toString(),
                            ((HashMap)preparation.get(j)).get("Title").toString(),(ParseFile)((HashMap)preparation.get(j)).get("ImageFile"),
                            ((ParseFile)((HashMap)preparation.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)preparation.get(j)).get("Pins")),
                            (HashMap)((HashMap)preparation.get(j)).get("ReportProblems"),
                            ((HashMap) preparation.get(j)).containsKey("VerificationImage") ? (ParseFile)((HashMap) preparation.get(j)).get("VerificationImage") : null));
                }catch(Exception ex2){}
            }
        }
    }

    /**
     * Same replace-and-convert steps as setCleaning, tagging each frame "Finish"; entries keep
     * input order minus any that fail both attempts.
     */
    public static void setFinish(List finish){
        try{
            Finish.clear();
        }catch (Exception ex){}

        for(int j = 0; j < finish.size(); j++){
            try{
                Finish.add(new CleanerObject_CleaningFrame("Finish", Boolean.valueOf(((HashMap)finish.get(j)).get("Done").toString()),
                        ((Boolean)((HashMap)finish.get(j)).get("IsVerificationNeeded")).booleanValue(),((HashMap)finish.get(j)).get("ALAssetURL").toString(),
                        ((HashMap)finish.get(j)).get("Thumbnail").toString(), ((HashMap)finish.get(j)).get("FullScreenImage").toString(),
                        ((HashMap)finish.get(j)).get("Title").toString(),(ParseFile)((HashMap)finish.get(j)).get("ImageFile"),
                        ((ParseFile)((HashMap)finish.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)finish.get(j)).get("Pins")),
                        (HashMap)((HashMap)finish.get(j)).get("ReportProblems"),
                        ((HashMap) finish.get(j)).containsKey("VerificationImage") ? (ParseFile)((HashMap) finish.get(j)).get("VerificationImage") : null));
            }catch(Exception ex1){
                // Retry without IsVerificationNeeded; a second failure drops this entry silently.
                try{
                    Finish.add(new CleanerObject_CleaningFrame("Finish", Boolean.valueOf(((HashMap)finish.get(j)).get("Done").toString()),
                            ((HashMap)finish.get(j)).get("ALAssetURL").toString(),
                            ((HashMap)finish.get(j)).get("Thumbnail").toString(), ((HashMap)finish.get(j)).get("FullScreenImage").toString(),
                            ((HashMap)finish.get(j)).get("Title").toString(),(ParseFile)((HashMap)finish.get(j)).get("ImageFile"),
                            ((ParseFile)((HashMap)finish.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)finish.get(j)).get("Pins")),
                            (HashMap)((HashMap)finish.get(j)).get("ReportProblems"),
                            ((HashMap) finish.get(j)).containsKey("VerificationImage") ? (ParseFile)((HashMap) finish.get(j)).get("VerificationImage") : null));
                }catch(Exception ex2){}
            }
        }
    }

    /**
     * Empties the four lists and stores only the two ids. Dates, count and flags keep what an
     * earlier call set, and the lists stay empty until the per-stage setters refill them.
     */
    public static void setCurrentjobProgress(String jobRequestId, String cleaner_jobProgressId, ParseObject cleaner_jobProgressObj){
        try{
            clear();
        }catch (Exception ex){
            // A failure while clearing is logged at debug level, and the ids are still assigned
            // afterwards.
            Log.d("SingleCleaner_CurrentJobProgress", "setSingletonCache_CurrentJobProgress Error: " + ex.toString());
        }

        JobRequestId = jobRequestId;
        JobProgressId = cleaner_jobProgressId;
    }

    /**
     * Loads a whole job at once: clears the lists, assigns every scalar, then converts the raw
     * lists in the order Access, Preparation, Cleaning, Finish, which is not the argument order.
     * Each list argument must be non-null. A null one throws an uncaught NullPointerException
     * after the scalars and earlier stages are filled. For example, a null cleaning list leaves
     * Access and Preparation loaded while Cleaning and Finish stay empty.
     */
    public static void setSingletonCache_CurrentJobProgress(String jobRequestId, String cleaner_jobProgressId, Date startTime, Date finishTime,
                                                            List cleaning, List access, List preparation, List finish, int incompleteTasksCount, boolean isJobDone, boolean isJobStarted){
       try{
            clear();
       }catch (Exception ex){
            Log.d("SingleCleaner_CurrentJobProgress", "setSingletonCache_CurrentJobProgress Error: " + ex.toString());
        }

        JobRequestId = jobRequestId;
        JobProgressId = cleaner_jobProgressId;
        StartTime = startTime;
        FinishTime = finishTime;
        IncompleteTasksCount = incompleteTasksCount;
        IsJobDone = isJobDone;
        // Copies the argument, with the same effect as assigning isJobStarted directly.
        if(isJobStarted){
            IsJobStarted = true;
        }else{
            IsJobStarted = false;
        }

        // Access Content
        for(int j = 0; j < access.size(); j++){
            try{
                // Unlike setAccess, two reads here are lenient: a missing or null "Done" gives
                // false instead of throwing, and a VerificationImage that is absent or not a
                // ParseFile gives null. So an entry with "Done" null loads here as not done but is
                // dropped by setAccess. The other keys still throw as in setCleaning.
                Access.add(new CleanerObject_CleaningFrame("Access",
                        ((HashMap)access.get(j)).containsKey("Done") && ((HashMap)access.get(j)).get("Done") != null ?
                                Boolean.valueOf(((HashMap)access.get(j)).get("Done").toString()) : false,
                        ((Boolean)((HashMap)access.get(j)).get("IsVerificationNeeded")).booleanValue(),((HashMap)access.get(j)).get("ALAssetURL").toString(),
                        ((HashMap)access.get(j)).get("Thumbnail").toString(), ((HashMap)access.get(j)).get("FullScreenImage").toString(),
                        ((HashMap)access.get(j)).get("Title").toString(),(ParseFile)((HashMap)access.get(j)).get("ImageFile"),
                        ((ParseFile)((HashMap)access.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)access.get(j)).get("Pins")),
                        (HashMap)((HashMap)access.get(j)).get("ReportProblems"),
                        ((HashMap) access.get(j)).containsKey("VerificationImage") && ((HashMap) access.get(j)).get("VerificationImage") instanceof ParseFile ?
                                (ParseFile)((HashMap) access.get(j)).get("VerificationImage") : null));
            }catch(Exception ex1){
                // Retry without IsVerificationNeeded. With the lenient reads, the remaining causes
                // of a drop are a missing string key, a missing or non-ParseFile ImageFile, a
                // non-List "Pins" or a non-HashMap "ReportProblems".
                try{
                    Access.add(new CleanerObject_CleaningFrame("Access",
                            ((HashMap)access.get(j)).containsKey("Done") && ((HashMap)access.get(j)).get("Done") != null ?
                                    Boolean.valueOf(((HashMap)access.get(j)).get("Done").toString()) : false,
                            ((HashMap)access.get(j)).get("ALAssetURL").toString(),
                            ((HashMap)access.get(j)).get("Thumbnail").toString(), ((HashMap)access.get(j)).get("FullScreenImage").toString(),
                            ((HashMap)access.get(j)).get("Title").toString(),(ParseFile)((HashMap)access.get(j)).get("ImageFile"),
                            ((ParseFile)((HashMap)access.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)access.get(j)).get("Pins")),
                            (HashMap)((HashMap)access.get(j)).get("ReportProblems"),
                            ((HashMap) access.get(j)).containsKey("VerificationImage") && ((HashMap) access.get(j)).get("VerificationImage") instanceof ParseFile ?
                                    (ParseFile)((HashMap) access.get(j)).get("VerificationImage") : null));
                }catch(Exception ex2){}
            }
        }

        // Preparation Content
        for(int j = 0; j < preparation.size(); j++){
            try{
                // Same lenient "Done" and VerificationImage reads as the Access loop, tagged
                // "Preparation"; a non-Boolean IsVerificationNeeded falls through to the retry
                // below.
                Preparation.add(new CleanerObject_CleaningFrame("Preparation",
                        ((HashMap)preparation.get(j)).containsKey("Done") && ((HashMap)preparation.get(j)).get("Done") != null ?
                                Boolean.valueOf(((HashMap)preparation.get(j)).get("Done").toString()) : false,
                        ((Boolean)((HashMap)preparation.get(j)).get("IsVerificationNeeded")).booleanValue(),
                        ((HashMap)preparation.get(j)).get("ALAssetURL").toString(),
                        ((HashMap)preparation.get(j)).get("Thumbnail").toString(), ((HashMap)preparation.get(j)).get("FullScreenImage").toString(),
                        ((HashMap)preparation.get(j)).get("Title").toString(),(ParseFile)((HashMap)preparation.get(j)).get("ImageFile"),
                        ((ParseFile)((HashMap)preparation.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)preparation.get(j)).get("Pins")),
                        (HashMap)((HashMap)preparation.get(j)).get("ReportProblems"),
                        ((HashMap) preparation.get(j)).containsKey("VerificationImage") && ((HashMap) preparation.get(j)).get("VerificationImage") instanceof ParseFile ?
                                (ParseFile)((HashMap) preparation.get(j)).get("VerificationImage") : null));
            }catch(Exception ex1){
                // Retry without IsVerificationNeeded; a second failure drops the entry with no
                // log, shifting later Preparation indices down by one.
                try{
                    Preparation.add(new CleanerObject_CleaningFrame("Preparation",
                            ((HashMap)preparation.get(j)).containsKey("Done") && ((HashMap)preparation.get(j)).get("Done") != null ?
                                    Boolean.valueOf(((HashMap)preparation.get(j)).get("Done").toString()) : false,
                            ((HashMap)preparation.get(j)).get("ALAssetURL").toString(),
                            ((HashMap)preparation.get(j)).get("Thumbnail").toString(), ((HashMap)preparation.get(j)).get("FullScreenImage").toString(),
                            ((HashMap)preparation.get(j)).get("Title").toString(),(ParseFile)((HashMap)preparation.get(j)).get("ImageFile"),
                            ((ParseFile)((HashMap)preparation.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)preparation.get(j)).get("Pins")),
                            (HashMap)((HashMap)preparation.get(j)).get("ReportProblems"),
                            ((HashMap) preparation.get(j)).containsKey("VerificationImage") && ((HashMap) preparation.get(j)).get("VerificationImage") instanceof ParseFile ?
                                    (ParseFile)((HashMap) preparation.get(j)).get("VerificationImage") : null));
                }catch(Exception ex2){}
            }
        }

        // Cleaning Content
        for(int j = 0; j < cleaning.size(); j++){
            try{
                // Same lenient reads as the Access loop, tagged "Cleaning"; this runs only after
                // Access and Preparation are fully loaded.
                Cleaning.add(new CleanerObject_CleaningFrame("Cleaning",
                        ((HashMap)cleaning.get(j)).containsKey("Done") && ((HashMap)cleaning.get(j)).get("Done") != null ?
                                Boolean.valueOf(((HashMap)cleaning.get(j)).get("Done").toString()) : false,
                        ((Boolean)((HashMap)cleaning.get(j)).get("IsVerificationNeeded")).booleanValue(),
                        ((HashMap)cleaning.get(j)).get("ALAssetURL").toString(),
                        ((HashMap)cleaning.get(j)).get("Thumbnail").toString(), ((HashMap)cleaning.get(j)).get("FullScreenImage").toString(),
                        ((HashMap)cleaning.get(j)).get("Title").toString(),(ParseFile)((HashMap)cleaning.get(j)).get("ImageFile"),
                        ((ParseFile)((HashMap)cleaning.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)cleaning.get(j)).get("Pins")),
                        (HashMap)((HashMap)cleaning.get(j)).get("ReportProblems"),
                        ((HashMap) cleaning.get(j)).containsKey("VerificationImage") && ((HashMap) cleaning.get(j)).get("VerificationImage") instanceof ParseFile ?
                                (ParseFile)((HashMap) cleaning.get(j)).get("VerificationImage") : null));
            }catch(Exception ex1){
                // Retry without IsVerificationNeeded; a second failure drops the entry with no
                // log, shifting later Cleaning indices down by one.
                try{
                    Cleaning.add(new CleanerObject_CleaningFrame("Cleaning",
                            ((HashMap)cleaning.get(j)).containsKey("Done") && ((HashMap)cleaning.get(j)).get("Done") != null ?
                                    Boolean.valueOf(((HashMap)cleaning.get(j)).get("Done").toString()) : false,
                            ((HashMap)cleaning.get(j)).get("ALAssetURL").toString(),
                            ((HashMap)cleaning.get(j)).get("Thumbnail").toString(), ((HashMap)cleaning.get(j)).get("FullScreenImage").toString(),
                            ((HashMap)cleaning.get(j)).get("Title").toString(),(ParseFile)((HashMap)cleaning.get(j)).get("ImageFile"),
                            ((ParseFile)((HashMap)cleaning.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)cleaning.get(j)).get("Pins")),
                            (HashMap)((HashMap)cleaning.get(j)).get("ReportProblems"),
                            ((HashMap) cleaning.get(j)).containsKey("VerificationImage") && ((HashMap) cleaning.get(j)).get("VerificationImage") instanceof ParseFile ?
                                    (ParseFile)((HashMap) cleaning.get(j)).get("VerificationImage") : null));
                }catch(Exception ex2){}
            }
        }

        // Finish Content
        for(int j = 0; j < finish.size(); j++){
            try{
                // Same lenient reads as the Access loop, tagged "Finish"; this is the last stage
                // loaded, so it is filled only when all three earlier list arguments were
                // non-null.
                Finish.add(new CleanerObject_CleaningFrame("Finish",
                        ((HashMap)finish.get(j)).containsKey("Done") && ((HashMap)finish.get(j)).get("Done") != null ?
                                Boolean.valueOf(((HashMap)finish.get(j)).get("Done").toString()) : false,
                        ((Boolean)((HashMap)finish.get(j)).get("IsVerificationNeeded")).booleanValue(),
                        ((HashMap)finish.get(j)).get("ALAssetURL").toString(),
                        ((HashMap)finish.get(j)).get("Thumbnail").toString(), ((HashMap)finish.get(j)).get("FullScreenImage").toString(),
                        ((HashMap)finish.get(j)).get("Title").toString(),(ParseFile)((HashMap)finish.get(j)).get("ImageFile"),
                        ((ParseFile)((HashMap)finish.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)finish.get(j)).get("Pins")),
                        (HashMap)((HashMap)finish.get(j)).get("ReportProblems"),
                        ((HashMap) finish.get(j)).containsKey("VerificationImage") && ((HashMap) finish.get(j)).get("VerificationImage") instanceof ParseFile ?
                                (ParseFile)((HashMap) finish.get(j)).get("VerificationImage") : null));
            }catch(Exception ex1){
                // Retry without IsVerificationNeeded; a second failure drops the entry with no
                // log, leaving Finish shorter than its input.
                try{
                    Finish.add(new CleanerObject_CleaningFrame("Finish",
                            ((HashMap)finish.get(j)).containsKey("Done") && ((HashMap)finish.get(j)).get("Done") != null ?
                                    Boolean.valueOf(((HashMap)finish.get(j)).get("Done").toString()) : false,
                            ((HashMap)finish.get(j)).get("ALAssetURL").toString(),
                            ((HashMap)finish.get(j)).get("Thumbnail").toString(), ((HashMap)finish.get(j)).get("FullScreenImage").toString(),
                            ((HashMap)finish.get(j)).get("Title").toString(),(ParseFile)((HashMap)finish.get(j)).get("ImageFile"),
                            ((ParseFile)((HashMap)finish.get(j)).get("ImageFile")).getUrl(), ((List)((HashMap)finish.get(j)).get("Pins")),
                            (HashMap)((HashMap)finish.get(j)).get("ReportProblems"),
                            ((HashMap) finish.get(j)).containsKey("VerificationImage") && ((HashMap) finish.get(j)).get("VerificationImage") instanceof ParseFile ?
                                    (ParseFile)((HashMap) finish.get(j)).get("VerificationImage") : null));
                }catch(Exception ex2){}
            }
        }
    }
}
