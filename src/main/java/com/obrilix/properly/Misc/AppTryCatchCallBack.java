/*
 * Reports a caught error as a Parse "AndroidTryCatch" object holding the app version name,
 * activity, function and message. The object is saved in the background and the caller does not
 * wait for the result.
 */
package com.obrilix.properly.Misc;

import android.content.pm.PackageManager;

import com.obrilix.properly.MainActivity.App;
import com.parse.ParseObject;

public class AppTryCatchCallBack {

    public static void parseCallBack(String activityStr, String functionStr, String messageStr){
        ParseObject parseObj = new ParseObject("AndroidTryCatch");
        try {
            // Needs App.getContext() to be set. If the package lookup fails, "N/A" is stored as
            // the version instead.
            String version = App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0 ).versionName;
            parseObj.put("Version", version);
        } catch (PackageManager.NameNotFoundException e) {
            parseObj.put("Version", "N/A");
        }
        parseObj.put("Activity", activityStr);
        parseObj.put("Function", functionStr);
        parseObj.put("ErrorMessage", messageStr);
        parseObj.saveInBackground();
    }
}
