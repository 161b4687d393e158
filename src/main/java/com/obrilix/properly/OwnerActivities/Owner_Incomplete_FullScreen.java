package com.obrilix.properly.OwnerActivities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obrilix.properly.CleanerObjects.CleanerObject_CleaningFrame;
import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.MainActivity.InitGlobalVar;
import com.obrilix.properly.MainActivity.ParseUser_Login;
import com.obrilix.properly.Misc.AppRestartingCallBack;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobProgress;
import com.obrilix.properly.R;
import com.obrilix.properly.SelfdefinedViewPager.ViewPagerCustomDuration;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.obrilix.properly.SingletonCache.SingletonOwner_CurrentDashboard;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class Owner_Incomplete_FullScreen extends Activity {

  /*Objects*/
  private static OwnerObject_JobProgress jobProgress;

  /*Layout*/
  private TextView txtDone;
  private static ViewPagerCustomDuration viewPager;
  private PagerAdapter adapter;
  private static List<CleanerObject_CleaningFrame> unfinished_Preparation_Access_Cleaning_Finish = new ArrayList<>();

  /*Listener*/
  private View.OnClickListener Done = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      Log.d("Owner_Cleaning_Incomplete", "Done");
      // Closing returns to whatever screen opened this one.
      finish();
    }
  };

  /**
   * Initialize the App and load the layout
   *
   * @param savedInstanceState Saved instances
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("Owner_Cleaning_Incomplete", "onCreate");
    /*Set App language*/
    mLocale.setLocale(this);
    /*Get screen dimensions of the device*/
    InitGlobalVar.getScreenDimension(this);
    /*Retrieve static, global information of users*/
    if (SingletonCache_UserInfo.getReference() == null) {
      // When the user cache is empty, the last saved screen name goes to the restart callback and
      // this activity closes without building its layout. "N/A" is sent when nothing was saved.
      SharedPreferences prefs = getSharedPreferences("lastFragment", MODE_PRIVATE);
      String restoredText = prefs.getString("fragmentName", "N/A");/*N/A is the default value*/
      AppRestartingCallBack.parseCallBack(restoredText);
      finish();
    } else {
      /*Set app layout*/
      setContentView(R.layout.owneractivity_incompletetasks);
      /*Initialize UI variables*/
      initViews();
      /*Initialize local variables*/
      initVar();
      /*Add click listeners for the UI.*/
      initListeners();
      /*Set the viewpager adapter.*/
      setViewpagerAdapter();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    /*Save the last Fragment to SharedPreferences*/
    SharedPreferences prefs = getSharedPreferences("lastFragment", MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    // This is the name onCreate reads back and passes to AppRestartingCallBack when the user cache
    // has been lost.
    editor.putString("fragmentName", "Owner_Cleaning_Incomplete");
    // commit() writes synchronously, so the name is stored before the app can be killed in the
    // background.
    editor.commit();
  }

  /**
   * Initialize local variables and collect all unfinished work steps of the job
   */
  private void initVar() {
    Log.d("Owner_Cleaning_Incomplete", "initVar");
  /*Get static information reference*/
    jobProgress = SingletonOwner_CurrentDashboard.getJobProgress();

    // The list is static and outlives this activity, so it is cleared first; otherwise reopening
    // the screen would add the same steps again.
    unfinished_Preparation_Access_Cleaning_Finish.clear();
    // Steps are collected in this order: access, preparation, cleaning, finish. That order becomes
    // the page order in the pager.
    for (CleanerObject_CleaningFrame cF : jobProgress.getAccessList()) {
      // A step counts as unfinished if it is not done and has at least one pin, or if it needs
      // verification and has no (or an empty) verification image URL. A step with no pins is
      // never listed just for not being done.
      if ((!cF.isDone() && cF.getPins().size() != 0)
          || (cF.isVerificationNeeded() && (cF.getVerificationImageURL() == null || cF.getVerificationImageURL().length() == 0))) {
        unfinished_Preparation_Access_Cleaning_Finish.add(cF);
      }
    }
    for (CleanerObject_CleaningFrame cF : jobProgress.getPreparationList()) {
      if ((!cF.isDone() && cF.getPins().size() != 0)
          || (cF.isVerificationNeeded() && (cF.getVerificationImageURL() == null || cF.getVerificationImageURL().length() == 0))) {
        unfinished_Preparation_Access_Cleaning_Finish.add(cF);
      }
    }
    for (CleanerObject_CleaningFrame cF : jobProgress.getCleaningList()) {
      if ((!cF.isDone() && cF.getPins().size() != 0)
          || (cF.isVerificationNeeded() && (cF.getVerificationImageURL() == null || cF.getVerificationImageURL().length() == 0))) {
        unfinished_Preparation_Access_Cleaning_Finish.add(cF);
      }
    }
    for (CleanerObject_CleaningFrame cF : jobProgress.getFinishList()) {
      if ((!cF.isDone() && cF.getPins().size() != 0)
          || (cF.isVerificationNeeded() && (cF.getVerificationImageURL() == null || cF.getVerificationImageURL().length() == 0))) {
        unfinished_Preparation_Access_Cleaning_Finish.add(cF);
      }
    }
  }

  /**
   * Add click listener
   */
  private void initListeners() {
    Log.d("Owner_Cleaning_Incomplete", "initListeners");
    txtDone.setOnClickListener(Done);
  }

  /**
   * Initialize UI variables
   */
  private void initViews() {
    Log.d("Owner_Cleaning_Incomplete", "initViews");
    txtDone = (TextView) findViewById(R.id.txtOwner_IncompleteTaks_Done);
    viewPager = (ViewPagerCustomDuration) findViewById(R.id.viewpager);
  }

  /**
   * Creates the ViewPagerAdapter showing the unfinished work steps.
   */
  private void setViewpagerAdapter() {
    Log.d("Owner_Cleaning_Incomplete", "setViewpagerAdapter");
    fetchBackgroundImage();
    adapter = new Owner_Incomplete_FullScreen_ViewPager(this,
        unfinished_Preparation_Access_Cleaning_Finish);
    viewPager.setAdapter(adapter);
  }

  /**
   * Pre-downloads the images of all unfinished work steps
   */
  private void fetchBackgroundImage() {
    // fetch() only downloads into Picasso's cache with no target, so a page loading the same URL
    // later can use the cached copy.
    for (int i = 0; i < unfinished_Preparation_Access_Cleaning_Finish.size(); i++) {
      Picasso.with(this).load(unfinished_Preparation_Access_Cleaning_Finish.get(i).getImageURL())
          .fetch();
    }
  }

  /**
   * Sets global or general settings when the user returns to this page, e.g. from background
   * or after login.
   */
  @Override
  protected void onResume() {
    Log.d("Owner_Cleaning_Incomplete", "onResume");
    super.onResume();
    App.setContext(this);
    /*Retrieve global information of users*/
    if (SingletonCache_UserInfo.getReference() == null) {
      // Rebuilds the user cache from the current Parse session before the language is applied.
      ParseUser user = ParseUser.getCurrentUser();
      ParseUser_Login.setUserInfo(user, this);
      ParseUser_Login.initSingleton();
    }
    /*Set App language*/
    mLocale.setLocale(this);
  }
}
