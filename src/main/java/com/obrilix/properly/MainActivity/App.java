/*
 * Application subclass that, at process start, sets up Parse with a local datastore and then
 * ProperlyHelper's variables. It keeps one static Context, which activities replace with
 * themselves in onResume through setContext, so getContext returns whichever was set last.
 */
package com.obrilix.properly.MainActivity;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.obrilix.properly.Misc.ProperlyHelper;
import com.parse.Parse;

public class App extends Application{

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;

        initParse();
        ProperlyHelper.initVars();

        mContext = this;
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context context){
        mContext = context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void initParse(){

        // The Parse SDK requires the local datastore to be enabled before initialize is called.
        Parse.enableLocalDatastore(App.this);
        Parse.initialize(App.this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
    }
}
