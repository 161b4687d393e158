/*
 * Login entry activity that applies the stored language, loads the fonts and records the screen
 * dimensions. It then places a MainFragment_Login in the MainContent frame under the tag "Loging",
 * reusing a fragment the manager restored. Results for the signup-detail request code are
 * forwarded to the fragment tagged "signupDetailFragment". The fonts and fragment manager are
 * static and are replaced on each onCreate.
 */
package com.obrilix.properly.MainActivity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.widget.FrameLayout;

import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.R;

public class LoginMain extends FragmentActivity {

    public static Typeface fontRegular;
    public static Typeface fontMedium;

    private static FragmentManager fragmentManager;
    /**
     * initVar takes the form that the fragment manager restored under its tag when the activity is
     * recreated, and adds a new one only when there is none.
     */
    private static MainFragment_Login fragmentMain;

    private FrameLayout frameMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike CleanerMain, saved state is passed on, so the fragment manager can restore the
        // login fragment that initVar then finds by tag.
        super.onCreate(savedInstanceState);
        Log.i("LoginMain", "onCreate");
        mLocale.setLocale(this);

        // requestWindowFeature has to be called before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainactivity_loginmain);

        initFonts();
        InitGlobalVar.getScreenDimension(this);
        initViews();
        initVar();
    }

    protected void onResume(){
        super.onResume();
        Log.i("LoginMain", "onResume");
        // Sets the App context to this activity; unlike CleanerMain.onResume, the locale is not
        // applied again here.
        App.setContext(this);
    }

    private void initFonts() {
        fontRegular = Typeface.createFromAsset(getAssets(),"fonts/graphikapp_regular.ttf");
        fontMedium = Typeface.createFromAsset(getAssets(), "fonts/graphikapp_medium.ttf");
    }

    private void initViews(){
        frameMain = (FrameLayout) findViewById(R.id.MainContent);
    }

    private void initVar() {

        fragmentManager = getSupportFragmentManager();
        // The tag must match the one used in the add calls below, or a restored fragment would not
        // be found and a second one would be added.
        fragmentMain = (MainFragment_Login) fragmentManager.findFragmentByTag("Loging");
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragmentMain == null) {
            fragmentMain = new MainFragment_Login();
            transaction.add(R.id.MainContent, fragmentMain, "Loging");
        } else if (fragmentMain.isAdded()) {
            transaction.show(fragmentMain);
        } else {
            fragmentMain = new MainFragment_Login();
            transaction.add(R.id.MainContent, fragmentMain, "Loging");
        }

        frameMain.bringToFront();
        transaction.commit();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the signup-detail request code is forwarded, to the fragment registered under
        // "signupDetailFragment".
        if (requestCode == MainFragment_SignupDetail.SIGNUP_REQUEST_CODE) {
            Fragment profileFragment = getSupportFragmentManager().findFragmentByTag("signupDetailFragment");
            profileFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
