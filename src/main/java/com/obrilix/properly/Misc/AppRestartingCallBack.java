/*
 * Records where the app restarted as a Parse "AndroidRestart" object, saved in the background.
 */
package com.obrilix.properly.Misc;

import com.parse.ParseObject;

public class AppRestartingCallBack {

    public static void parseCallBack(String strAtFragment){
        ParseObject parseObj = new ParseObject("AndroidRestart");
        parseObj.put("RestartAt", strAtFragment);
        parseObj.saveInBackground();
    }
}
