package com.obrilix.properly.ImageProcessing;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.obrilix.properly.Misc.AppTryCatchCallBack;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image from a URL, reads its metadata with the metadata-extractor library and scans
 * the text of every tag. It returns COUNTERCLOCKWISE (1) when any tag's text contains "Rotate 90
 * CW", and NO_ROTATION (0) otherwise or on any failure, after reporting the error. NOT_CHECKED is
 * never returned.
 */
public class ImageRotationInfo {

    private static final int NOT_CHECKED= -1;
    private static final int NO_ROTATION= 0;
    private static final int COUNTERCLOCKWISE= 1;


    public static int getExifRotationTag(String urlString) {

        int result= NO_ROTATION;

        try {

            URL url= new URL(urlString);
            InputStream is= url.openStream();
            Metadata metadata;
            try {
                metadata= ImageMetadataReader.readMetadata(new BufferedInputStream(is), true);
            } finally {
                // Closing in finally releases the connection even when metadata parsing throws.
                is.close();
            }

            for (Directory directory : metadata.getDirectories()) {
                for (Tag tag : directory.getTags()) {
                    // The match is on the tag's string form, its name plus description, not its
                    // numeric value. The break leaves only the inner loop, but result can only
                    // ever be set to the same value.
                    if(tag.toString().contains("Rotate 90 CW")) {
                        result= COUNTERCLOCKWISE;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            AppTryCatchCallBack.parseCallBack("ImageRotationInfo", "getExifRotationTag", e.toString());
            result= NO_ROTATION;
        }

        return result;
    }

}
