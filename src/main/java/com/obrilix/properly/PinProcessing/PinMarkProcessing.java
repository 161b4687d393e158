/*
 * Resolves a mark name to a drawable resource ID by name at runtime: the name is normalized,
 * converted through NameConversionV1toV2 and, for an active pin, suffixed with "checked".
 */
package com.obrilix.properly.PinProcessing;

import android.content.Context;

import com.obrilix.properly.R;

public class PinMarkProcessing {
    public static int setMark(String MarkType, Context context, boolean activePin) {
        String MarkTypeNomalized = normalizeMarkName(MarkType);
        MarkTypeNomalized = NameConversionV1toV2.nameConversion(MarkTypeNomalized);
        MarkTypeNomalized = (activePin) ? MarkTypeNomalized+"checked" : MarkTypeNomalized;
        int id = context.getResources().getIdentifier(MarkTypeNomalized, "drawable", context.getPackageName());
        if (id == 0) {
            System.out.println("Unfound: " + MarkTypeNomalized);
            id = R.drawable.ic_launcher;
        }
        return id;
    }

    /**
     * Performs the same steps as MarkDescriptionForCleaner.normalizeMarkName, so both paths derive
     * the same key.
     */
    public static String normalizeMarkName(String MarkType) {
        String returnString = MarkType.toLowerCase();
        returnString = returnString.replace("@","_").replace("-","_").replace(".png","").replace("_2x","").replace("_","");
        if (returnString.contains("/")) {
            return returnString.replaceAll("res","").replaceAll("/.*?/","");
        }
        return returnString;
    }
}
