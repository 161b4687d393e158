/*
 * Converts language codes between Parse codes, Android codes, display names and another set of
 * short codes. The first two methods read three string-array resources as parallel tables matched
 * by index, so the entries in those arrays must line up one for one. The last two methods use
 * fixed switch tables.
 */
package com.obrilix.properly.Misc;

import android.content.Context;

import com.obrilix.properly.R;

public class LanguageCodeConversion {

    /**
     * Matches either the Parse code or the Android code at the same index, ignoring case. With no
     * match, the lowercased input is returned. languageName and languageCodeAndroid must be at
     * least as long as the Parse array.
     */
    public static String ParseCodeToName(String parseCode, Context ctx){
        String LanguageName =  parseCode.toLowerCase();

        String[] languageName = ctx.getResources().getStringArray(R.array.LangaugeName);
        String[] languageCodeParse = ctx.getResources().getStringArray(R.array.LangaugeCodeParse_iOS);
        String[] languageCodeAndroid = ctx.getResources().getStringArray(R.array.LanguageCodeAndroid);

        for(int i=0; i<languageCodeParse.length; i++){
            if(languageCodeParse[i].toLowerCase().equals(parseCode.toLowerCase()) || languageCodeAndroid[i].toLowerCase().equals(parseCode.toLowerCase())){
                LanguageName = languageName[i];
                break;
            }
        }

        return LanguageName;
    }

    /**
     * Compares against Parse codes only and returns the matching Android code lowercased.
     * Unmatched input comes back lowercased, so ParseUser_Login.setLocale always receives a code.
     */
    public static String ParseCodeToAndroidCode(String parseCode, Context ctx){
        String AndroidCode = parseCode.toLowerCase();

        String[] languageParseCode = ctx.getResources().getStringArray(R.array.LangaugeCodeParse_iOS);
        String[] languageAndroidCode = ctx.getResources().getStringArray(R.array.LanguageCodeAndroid);

        for(int i=0; i<languageParseCode.length; i++){
            if(languageParseCode[i].toLowerCase().equals(parseCode.toLowerCase())){
                AndroidCode = languageAndroidCode[i].toLowerCase();
                break;
            }
        }

        return AndroidCode;
    }



    /**
     * Both Chinese variants become "zh-Hant" and "pt" becomes "pt-BR"; the other listed codes map
     * to themselves. Any unlisted code, including one that differs only in case, is returned
     * unchanged. A null code makes the switch throw NullPointerException.
     */
    public static String GoogleTranslateToParseLangaugeName(String codeName){
        switch(codeName){
            case "zh-CN":
                codeName = "zh-Hant";
                break;
            case "zh-TW":
                codeName = "zh-Hant";
                break;
            case "en":
                codeName = "en";
                break;
            case "es":
                codeName = "es";
                break;
            case "it":
                codeName = "it";
                break;
            case "de":
                codeName = "de";
                break;
            case "nl":
                codeName = "nl";
                break;
            case "pt":
                codeName = "pt-BR";
                break;
            case "fr":
                codeName = "fr";
                break;
        }
        return codeName;
    }

    /**
     * Maps the same codes to English language names, with both Chinese variants giving "Chinese".
     * Unlisted codes are returned as given.
     */
    public static String GoogleTranslateToLangaugeName(String codeName){
        switch(codeName){
            case "zh-CN":
                codeName = "Chinese";
                break;
            case "zh-TW":
                codeName = "Chinese";
                break;
            case "en":
                codeName = "English";
                break;
            case "es":
                codeName = "Spanish";
                break;
            case "it":
                codeName = "Italian";
                break;
            case "de":
                codeName = "German";
                break;
            case "nl":
                codeName = "Dutch";
                break;
            case "pt":
                codeName = "Portuguese";
                break;
            case "fr":
                codeName = "French";
                break;
        }
        return codeName;
    }
}
