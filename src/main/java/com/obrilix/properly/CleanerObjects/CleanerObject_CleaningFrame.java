/*
 * Holds one cleaning step: a category, done and verification flags, image references, a
 * report-problems map and a list of pins built from raw maps. Each pin-building constructor reads
 * Center, ImageName, DoneImageName and Note through toString and unboxes Done and Verify. If
 * building a pin with its Attachment throws, the pin is built again without one. The map-based
 * constructor reads each step field from a process map and falls back to null or false when a key
 * is missing, except ReportProblems, which falls back to an empty map. Most setters only store;
 * setVerificationImage also starts a background save.
 */
package com.obrilix.properly.CleanerObjects;

import com.parse.ParseFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CleanerObject_CleaningFrame {

    private String category;
    private boolean stepDone;
    private boolean verificationNeeded;
    private ParseFile backgroundImage;
    private String backgroundImageURL;
    private String fullScreenImage;
    private String ALAssetURL;
    private String thumbnail;
    private String title;
    /**
     * Created here so every constructor can append to it; the category-only constructor leaves it
     * empty.
     */
    private List<CleanerObject_CleaningPin> Pins = new ArrayList<CleanerObject_CleaningPin>();
    private ParseFile verificationImage;
    private String verificationImageURL;
    private HashMap reportProblems;

    /**
     * Only the category is set, so both flags are false, the image and text fields are null, and
     * Pins is empty.
     */
    public CleanerObject_CleaningFrame(String category)
    {
        this.category = category;
    }

    /**
     * verificationImageURL is not set here and stays null; the background image and its URL are
     * taken as two separate arguments.
     */
    public CleanerObject_CleaningFrame(String category, boolean isDone, boolean verification, String ALAssetURL, String Thumbnail, String FullScreenImage,  String Title, ParseFile backgroundImage, String backgroundImageURL, List Pins, HashMap ReportProblems, ParseFile verificationImage)
    {
        this.category = category;
        this.stepDone = isDone;
        this.backgroundImage = backgroundImage;
        this.backgroundImageURL = backgroundImageURL;
        this.fullScreenImage = FullScreenImage;
        this.verificationNeeded = verification;
        this.ALAssetURL = ALAssetURL;
        this.thumbnail = Thumbnail;
        this.title = Title;
        this.verificationImage = verificationImage;
        this.reportProblems = ReportProblems;

        // Pins must be non-null or the loop throws NullPointerException. Each element is cast to
        // HashMap, and a non-map element fails both in the try and again in the catch, so it
        // leaves the constructor.
        for(Object pin : Pins){
            try {
                // A missing Attachment key gives get a null, which casts without error and makes a
                // pin with no attachment. An Attachment value that is not a HashMap throws
                // ClassCastException and moves control to the catch. A null Done or Verify fails
                // on unboxing to the boolean parameters.
                this.Pins.add(new CleanerObject_CleaningPin(
                        ((HashMap) pin).get("Center").toString(), ((HashMap) pin).get("ImageName").toString(), ((HashMap) pin).get("DoneImageName").toString(),
                        ((HashMap) pin).get("Note").toString(), (Boolean) ((HashMap) pin).get("Done"), (Boolean) ((HashMap) pin).get("Verify"), (HashMap) ((HashMap) pin).get("Attachment")));
            }catch (Exception e){
                // The retry drops only the attachment. If the first attempt failed on Center,
                // ImageName, DoneImageName, Note, Done or Verify, the same expression throws again
                // here and the exception propagates from the constructor.
                this.Pins.add(new CleanerObject_CleaningPin(
                                ((HashMap) pin).get("Center").toString(),((HashMap) pin).get("ImageName").toString(), ((HashMap) pin).get("DoneImageName").toString(),
                                ((HashMap) pin).get("Note").toString(),((Boolean) ((HashMap) pin).get("Done")).booleanValue(), ((Boolean) ((HashMap) pin).get("Verify")).booleanValue()));
            }
        }
    }

    /**
     * Works like the constructor above except that it takes no verification argument, so
     * verificationNeeded stays false and verificationImageURL stays null.
     */
    public CleanerObject_CleaningFrame(String category, boolean isDone, String ALAssetURL, String Thumbnail, String FullScreenImage,  String Title, ParseFile backgroundImage, String backgroundImageURL, List Pins, HashMap ReportProblems, ParseFile verificationImage)
    {
        this.category = category;
        this.stepDone = isDone;
        this.backgroundImage = backgroundImage;
        this.backgroundImageURL = backgroundImageURL;
        this.fullScreenImage = FullScreenImage;
        this.ALAssetURL = ALAssetURL;
        this.thumbnail = Thumbnail;
        this.title = Title;
        this.verificationImage = verificationImage;
        this.reportProblems = ReportProblems;

        for(Object pin : Pins){
            try {
                this.Pins.add(new CleanerObject_CleaningPin(((HashMap) pin).get("Center").toString(), ((HashMap) pin).get("ImageName").toString(), ((HashMap) pin).get("DoneImageName").toString(),
                        ((HashMap) pin).get("Note").toString(),(Boolean) ((HashMap) pin).get("Done"), (Boolean) ((HashMap) pin).get("Verify"), (HashMap) ((HashMap) pin).get("Attachment")));
            }
            catch (Exception e){
                this.Pins.add(new CleanerObject_CleaningPin(((HashMap) pin).get("Center").toString(), ((HashMap) pin).get("ImageName").toString(), ((HashMap) pin).get("DoneImageName").toString(),
                        ((HashMap) pin).get("Note").toString(),(Boolean) ((HashMap) pin).get("Done"), (Boolean) ((HashMap) pin).get("Verify")));
            }
        }
    }

    /**
     * Each value is first read into a local and all fields are assigned only after the pins loop.
     * An exception from that loop therefore ends construction before any scalar field is set.
     */
    public CleanerObject_CleaningFrame(String category, HashMap process){
        String Category = category;
        boolean StepDone = false; //For cleaner, default step done is false;
        // Both checks are needed because a key can be present with a null value. Boolean.valueOf
        // on the text gives true only for "true" in any letter case: a Boolean TRUE becomes "true"
        // and then true, while a string "yes" gives false.
        if (process.containsKey("Done")&& process.get("Done")!=null)
        {
            StepDone = Boolean.valueOf(process.get("Done").toString());
        }
        boolean VerificationNeeded = false;
        if (process.containsKey("IsVerificationNeeded")&& process.get("IsVerificationNeeded")!=null)
        {
            VerificationNeeded = Boolean.valueOf(process.get("IsVerificationNeeded").toString());
        }
        String ALASSETURL =null;
        if (process.containsKey("ALAssetURL")&& process.get("ALAssetURL")!=null)
        {
            ALASSETURL = process.get("ALAssetURL").toString();
        }
        String Thumbnail =null;
        if (process.containsKey("Thumbnail")&& process.get("Thumbnail")!=null)
        {
            Thumbnail = process.get("Thumbnail").toString();
        }
        String FullScreenImage = null;
        if (process.containsKey("FullScreenImage")&& process.get("FullScreenImage")!=null)
        {
            FullScreenImage = process.get("FullScreenImage").toString();
        }
        String Title = null;
        if (process.containsKey("Title")&& process.get("Title")!=null)
        {
            Title = process.get("Title").toString();
        }
        // Defaults to an empty map rather than null, so getReportProblems returns a non-null map
        // for frames built this way. A value that is not a HashMap is ignored and the empty map is
        // kept.
        HashMap ReportProblems = new HashMap();
        if (process.containsKey("ReportProblems")&& process.get("ReportProblems")!=null)
        {
            if (process.get("ReportProblems") instanceof HashMap){
                ReportProblems = (HashMap) process.get("ReportProblems");
            }
        }
        ParseFile VerificationImage = null;
        String VerificatinoImageURL = null;
        if (process.containsKey("VerificationImage") && process.get("VerificationImage")!=null)
        {
            // Only the URL is kept for the verification image. The ParseFile field itself is left
            // null, so getVerificationImage returns null for frames built from a process map.
            if (process.get("VerificationImage") instanceof ParseFile){
                VerificationImage = null;
                VerificatinoImageURL = ((ParseFile) process.get("VerificationImage")).getUrl();
            }
        }
        ParseFile BackgroundImage = null;
        String BackgroundImageURL = null;
        // Unlike the verification image, the background ParseFile is stored along with its URL, so
        // getImageFile and getImageURL both return values.
        if (process.containsKey("ImageFile") && process.get("ImageFile")!=null)
        {
            if (process.get("ImageFile") instanceof ParseFile){
                BackgroundImage = (ParseFile) process.get("ImageFile");
                BackgroundImageURL = ((ParseFile) process.get("ImageFile")).getUrl();
            }
        }
        // The process map must contain Pins as a List. A missing key gives null, and the for loop
        // then throws NullPointerException.
        List Pins = (List) process.get("Pins");
        for(Object pin : Pins){
            try {
                this.Pins.add(new CleanerObject_CleaningPin(((HashMap) pin).get("Center").toString(), ((HashMap) pin).get("ImageName").toString(), ((HashMap) pin).get("DoneImageName").toString(),
                        ((HashMap) pin).get("Note").toString(), (Boolean) ((HashMap) pin).get("Done"), (Boolean) ((HashMap) pin).get("Verify"), (HashMap) ((HashMap) pin).get("Attachment")));
            }catch (Exception e){
                this.Pins.add(new CleanerObject_CleaningPin(((HashMap) pin).get("Center").toString(), ((HashMap) pin).get("ImageName").toString(), ((HashMap) pin).get("DoneImageName").toString(),
                        ((HashMap) pin).get("Note").toString(),(Boolean) ((HashMap) pin).get("Done"), (Boolean) ((HashMap) pin).get("Verify")));
            }
        }
        this.category = Category;
        this.stepDone = StepDone;
        this.backgroundImage = BackgroundImage;
        this.backgroundImageURL = BackgroundImageURL;
        this.fullScreenImage = FullScreenImage;
        this.verificationImage = VerificationImage;
        this.verificationNeeded = VerificationNeeded;
        this.verificationImageURL = VerificatinoImageURL;
        this.ALAssetURL = ALASSETURL;
        this.title = Title;
        this.thumbnail = Thumbnail;
        this.reportProblems = ReportProblems;
    }

    /**
     * Returns the stored map itself, so changes made by the caller show up in this frame.
     */
    public HashMap getReportProblems() {
        return reportProblems;
    }

    public void setReportProblems(HashMap reportProblems) {
        this.reportProblems = reportProblems;
    }

    public ParseFile getVerificationImage() {
        return verificationImage;
    }

    /**
     * saveInBackground returns before the upload finishes. The setter does not update
     * verificationImageURL, so callers that need the URL must call setVerificationImageURL
     * separately. A null clears the field without saving.
     */
    public void setVerificationImage(ParseFile verificationImage) {
        this.verificationImage = verificationImage;
        if (verificationImage!=null) this.verificationImage.saveInBackground();
    }

    public boolean isDone() {
        return stepDone;
    }

    public void setDone(boolean done) {
        stepDone = done;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ParseFile getImageFile() {
        return backgroundImage;
    }

    /**
     * Changes only the file. backgroundImageURL keeps its old value until setImageURL is called.
     */
    public void setImageFile(ParseFile image) {
        backgroundImage = image;
    }

    public boolean isVerificationNeeded() {
        return verificationNeeded;
    }

    public void setVerificationNeeded(boolean verificationNeeded) {
        this.verificationNeeded = verificationNeeded;
    }

    /**
     * Returns the live list, so adding or removing pins through it changes this frame.
     */
    public List<CleanerObject_CleaningPin> getPins() {
        return Pins;
    }

    /**
     * Replaces the list reference outright. Passing null makes getPins return null.
     */
    public void setPins(List<CleanerObject_CleaningPin> pins) {
        Pins = pins;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getALAssetURL() {
        return ALAssetURL;
    }

    public void setALAssetURL(String ALAssetURL) {
        this.ALAssetURL = ALAssetURL;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getFullScreenImage() {
        return fullScreenImage;
    }

    public void setFullScreenImage(String fullScreenImage) {
        this.fullScreenImage = fullScreenImage;
    }

    /**
     * For frames built from a process map this is the ImageFile URL read in that constructor.
     */
    public String getImageURL() {
        return backgroundImageURL;
    }

    public void setImageURL(String imageURL) {
        backgroundImageURL = imageURL;
    }

    public String getVerificationImageURL() {
        return verificationImageURL;
    }

    public void setVerificationImageURL(String verificationImageURL) {
        this.verificationImageURL = verificationImageURL;
    }

}
