/*
 * Copies a logged-in ParseUser's profile fields into static fields, switches the app's resources
 * to the user's language, and later hands those fields to the user-info singleton. setUserInfo
 * must run before initSingleton, because initSingleton only reads the static fields that
 * setUserInfo fills. The fields are shared by every caller, so each later call overwrites the
 * values from the previous user.
 */
package com.obrilix.properly.MainActivity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.LanguageCodeConversion;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.util.Locale;

public class ParseUser_Login {

    private static String userFirstName;
    private static String userLastName;
    private static String userName;
    private static String userEmail;
    private static String userPhone;
    private static ParseFile userPhoto;
    private static String userNotification;
    public static int userRole;
    private static String userLanguage;
    private static Locale myLocale;



    public static void setUserInfo(ParseUser mUser, Context ctx){
        userFirstName = (String) mUser.get("firstName");
        userLastName = (String) mUser.get("lastName");
        userName = (String) mUser.get("username");

        // A present email is lowercased. A missing or null email leaves userEmail null, whereas a
        // missing phone becomes an empty string.
        if(mUser.containsKey("email") && mUser.getString("email") != null)
            userEmail = mUser.get("email").toString().toLowerCase();
        else
            userEmail = null;
        if(mUser.containsKey("phone") && mUser.getString("phone") != null)
            userPhone = (String) mUser.get("phone");
        else
            userPhone = "";
        userRole = mUser.getInt("role");
        userNotification = mUser.getString("notification");
        // Only a language stored on the user is saved as a preference. Otherwise "en" is used for
        // this session and nothing is saved.
        if(mUser.containsKey("language") && mUser.getString("language") != null){
            userLanguage = mUser.getString("language").toString();
            mLocale.saveLanguagePref(ctx, userLanguage);
        }
        else
            userLanguage = "en";
        // Switch language
        setLocale(LanguageCodeConversion.ParseCodeToAndroidCode(userLanguage, ctx), ctx);

        // If reading the photo throws, the error is reported to Parse and userPhoto keeps whatever
        // value an earlier call left in it.
        try{
            userPhoto = mUser.getParseFile("photo");
            Log.d("Login", "parseFile SUCCESS");
        }catch(Exception ex){
            AppTryCatchCallBack.parseCallBack("ParseUser_Login", "setUserInfo", ex.toString());
        }
    }

    public static void initSingleton(){
        Log.d("Login", "initSingleton");

        // Input user info to Singleton
        SingletonCache_UserInfo singletonUser = SingletonCache_UserInfo.getInstance();
        singletonUser.Singleton_UserInfo(userRole, userName, userFirstName, userLastName, userEmail, userPhone, userPhoto, userLanguage, userNotification);
    }

    /**
     * Writes the locale into the configuration of the context's Resources, so later string lookups
     * through that Resources object use the new language.
     */
    public static void setLocale(String lang, Context ctx) {
        myLocale = new Locale(lang);
        Resources res = ctx.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

}
