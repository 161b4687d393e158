package com.obrilix.properly.OwnerObjects;

import com.parse.ParseFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serializable note attached to a pin: its text and the URL and name of each attached image, in
 * the order of the image placeholders in the text. Only Strings are kept, since ParseFile is not
 * Serializable.
 */
public class OwnerObject_CleaningPinAttachment implements Serializable {
    private String string;
    private List<String> imgURL = new ArrayList<>();
    private List<String> imgName = new ArrayList<>();

    /**
     * Builds the attachment from its server form {"string": text, "images": [ParseFile, ...]}. A
     * missing text gives "", and missing images leave both lists empty.
     */
    public OwnerObject_CleaningPinAttachment(HashMap attachment) {
        try {
            this.string = attachment.get("string").toString();
        } catch (Exception exp) {this.string = "";}

        try {
            for (Object image : (List) attachment.get("images")) {
                imgURL.add(((ParseFile) image).getUrl());
                imgName.add(((ParseFile) image).getName());
            }
        } catch (Exception exp) {}
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public List<String> getImgURL() {
        return imgURL;
    }

    public List<String> getImgName() {
        return imgName;
    }
}
