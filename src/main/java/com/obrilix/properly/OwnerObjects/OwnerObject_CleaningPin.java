/*
 * Models one pin marked on a frame image: a center string, the image names, a note, done and
 * verify flags and an optional attachment. The map constructor turns a decoded pin map into this
 * object and, when the map has an "Attachment" entry, builds the attachment from that nested map.
 */
package com.obrilix.properly.OwnerObjects;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

public class OwnerObject_CleaningPin implements Serializable {
    /**
     * Both flags default to false; after construction only setDone and setVerify change them.
     */
    private boolean Done, Verify;
    private String ImageName;
    private String Note;
    private String DoneImageName;

    // attachment info
    private OwnerObject_CleaningPinAttachment Attachment;

    public String getCenter() {
        return Center;
    }

    public void setCenter(String center) {
        Center = center;
    }

    /**
     * Center is kept as the raw string supplied by the caller or the map; it is never parsed here.
     */
    private String Center;

    public OwnerObject_CleaningPin(){

    }

    public OwnerObject_CleaningPin(String center,
                                   String ImageName,
                                   boolean Verify) {
        this.Center = center;
        this.DoneImageName = "";
        this.Note = "";
        this.ImageName = ImageName;
        this.Done = false;
        this.Verify = Verify;
    }

    /**
     * Leaves Center, DoneImageName and Attachment null, unlike the three-argument constructor,
     * which sets DoneImageName to "".
     */
    public OwnerObject_CleaningPin(String ImageName) {
        this.ImageName = ImageName;
        this.Note = "";
    }

    /**
     * Center, DoneImageName, ImageName and Verify must all be present and non-null, because
     * toString on a missing value throws out of this constructor. A missing or null Note (the SDK
     * decodes a JSON null as JSONObject.NULL) reads as "". Done always starts false, whatever the
     * map holds.
     */
    public OwnerObject_CleaningPin(HashMap EachPin) {
        this.Center = EachPin.get("Center").toString();
        this.Done = false;
        this.DoneImageName = EachPin.get("DoneImageName").toString();
        this.Note = JSONObject.NULL.equals(EachPin.get("Note")) ? "" : EachPin.get("Note").toString();
        this.ImageName = EachPin.get("ImageName").toString();
        // Boolean.parseBoolean gives true only for the text "true" in any letter case; for example
        // "yes" or "1" gives false.
        this.Verify = Boolean.parseBoolean(EachPin.get("Verify").toString());

        // Without the key, Attachment stays null, so callers of getAttachment must handle null.
        if (EachPin.containsKey("Attachment")) {
            this.Attachment = new OwnerObject_CleaningPinAttachment((HashMap) EachPin.get("Attachment"));
        }
    }

    public OwnerObject_CleaningPinAttachment getAttachment() {
        return Attachment;
    }

    public void setAttachment(OwnerObject_CleaningPinAttachment attachment) {
        Attachment = attachment;
    }

    public String getDoneImageName() {
        return DoneImageName;
    }

    public void setDoneImageName(String doneImageName) {
        DoneImageName = doneImageName;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    public boolean isDone() {
        return Done;
    }

    public void setDone(boolean done) {
        Done = done;
    }

    public boolean isVerify() {
        return Verify;
    }

    public void setVerify(boolean verify) {
        Verify = verify;
    }
}
