/*
 * Describes one photographed frame of a cleaning checklist: an image file name and URL, several
 * optional image strings, a title, a verification flag and a list of pins. It is built either
 * field by field or from a map whose "ImageFile" entry is a ParseFile and whose "Pins" entry is a
 * list of pin maps. In the map constructor every field is read inside its own try, so one missing
 * or wrongly typed entry falls back to a default and leaves the rest filled. isSelected and
 * shouldSelect are public and are read and written directly.
 */
package com.obrilix.properly.OwnerObjects;

import com.parse.ParseFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OwnerObject_CleaningFrame implements Serializable {
    private String ImageFileName;
    private String ImageFileURL;
    private String TempUri;
    /**
     * Starts as an empty list, so the map constructor can add to it and getPins returns null only
     * if null is passed through setPins or the full constructor.
     */
    private List<OwnerObject_CleaningPin> Pins = new ArrayList<>();
    public boolean isSelected = false;
    public boolean shouldSelect = false;

    private String ALAssetURL;
    private String Thumbnail;
    private String FullScreenImage;
    private String Title;
    private boolean IsVerificationNeeded;

    public OwnerObject_CleaningFrame(){

    }

    public OwnerObject_CleaningFrame(String imageUrl,
                                     String imageName) {
        this.ImageFileName = imageName;
        this.ImageFileURL = imageUrl;
    }

    public OwnerObject_CleaningFrame(String imageUrl,
                                     String imageName,
                                     String ALAssetURL,
                                     String fullScreenImage,
                                     boolean isVerificationNeeded,
                                     String thumbnail,
                                     String title,
                                     List<OwnerObject_CleaningPin> pinList,
                                     boolean isSelected,
                                     boolean shouldSelect) {
        this.ImageFileURL = imageUrl;
        this.ImageFileName = imageName;
        this.ALAssetURL = ALAssetURL;
        this.FullScreenImage = fullScreenImage;
        this.IsVerificationNeeded = isVerificationNeeded;
        this.Thumbnail = thumbnail;
        this.Title = title;
        // The caller's list object itself is stored, so later changes made through pinList show up
        // in this frame and the other way round.
        this.Pins = pinList;
        this.isSelected = isSelected;
        this.shouldSelect = shouldSelect;
    }

    public OwnerObject_CleaningFrame(String imageUrl,
                                     String imageName,
                                     String ALAssetURL,
                                     String fullScreenImage,
                                     boolean isVerificationNeeded,
                                     String thumbnail,
                                     String title,
                                     boolean isSelected,
                                     boolean shouldSelect) {
        this.ImageFileURL = imageUrl;
        this.ImageFileName = imageName;
        this.ALAssetURL = ALAssetURL;
        this.FullScreenImage = fullScreenImage;
        this.IsVerificationNeeded = isVerificationNeeded;
        this.Thumbnail = thumbnail;
        this.Title = title;
        // Replaces the initializer's list with another empty one, so frames built this way start
        // with no pins.
        this.Pins = new ArrayList<>();
        this.isSelected = isSelected;
        this.shouldSelect = shouldSelect;
    }


    /**
     * If EachFrame is not a HashMap, every cast fails inside its try: the file name and URL stay
     * null, the other strings become "", the flag false and Pins empty.
     */
    public OwnerObject_CleaningFrame(Object EachFrame) {
        try {
            // When "ImageFile" is missing or not a ParseFile, both the URL and the name stay null
            // rather than "", unlike the string fields below.
            this.ImageFileURL = ((ParseFile)((HashMap)EachFrame).get("ImageFile")).getUrl();
            this.ImageFileName = ((ParseFile)((HashMap)EachFrame).get("ImageFile")).getName();
        }catch (Exception exp) {}

        try {
            this.ALAssetURL = ((HashMap)EachFrame).get("ALAssetURL").toString();
        }catch (Exception exp) {this.ALAssetURL = "";}

        try {
            this.FullScreenImage = ((HashMap)EachFrame).get("FullScreenImage").toString();
        }catch (Exception exp) {this.FullScreenImage = "";}

        try {
            // A missing entry yields null, and unboxing null to boolean throws, which the catch
            // turns into false.
            this.IsVerificationNeeded = (Boolean)((HashMap)EachFrame).get("IsVerificationNeeded");
        }catch (Exception exp) {this.IsVerificationNeeded = false;}

        try {
            this.Thumbnail = ((HashMap)EachFrame).get("Thumbnail").toString();
        }catch (Exception exp) {this.Thumbnail = "";}

        try {
            this.Title = ((HashMap)EachFrame).get("Title").toString();
        }catch (Exception exp) {this.Title = "";}

        try {
            // If one pin fails to convert, the loop stops there; pins added before it are kept and
            // later ones are dropped.
            for (Object pin : (List)((HashMap)EachFrame).get("Pins")) {
                this.Pins.add(new OwnerObject_CleaningPin((HashMap)pin));
            }
        }catch (Exception exp) {}
    }

    /**
     * No constructor sets TempUri; it is only filled through setTempUri.
     */
    public String getTempUri() {
        return TempUri;
    }

    public void setTempUri(String tempUri) {
        TempUri = tempUri;
    }

    public void setImageFileURL(String imageFileURL) {
        ImageFileURL = imageFileURL;
    }

    public String getImageFileName() {
        return ImageFileName;
    }

    public void setImageFileName(String imageFileName) {
        ImageFileName = imageFileName;
    }

    public List<OwnerObject_CleaningPin> getPins() {
        return Pins;
    }

    public void setPins(List<OwnerObject_CleaningPin> pins) {
        Pins = pins;
    }

    public String getImageFileURL() {
        return ImageFileURL;
    }

    public boolean isVerificationNeeded() {
        return IsVerificationNeeded;
    }

    public void setVerificationNeeded(boolean verificationNeeded) {
        IsVerificationNeeded = verificationNeeded;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getALAssetURL() {
        return ALAssetURL;
    }

    public void setALAssetURL(String ALAssetURL) {
        this.ALAssetURL = ALAssetURL;
    }

    public String getThumbnail() {
        return Thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        Thumbnail = thumbnail;
    }

    public String getFullScreenImage() {
        return FullScreenImage;
    }

    public void setFullScreenImage(String fullScreenImage) {
        FullScreenImage = fullScreenImage;
    }
}
