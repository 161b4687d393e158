/*
 * Stores a chosen language code in a private "Language" preferences file and applies it to the
 * application's resource configuration. setLocale reads the stored code through getLanguagePref,
 * which maps two regional codes to bare language codes and falls back to the device language when
 * nothing or "default" is stored. getSystemLanguage accepts the device language only if it appears
 * in the LanguageCodeAndroid resource array, and otherwise uses "en". Each call overwrites both
 * static fields.
 */
package com.obrilix.properly.Language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obrilix.properly.R;

import java.util.Locale;

public class mLocale {

    private static SharedPreferences mPrefs;
    private static Locale myLocale;

    // Save language selection to local preferences
    public static void saveLanguagePref(Context context, String Language) {

        mPrefs = context.getApplicationContext().getSharedPreferences("Language", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        prefsEditor.putString("LANGUAGE", Language);

        // commit writes synchronously, so a setLocale call right after this already reads the new
        // value.
        prefsEditor.commit();
    }

    // Set locale language
    public static void setLocale(Context context) {

        // Only a bare language is built, so "pt-BR" gives Locale("pt") and "zh-Hant" gives
        // Locale("zh"), with no region or script.
        myLocale = new Locale(getLanguagePref(context));
        Resources res = context.getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // The configuration change is applied to the application's Resources object, not to a
        // single activity's.
        context.getApplicationContext().getResources().updateConfiguration(conf, dm);
        Log.i("mLocale", "setLocale: " + myLocale);
    }

    // Get language selection from local preferences
    private static String getLanguagePref(Context context) {
        String result;

        mPrefs = context.getApplicationContext().getSharedPreferences("Language", Context.MODE_PRIVATE);
        System.out.println("getLanguagePref: "+mPrefs.getString("LANGUAGE", "null"));

        // "null" is also the default passed to getString, so a missing key and a stored "null"
        // string both lead to the device language.
        switch (mPrefs.getString("LANGUAGE", "null")) {

            case "zh-Hant": {
                result = "zh";
                break;
            }
            case "pt-BR": {
                result = "pt";
                break;
            }
            case "null": {
                result = getSystemLanguage(context);
                break;
            }
            case "default": {
                result = getSystemLanguage(context);
                break;
            }
            default: {
                // Any other stored value is used as the language code exactly as saved.
                result = mPrefs.getString("LANGUAGE", "null");
            }
        }
        return result;
    }

    // Get system default language
    private static String getSystemLanguage(Context context)
    {
        String SupportedLanguage[] = context.getResources().getStringArray(R.array.LanguageCodeAndroid);
        String DefaultLanguage = Locale.getDefault().getLanguage();

        for (int i = 0 ; i < SupportedLanguage.length ; i ++)
        {
            if (DefaultLanguage.equals(SupportedLanguage[i]))
            {
                return DefaultLanguage;
            }
        }

        // Matching compares bare language codes, so a device set to "fr" gets "fr" only if "fr" is
        // in the array; otherwise "en".
        return "en";
    }

    public static String getLocalSystemLanguage(Context context)
    {
        String SupportedLanguage[] = context.getResources().getStringArray(R.array.LanguageCodeAndroid);
        // LangaugeName is read as parallel to LanguageCodeAndroid: the name at the index of the
        // matching code is returned, so both arrays must stay in the same order.
        String LatchLanguage[] = context.getResources().getStringArray(R.array.LangaugeName);
        String DefaultLanguage = Locale.getDefault().getLanguage();

        for (int i = 0 ; i < SupportedLanguage.length ; i ++)
        {
            if (DefaultLanguage.equals(SupportedLanguage[i]))
            {
                return LatchLanguage[i];
            }
        }

        return "English";
    }
}
