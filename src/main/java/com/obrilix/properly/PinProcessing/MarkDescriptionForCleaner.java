/*
 * Turns a raw mark identifier, such as an image file name or a resource path, into a localized
 * label for display. nameConversion passes the input through setMark, which normalizes it with
 * normalizeMarkName and then renames older names through NameConversionV1toV2. It then matches the
 * result against a switch of string resources. A name with no matching case is returned in its
 * normalized, converted form instead of a translated string. Every method is static and keeps no
 * state; only nameConversion needs a Context, to read resources.
 */
package com.obrilix.properly.PinProcessing;

import android.content.Context;

import com.obrilix.properly.R;

public class MarkDescriptionForCleaner {

    public static String nameConversion(String mark, Context context) {
        String markName = setMark(mark);
        // Writes the converted key to standard output on every call, before any lookup.
        System.out.println("PIN: " + markName);
        // Many keys share one label: the plain, "off" and alternate spellings of an action, such
        // as "launder", "laundry" and "laundryoff", all resolve to the same string resource.
        switch (markName) {
            // The step names come from file names such as "step_1.png", which normalize to "step1"
            // and pass NameConversionV1toV2 unchanged.
            case "step1":
                markName = context.getResources().getString(R.string.step_1);
                break;
            case "step2":
                markName = context.getResources().getString(R.string.step_2);
                break;
            case "step3":
                markName = context.getResources().getString(R.string.step_3);
                break;
            case "step4":
                markName = context.getResources().getString(R.string.step_4);
                break;
            case "step5":
                markName = context.getResources().getString(R.string.step_5);
                break;
            case "step6":
                markName = context.getResources().getString(R.string.step_6);
                break;
            case "step7":
                markName = context.getResources().getString(R.string.step_7);
                break;
            case "step8":
                markName = context.getResources().getString(R.string.step_8);
                break;
            case "step9":
                markName = context.getResources().getString(R.string.step_9);
                break;
            case "step10":
                markName = context.getResources().getString(R.string.step_10);
                break;
             case "lockoff":
                 markName = context.getResources().getString(R.string.Lock);
                 break;
             case "unlockoff":
                 markName = context.getResources().getString(R.string.Unlock);
                 break;
            case "look":
                markName = context.getResources().getString(R.string.Look);
                break;
            case "moreoff":
                markName = context.getResources().getString(R.string.More);
                break;
             // After conversion, "bedoff" and "towelsoff" both arrive here as "stripandreplace".
             case "stripandreplace":
                 markName = context.getResources().getString(R.string.strip_replace);
                 break;
             case "handwashoff":
                 markName = context.getResources().getString(R.string.hand_wash);
                 break;
             case "dishwasheroff":
                 markName = context.getResources().getString(R.string.run_dishwasher);
                 break;
            case "laundryoff":
                markName = context.getResources().getString(R.string.Launder);
                break;
             case "launder":
                 markName = context.getResources().getString(R.string.Launder);
                 break;
            case "ironoff":
                markName = context.getResources().getString(R.string.Iron);
                break;
            case "vacuumoff":
                markName = context.getResources().getString(R.string.Vacuum);
                break;
             case "steamvacoff":
                 markName = context.getResources().getString(R.string.steam_vac);
                 break;
            case "sweepoff":
                markName = context.getResources().getString(R.string.Sweep);
                break;
             case "wipeoff":
                 markName = context.getResources().getString(R.string.Wipe);
                 break;
             case "mopoff":
                 markName = context.getResources().getString(R.string.Mop);
                 break;
            case "cleanovenoff":
                markName = context.getResources().getString(R.string.clean_oven);
                break;
             case "dustoff":
                 markName = context.getResources().getString(R.string.Dust);
                 break;
             case "cleanglassoff":
                 markName = context.getResources().getString(R.string.clean_glass);
                 break;
            case "scruboff":
                markName = context.getResources().getString(R.string.Scrub);
                break;
            case "donottouchoff":
                markName = context.getResources().getString(R.string.dont_touch);
                break;
            case "cleaningsolutionoff":
                markName = context.getResources().getString(R.string.deep_cleaning);
                break;
             // Unlike the other "off" keys, "lighton" and "lightoff" are separate actions with
             // separate labels, and NameConversionV1toV2 leaves both as they are.
             case "lighton":
                 markName = context.getResources().getString(R.string.light_on);
                 break;
             case "lightoff":
                 markName = context.getResources().getString(R.string.light_off);
                 break;
             case "curtainopenoff":
                 markName = context.getResources().getString(R.string.Open);
                 break;
             // "open" and "close" are the forms NameConversionV1toV2 produces from
             // "curtainopenoff" and "curtainclosedoff".
             case "open":
                 markName = context.getResources().getString(R.string.Open);
                 break;
             case "curtaincloseoff":
                 markName = context.getResources().getString(R.string.Close);
                 break;
             case "emptytrashoff":
                 markName = context.getResources().getString(R.string.empty_trash);
                 break;
             case "wateringoff":
                 markName = context.getResources().getString(R.string.Water);
                 break;
             case "water":
                 markName = context.getResources().getString(R.string.Water);
                 break;
             case "lock":
                 markName = context.getResources().getString(R.string.Lock);
                 break;
             case "unlock":
                 markName = context.getResources().getString(R.string.Unlock);
                 break;
             case "lookoff":
                 markName = context.getResources().getString(R.string.Look);
                 break;
             case "more":
                 markName = context.getResources().getString(R.string.More);
                 break;
             case "stripandreplaceoff":
                 markName = context.getResources().getString(R.string.strip_replace);
                 break;
             case "handwash":
                 markName = context.getResources().getString(R.string.hand_wash);
                 break;
             case "dishwasher":
                 markName = context.getResources().getString(R.string.run_dishwasher);
                 break;
            // "rundishwasher" is what the converter produces from "dishwasheroff"; "dishwasher"
            // and "dishwasheroff" share the same label.
            case "rundishwasher":
                markName = context.getResources().getString(R.string.run_dishwasher);
                break;
             case "laundry":
                 markName = context.getResources().getString(R.string.Launder);
                 break;
             case "iron":
                 markName = context.getResources().getString(R.string.Iron);
                 break;
            case "vacuum":
                markName = context.getResources().getString(R.string.Vacuum);
                break;
             case "steamvac":
                 markName = context.getResources().getString(R.string.steam_vac);
                 break;
             case "sweep":
                 markName = context.getResources().getString(R.string.Sweep);
                 break;
             case "wipe":
                 markName = context.getResources().getString(R.string.Wipe);
                 break;
             case "mop":
                 markName = context.getResources().getString(R.string.Mop);
                 break;
             case "cleanoven":
                 markName = context.getResources().getString(R.string.clean_oven);
                 break;
             case "dust":
                 markName = context.getResources().getString(R.string.Dust);
                 break;
             case "cleanglass":
                 markName = context.getResources().getString(R.string.clean_glass);
                 break;
            case "scrub":
                markName = context.getResources().getString(R.string.Scrub);
                break;
            case "donottouch":
                markName = context.getResources().getString(R.string.dont_touch);
                break;
             case "cleaningsolution":
                 markName = context.getResources().getString(R.string.deep_cleaning);
                 break;
            // The converter turns "cleaningsolutionoff" into "deepclean", so that input lands
            // here; all three cleaning-solution keys share R.string.deep_cleaning.
            case "deepclean":
                markName = context.getResources().getString(R.string.deep_cleaning);
                break;
             case "curtainopen":
                 markName = context.getResources().getString(R.string.Open);
                 break;
             case "curtainclose":
                 markName = context.getResources().getString(R.string.Close);
                 break;
             case "close":
                 markName = context.getResources().getString(R.string.Close);
                 break;
             case "emptytrash":
                 markName = context.getResources().getString(R.string.empty_trash);
                 break;
             case "watering":
                 markName = context.getResources().getString(R.string.Water);
                 break;
             // The converter maps "refilloff" to "refill", so both spellings reach this case.
             case "refill":
                 markName = context.getResources().getString(R.string.Refill);
                 break;
        }
        return markName;
    }

    /**
     * Normalization must run first, because NameConversionV1toV2 matches only lowercase names
     * without separators or suffixes, e.g. "Mop-Off.png" becomes "mopoff" and then "mop".
     */
    public static String setMark(String MarkType) {
        return NameConversionV1toV2.nameConversion(normalizeMarkName(MarkType));
    }

    public static String normalizeMarkName(String MarkType) {
        String returnString = MarkType.toLowerCase();
        returnString = returnString.replace("@","_").replace("-","_").replace(".png","").replace("_2x","").replace("_","");
        // For path inputs, every "res" substring is removed wherever it appears, and then each
        // non-greedy "/…/" span is deleted together with its slashes. Example:
        // "res/drawable/mop_off.png" has already become "res/drawable/mopoff", then becomes
        // "/drawable/mopoff", then "mopoff".
        if (returnString.contains("/")) {
            return returnString.replaceAll("res","").replaceAll("/.*?/","");
        }
        // Inputs without a slash are returned after the separator and suffix stripping alone.
        return returnString;
    }


}
