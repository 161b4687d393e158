/*
 * Shows the splash layout, then after 750 ms starts LoginMain and finishes itself so Back does not
 * return to the splash. onResume registers this activity as App's current context for helpers that
 * call App.getContext().
 */
package com.obrilix.properly.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.obrilix.properly.R;

public class Splash extends Activity {
    private final int SPLASH_TIME_OUT = 750;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity_splash);

        Log.d("Splash", "onCreate");


        // The Handler is created in onCreate, so the delayed runnable runs on the main thread,
        // where starting an activity is allowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent Login = new Intent(Splash.this, LoginMain.class);
                startActivity(Login);
                Splash.this.finish();
            }
        }, SPLASH_TIME_OUT);

    }



    @Override
    protected void onResume() {
        super.onResume();

        // Later callers such as AppTryCatchCallBack and CoordinateConversion read the context back
        // through App.getContext().
        App.setContext(Splash.this);
    }
}
