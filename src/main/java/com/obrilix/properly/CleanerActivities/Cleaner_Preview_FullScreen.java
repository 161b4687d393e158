/*
 * Shows a job's cleaning frames one per page as a preview, with a timeline grid for jumping
 * between pages. onCreate reads the job and request ids from the intent, builds the views, shows a
 * spinner that cannot be cancelled and queries the Parse "Job" object in the background. When the
 * query returns, the job is stored in SingletonCleaner_CurrentJobProgress and its four frame lists
 * are joined into one list. Images are then prefetched and the pager adapter is set before the
 * spinner is dismissed. The timeline button opens Cleaner_Cleaning_Timeline with the current page,
 * and its result moves the pager to the chosen page.
 */
package com.obrilix.properly.CleanerActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilix.properly.CleanerObjects.CleanerObject_CleaningFrame;
import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.MainActivity.InitGlobalVar;
import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.R;
import com.obrilix.properly.SelfdefinedViewPager.ViewPagerCustomDuration;
import com.obrilix.properly.SingletonCache.ScreenDimension;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.obrilix.properly.SingletonCache.SingletonCleaner_CurrentJobProgress;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Cleaner_Preview_FullScreen extends Activity {

    private static final String TAG = "Cleaner_Preview_FullScreen";
    /**
     * Static, so every instance of this screen shares it. setViewpagerAdapter clears it before
     * refilling it.
     */
    private static List Preparation_Access_Cleaning_Finish = new ArrayList();
    /**
     * Used as the request code for the timeline screen and checked in onActivityResult.
     */
    private static final int TIMELINE_RETURN_CODE = 2;
    /**
     * These fields are public static, so they outlive this instance and other classes can read
     * them. A new onCreate or query result overwrites them.
     */
    public static ViewPagerCustomDuration viewPager;
    public static Cleaner_Preview_FullScreen_PagerAdapter adapter;
    public static String jobId;
    public static String jobRequestId;
    public static SingletonCleaner_CurrentJobProgress currentJob;
    private TextView txtDone;
    private TextView txtStartResumeJob;
    private ProgressDialog progressDialog;
    private ImageView imgTimeline;
    private ImageView imgShowContact;
    private ImageView imgReportProblem;

    public Cleaner_Preview_FullScreen(){}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        mLocale.setLocale(Cleaner_Preview_FullScreen.this);
        setContentView(R.layout.cleaneractivity_fullscreen);
        InitGlobalVar.getScreenDimension(this);
        SingletonCache_UserInfo instance = SingletonCache_UserInfo.getReference();
        // finish() only schedules the close, so the setup below still runs. When getBundle is
        // skipped, jobId keeps whatever value an earlier instance left.
        if(instance == null)
            finish();
        else
            getBundle();
        initViews();
        initListeners();
        setViews();
        initProgressDialog();
        // The query is asynchronous, so the pager has no adapter until the callback runs.
        parseGetJob(jobId);//Set Vars and set viewPageAdapter inside this function
    };

    private void getBundle(){
        Log.d(TAG, "getBundle");
        Bundle bd = getIntent().getExtras();
        jobRequestId = bd.getString("jobRequestId");
        jobId = bd.getString("jobId");
    }

    private void initListeners(){
        Log.d(TAG, "initListeners");
        imgTimeline.setOnClickListener(Timeline);
        txtDone.setOnClickListener(Done);
    }

    private void initViews(){
        Log.d(TAG, "initViews");
        txtDone = (TextView)findViewById(R.id.txtCleaner_IndividualStep_Done);
        txtStartResumeJob = (TextView)findViewById(R.id.txtCleaner_StartResumeJob);
        viewPager=(ViewPagerCustomDuration)findViewById(R.id.viewpager);
        imgTimeline=(ImageView)findViewById(R.id.imgTimeline);
        imgShowContact=(ImageView)findViewById(R.id.imgContact);
        imgReportProblem=(ImageView)findViewById(R.id.imgReportProblem);
    }

    private void setViews(){
        Log.d(TAG, "setViews");
        txtStartResumeJob.setText(getResources().getString(R.string.previewing_job));
        imgShowContact.setVisibility(View.GONE);
        imgReportProblem.setVisibility(View.GONE);
    }

    private void initProgressDialog(){
        Log.d(TAG, "initProgressDialog");
        progressDialog = new ProgressDialog(Cleaner_Preview_FullScreen.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Together these calls keep the spinner on screen until dismissProgressDialog closes it.
        // The user cannot dismiss it by Back or by touching outside.
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog(){
        Log.d(TAG, "dismissProgressDialog");
        // The try covers a query callback that arrives after onPause has set progressDialog to
        // null, where calling dismiss() would throw.
        try{
            progressDialog.dismiss();
        }catch(Exception ex){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // Removes the spinner whenever the screen leaves the foreground. The field is then null,
        // and dismissProgressDialog tolerates that.
        if(progressDialog!= null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog=null;
    }

    private void setViewpagerAdapter(){
        // The shared static list is cleared first so a repeat call does not add duplicates. The
        // order Access, Preparation, Cleaning, Finish must match Cleaner_Cleaning_Timeline,
        // because the two screens exchange page and grid indexes.
        Preparation_Access_Cleaning_Finish.clear();
        Preparation_Access_Cleaning_Finish.addAll(currentJob.getAccess());
        Preparation_Access_Cleaning_Finish.addAll(currentJob.getPreparation());
        Preparation_Access_Cleaning_Finish.addAll(currentJob.getCleaning());
        Preparation_Access_Cleaning_Finish.addAll(currentJob.getFinish());

        // Prefetching and display calibration run before the adapter is created. The spinner is
        // dismissed last, once the pager has content.
        fetchBackgroundImage();
        calibrateScreenDimension();
        adapter=new Cleaner_Preview_FullScreen_PagerAdapter(Cleaner_Preview_FullScreen.this,Preparation_Access_Cleaning_Finish);
        viewPager.setAdapter(adapter);

        dismissProgressDialog();
    }

    private void calibrateScreenDimension(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int displayWidth = size.x;
        int displayHeight = size.y;
        // Stores the display size in pixels in static fields of CoordinateConversion, which any
        // class can read.
        CoordinateConversion.DEVICE_WIDTH = displayWidth;
        CoordinateConversion.DEVICE_HEIGHT = displayHeight;
    }

    private void fetchBackgroundImage(){
        // The cast applies to getScale() alone, so the scale is truncated before the
        // multiplication. A scale of 1.5 gives 1*320 by 1*180, which is 320x180, and a scale of
        // 2.75 gives 640x360. The grid adapter casts after multiplying.
        int viewPagerWidth = (int) ScreenDimension.getScale() * 16 * 20;
        int viewPagerHeight = (int) ScreenDimension.getScale() * 9 * 20;

        for(int i=0;i<Preparation_Access_Cleaning_Finish.size();i++){
            // fetch() downloads into Picasso's cache without a target view, so no image view is
            // touched here.
            Picasso.with(this).load(((CleanerObject_CleaningFrame) Preparation_Access_Cleaning_Finish.get(i)).getImageURL())
                    .resize(viewPagerWidth, viewPagerHeight)
                    .fetch();
        }

    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        App.setContext(this);
        mLocale.setLocale(Cleaner_Preview_FullScreen.this);
    }

    @Override public void onBackPressed() {
        // Closes without setting a result, as Done does.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches on the request code only. The timeline also returns 2 as its result code, but
        // that is not checked.
        if(requestCode == TIMELINE_RETURN_CODE){
            Log.d(TAG, "onActivityResult, Timeline");
            int ViewPagerPosition = 0;

            try{
                // If the timeline was left with Back, data is null and the exception is caught, so
                // the page stays where it was. A missing extra reads as 0, which is the first
                // page.
                ViewPagerPosition = data.getIntExtra("ViewPagerPosition", 0);
                if(ViewPagerPosition != -1){
                    // Passing false jumps straight to the page without the scroll animation.
                    viewPager.setCurrentItem(ViewPagerPosition, false);
                }
            }catch (Exception ex){

            }

        }
    }

    private void parseGetJob(String jobId){
        Log.d(TAG, "parseGetJob");
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Job");
        query.whereEqualTo("objectId", jobId);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject Job, ParseException e) {
                if (e == null) {
                    setSingletonCurrentJob(Job);
                    setViewpagerAdapter();
                } else if (e.toString().contains("Connection timed out")) {
                    dismissProgressDialog();
                    SessionTimeOutDialog.setDialog(Cleaner_Preview_FullScreen.this);
                } else {
                    dismissProgressDialog();
                }
            }
        });
    }

    private void setSingletonCurrentJob(ParseObject Job) {
        // currentJob holds the singleton instance, which the static setter below fills.
        // setViewpagerAdapter then reads the lists through this reference.
        currentJob = SingletonCleaner_CurrentJobProgress.getInstance();
        // A missing StartTime or FinishTime falls back to the current time. Arguments are
        // positional: jobRequestId, a null second value, the two dates, the four lists in the
        // order Cleaning, Access, Preparation, Finish, then the incomplete count and the two
        // flags.
        SingletonCleaner_CurrentJobProgress.setSingletonCache_CurrentJobProgress(
                jobRequestId,
                null,
                (Job.getDate("StartTime") != null) ? Job.getDate("StartTime") : new Date(),
                (Job.getDate("FinishTime") != null) ? Job.getDate("FinishTime") : new Date(),
                Job.getList("Cleaning"),
                Job.getList("Access"),
                Job.getList("Preparation"),
                Job.getList("Finish"),
                Job.getInt("IncompleteTasksCount"),
                Job.getBoolean("IsJobDone"),
                Job.getBoolean("IsJobStarted")
        );
    }
    private View.OnClickListener Timeline = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "Timeline");
            Intent Timeline = new Intent(Cleaner_Preview_FullScreen.this, Cleaner_Cleaning_Timeline.class);
            Bundle bd = new Bundle();
            // The current page is passed along so the grid can highlight it and its Done button
            // can return it unchanged.
            bd.putInt("ViewPagerPosition", viewPager.getCurrentItem());
            Timeline.putExtras(bd);
            startActivityForResult(Timeline,TIMELINE_RETURN_CODE);
        }
    };

    private View.OnClickListener Done = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "Done");
            // Closes without a result, as Back does.
            finish();
        }
    };
}
