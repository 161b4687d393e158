/*
 * Holds one pin on a cleaning step: a position string, two image names, a note, done and verify
 * flags, and an optional attachment map. The six-argument constructor sets the attachment to null,
 * and HasAttachment reports only whether that map is non-null, so the two constructors are how
 * callers choose between a pin with an attachment and one without.
 */
package com.obrilix.properly.CleanerObjects;

import java.util.HashMap;

public class CleanerObject_CleaningPin {

    private String centerPosition;
    private String imageName;
    private String doneImageName;
    private String note;
    private boolean done;
    private boolean verify;
    private HashMap attachment;
    private boolean hasAttactment;


    public String getCenterPosition() {
        return centerPosition;
    }

    public void setCenterPosition(String centerPosition) {
        this.centerPosition = centerPosition;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getDoneImageName() {
        return doneImageName;
    }

    public void setDoneImageName(String doneImageName) {
        this.doneImageName = doneImageName;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public HashMap getAttachment() {
        return attachment;
    }

    public void setAttachment(HashMap attachment) {
        this.attachment = attachment;
    }

    /**
     * Checks only for null, so a pin given an empty attachment map still returns true.
     */
    public boolean HasAttachment() {
        return this.attachment != null;
    }

    /**
     * The attachment is stored as given. Passing null here produces the same result as the
     * six-argument constructor.
     */
    public CleanerObject_CleaningPin(String centerPosition, String imageName, String doneImageName, String note, boolean done, boolean verify, HashMap attachment) {
        this.centerPosition = centerPosition;
        this.imageName = imageName;
        this.doneImageName = doneImageName;
        this.note = note;
        this.done = done;
        this.verify = verify;
        this.attachment = attachment;
    }

    public CleanerObject_CleaningPin(String centerPosition, String imageName, String doneImageName, String note, boolean done, boolean verify) {
        this.centerPosition = centerPosition;
        this.imageName = imageName;
        this.doneImageName = doneImageName;
        this.note = note;
        this.done = done;
        this.verify = verify;
        this.attachment = null;
    }

}
