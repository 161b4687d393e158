/*
 * Builds a cleaner's contact card from a Parse user: id from "username", names, email, phone and a
 * photo URL, using "" for each missing text field. When a photo URL exists, the constructor starts
 * an AsyncTask that downloads the image, scans its metadata for a "Rotate 90 CW" tag and, back on
 * the main thread, stores the result in cleanerImageRotation. Until then, or when there is no
 * photo, the rotation reads NOT_CHECKED (-1); a match gives COUNTERCLOCKWISE (1) and anything
 * else, including a failed read, NO_ROTATION (0).
 */
package com.obrilix.properly.OwnerObjects;

import android.os.AsyncTask;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.parse.ParseUser;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;

public class OwnerObject_Contacts implements Serializable {
    private String cleanerId;
    private String cleanerFirstname;
    private String cleanerLastname;
    private String cleanerEmail;
    private String cleanerPhone;
    private String cleanerImageURL;
    /**
     * Readers should treat -1 as not yet known, since the value changes later, whenever the
     * rotation task finishes.
     */
    private int cleanerImageRotation = NOT_CHECKED;
    /**
     * Set by AsyncTaskRotation to the contact it was given (this instance when started by the
     * constructor), and used by onPostExecute to store the result.
     */
    private OwnerObject_Contacts contact;

    public OwnerObject_Contacts(){

    }

    public OwnerObject_Contacts(ParseUser parseObj){
        String cleanerId = "";
        String cleanerFirstname = "";
        String cleanerLastname = "";
        String cleanerEmail = "";
        String cleanerPhone = "";
        // The photo URL stays null, not "", when absent, and the check after the assignments
        // relies on that.
        String cleanerImageUrl = null;

        // get user information from parse
        if (parseObj.containsKey("username") && parseObj.get("username")!=null) cleanerId = parseObj.get("username").toString();
        if (parseObj.containsKey("firstName") && parseObj.get("firstName")!=null) cleanerFirstname = parseObj.get("firstName").toString();
        if (parseObj.containsKey("lastName") && parseObj.get("lastName")!=null) cleanerLastname = parseObj.get("lastName").toString();
        if (parseObj.containsKey("email") && parseObj.get("email")!=null) cleanerEmail = parseObj.get("email").toString();
        if (parseObj.containsKey("phone") && parseObj.get("phone")!=null) cleanerPhone = parseObj.get("phone").toString();
        if (parseObj.containsKey("photo") && parseObj.getParseFile("photo")!=null) cleanerImageUrl = parseObj.getParseFile("photo").getUrl();

        this.cleanerId = cleanerId;
        this.cleanerFirstname = cleanerFirstname;
        this.cleanerLastname = cleanerLastname;
        this.cleanerEmail = cleanerEmail;
        this.cleanerPhone = cleanerPhone;
        this.cleanerImageURL = cleanerImageUrl;
        this.cleanerImageRotation = NOT_CHECKED;

        // Only a non-empty URL starts the task; otherwise the rotation stays NOT_CHECKED.
        if (this.cleanerImageURL != null && this.cleanerImageURL.length() > 0) {
            new AsyncTaskRotation().execute(this);
        }
    }


    public String getCleanerImageURL() {
        return cleanerImageURL;
    }

    public void setCleanerImageURL(String cleanerImageURL) {
        this.cleanerImageURL = cleanerImageURL;
    }


    public String getCleanerEmail() {
        return cleanerEmail;
    }

    public void setCleanerEmail(String cleanerEmail) {
        this.cleanerEmail = cleanerEmail;
    }

    public String getCleanerPhone() {
        return cleanerPhone;
    }

    public void setCleanerPhone(String cleanerPhone) {
        this.cleanerPhone = cleanerPhone;
    }

    public String getCleanerId() {
        return cleanerId;
    }

    public void setCleanerId(String cleanerId) {
        this.cleanerId = cleanerId;
    }

    public String getCleanerFirstname() {
        return cleanerFirstname;
    }

    public void setCleanerFirstname(String cleanerFirstname) {
        this.cleanerFirstname = cleanerFirstname;
    }

    public String getCleanerLastname() {
        return cleanerLastname;
    }

    public void setCleanerLastname(String cleanerLastname) {
        this.cleanerLastname = cleanerLastname;
    }

    public int getCleanerImageRotation() {
        return cleanerImageRotation;
    }

    public void setCleanerImageRotation(int cleanerImageRotation) {
        this.cleanerImageRotation = cleanerImageRotation;
    }

    private static final int NOT_CHECKED = -1;
    private static final int NO_ROTATION = 0;
    private static final int COUNTERCLOCKWISE = 1;
    /**
     * Being a non-static inner class, it writes to the outer object's contact field, so the result
     * lands on the contact passed to execute.
     */
    public class AsyncTaskRotation extends AsyncTask<OwnerObject_Contacts, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        // Reads the EXIF data of the first contact's photo to detect a 90 degree rotation
        @Override
        protected Integer doInBackground(OwnerObject_Contacts... objs) {
            int response = NO_ROTATION;
            // With an empty argument array, nothing is downloaded and NO_ROTATION is returned.
            if (objs.length > 0) {
                contact = objs[0];
                try {
                    URL url = new URL(objs[0].getCleanerImageURL());
                    InputStream is = url.openStream();
                    Metadata metadata;
                    try {
                        metadata = ImageMetadataReader.readMetadata(new BufferedInputStream(is), true);
                    } finally {
                        // Closing in finally releases the stream even when metadata reading
                        // throws.
                        is.close();
                    }
                    int ImageRotationResult = NO_ROTATION;
                    for (Directory directory : metadata.getDirectories()) {
                        for (Tag tag : directory.getTags()) {
                            // The break leaves only the inner tag loop, so later directories are
                            // still scanned, but nothing resets the result once it is
                            // COUNTERCLOCKWISE.
                            if (tag.toString().contains("Rotate 90 CW") == true) {
                                ImageRotationResult = COUNTERCLOCKWISE;
                                break;
                            }
                        }
                    }
                    response = ImageRotationResult;
                    System.out.println("ImageRotation success: " + response);
                }catch (Exception exp) {
                    // Any failure (bad URL, network error, unreadable metadata) is reported and
                    // yields NO_ROTATION, so to readers an error looks like an unrotated image.
                    AppTryCatchCallBack.parseCallBack("ImageRotationInfo", "getExifRotationTag", exp.toString());
                    response = NO_ROTATION;
                    System.out.println("ImageRotation error: " + exp.toString());
                }
            }
            return response;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // AsyncTask runs this on the main thread, so the rotation field is written there and
            // not on the worker thread.
            contact.setCleanerImageRotation(result);
        }
    }

}
