/*
 * Renames normalized mark names from an older scheme, most ending in "off", to the names that
 * drawables and labels are keyed by. Names not listed come back unchanged, and no output is itself
 * a key, so applying it twice gives the same result as once. It runs after normalizeMarkName in
 * both MarkDescriptionForCleaner.setMark and PinMarkProcessing.setMark, so its inputs are
 * lowercase with no separators.
 */
package com.obrilix.properly.PinProcessing;

public class NameConversionV1toV2 {
    /**
     * A null argument throws a NullPointerException from the string switch. Several old names
     * merge: "bedoff" and "towelsoff" both become "stripandreplace", "readoff" and "checkoff"
     * become "look", and "returnoff" and "emptytrashoff" become "emptytrash".
     */
    public static String nameConversion(String returnString) {
        switch (returnString) {
            case "lockoff":
                returnString = "lock";
                break;
            case "unlockoff":
                returnString = "unlock";
                break;
            case "readoff":
                returnString = "look";
                break;
            case "bedoff":
                returnString = "stripandreplace";
                break;
            case "towelsoff":
                returnString = "stripandreplace";
                break;
            // Becomes "rundishwasher", not "dishwasher".
            case "dishwasheroff":
                returnString = "rundishwasher";
                break;
            case "handwashoff":
                returnString = "handwash";
                break;
            case "ironoff":
                returnString = "iron";
                break;
            case "moreoff":
                returnString = "more";
                break;
            case "vacuumoff":
                returnString = "vacuum";
                break;
            case "steamvacoff":
                returnString = "steamvac";
                break;
            case "mopoff":
                returnString = "mop";
                break;
            case "sweepoff":
                returnString = "sweep";
                break;
            case "wipeoff":
                returnString = "wipe";
                break;
            case "dustoff":
                returnString = "dust";
                break;
            case "scruboff":
                returnString = "scrub";
                break;
            case "cleanglassoff":
                returnString = "cleanglass";
                break;
            case "cleanovenoff":
                returnString = "cleanoven";
                break;
            case "cleaningsolutionoff":
                returnString = "deepclean";
                break;
            case "donottouchoff":
                returnString = "donottouch";
                break;
            case "checkoff":
                returnString = "look";
                break;
            case "refilloff":
                returnString = "refill";
                break;
            case "returnoff":
                returnString = "emptytrash";
                break;
            case "wateringoff":
                returnString = "water";
                break;
            // Only the spelling "curtainclosedoff" is matched; "curtaincloseoff" passes through
            // unchanged.
            case "curtainclosedoff":
                returnString = "close";
                break;
            case "curtainopenoff":
                returnString = "open";
                break;
            // Becomes "launder", not "laundry".
            case "laundryoff":
                returnString = "launder";
                break;
            case "emptytrashoff":
                returnString = "emptytrash";
                break;
        }
        return returnString;
    }
}
