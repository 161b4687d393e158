/*
 * Shows a cleaning job's checklist frames in a swipeable pager, where the cleaner ticks pins, adds
 * verification photos, reports problems and contacts the owner, and each change is written to a
 * "JobProgress" row on Parse. onCreate reads job ids and owner details from the launching intent,
 * or, when the user info singleton is null, from the "jobProgress" preferences that saveState
 * writes in onPause. If the static frame list is empty, it queries JobProgress by request id and
 * falls back to the Job row, fills the progress singleton, and flattens its four category lists
 * into the list behind the pager. Pin toggles and photos pass through checkFrameDone, which marks
 * the frame, may raise the job-done dialog and turn the page, and then updateProgress rewrites
 * that category's array on the server. The pager, the frame list, jobProgressId and the singleton
 * are static, so they outlive this instance until leave empties the list.
 */
package com.obrilix.properly.CleanerActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.CleanerObjects.CleanerObject_CleaningFrame;
import com.obrilix.properly.CleanerObjects.CleanerObject_CleaningPin;
import com.obrilix.properly.ImageProcessing.GalleryPhotoHandler;
import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.MainActivity.InitGlobalVar;
import com.obrilix.properly.MainActivity.ParseUser_Login;
import com.obrilix.properly.Misc.AppRestartingCallBack;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.Misc.StandardDialogHandler;
import com.obrilix.properly.Misc.StandardDialogListener;
import com.obrilix.properly.PinProcessing.PinMarkProcessing;
import com.obrilix.properly.R;
import com.obrilix.properly.SelfdefinedViewPager.ViewPagerCustomDuration;
import com.obrilix.properly.SingletonCache.ScreenDimension;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.obrilix.properly.SingletonCache.SingletonCleaner_CurrentJobProgress;
import com.obrilix.properly.SingletonCache.SingletonCleaner_CurrentReportProblem;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Cleaner_Cleaning_FullScreen extends Activity implements StandardDialogListener {

    /**
     * Request code handed to GalleryPhotoHandler.openMediaSelector by showCamera and matched again
     * in onActivityResult to pick up the chosen photo.
     */
    public static final int VERIFICATION_CAMERA_RETURN_CODE = 39;
    /**
     * Static so the static flipViewPager and updateReportProblem can reach it; it holds the pager
     * of whichever instance ran initViews most recently.
     */
    public static ViewPagerCustomDuration viewPager;
    private static final String TAG = "Cleaner_Cleaning_FullScreen";
    /**
     * Assigned in initJobProgressSingleton before any other step reads it. Its four category lists
     * are what updateProgress serializes, which is why it is static as well.
     */
    public static SingletonCleaner_CurrentJobProgress currentJobProgress;
    /**
     * Request code for the timeline screen. Its result carries "ViewPagerPosition", the page to
     * jump to.
     */
    private static final int TIMELINE_RETURN_CODE = 2;
    /**
     * doneType passed by checkJobDone when the last open frame completes, selecting the
     * congratulations dialog in promptDoneDialog.
     */
    private static final int USER_COMPLETES_JOB = 10;
    /**
     * doneType passed by the Done button and the back key, selecting the force-done dialog.
     */
    private static final int USER_PRESSES_DONE = 11;
    /**
     * Flat list whose index equals the pager position, in the order Access, Preparation, Cleaning,
     * Finish that setViewpagerAdapter builds. Because it is static it survives a new instance:
     * onCreate skips the network load while it is non-empty, and only leave empties it.
     */
    private static List<CleanerObject_CleaningFrame> Preparation_Access_Cleaning_Finish = new ArrayList<>();
    /**
     * jobProgressId stays null while no JobProgress row exists (parseGetJob sets it so), which
     * makes StartResumeJob create one. updateStatusTime and updateProgress fetch the row by this
     * id.
     */
    public static String jobProgressId, jobRequestId, jobId;
    /**
     * True while the start/resume overlay covers the pager. While it is true, promptDoneDialog
     * leaves at once without showing any dialog.
     */
    public static boolean startResumeJobTabShown;
    public static Cleaner_Cleaning_FullScreen_PagerAdapter adapter;
    /**
     * Owner and property details come from the intent or from preferences, and saveState writes
     * them back for the restart path.
     */
    private static String ownerFirstName, ownerLastName, ownerEmail, ownerPhotoURL, ownerPhone, propertyNickname;
    /**
     * Page to open when the adapter is set. onPause resets it to 0 after saveState has stored the
     * real position.
     */
    private static int FrameNumber;
    private static SharedPreferences mPrefs;
    private TextView txtDone, txtOwnerName, txtStartResumeJob;
    private ImageView imgShowContact, imgTimeline, imgReportProblem, imgCloseContact;
    private ImageView imgDial, imgEmail, imgSMS;
    private ImageView imgOwnerPhoto;
    private RelativeLayout rlContact, rlStartResumeJob;
    private ProgressDialog progressDialog;
    /**
     * Raw Job row, set only by parseGetJob when no JobProgress row was found; startNewJobProgress
     * copies its four lists into the new row.
     */
    private ParseObject job;
    private Animation slideUp, slideDown;
    /**
     * Slides the contact panel up and hides both the contact and report icons; CloseContact
     * restores them.
     */
    private View.OnClickListener Contact = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "Contact: " + ownerFirstName + " " + ownerLastName);
            rlContact.startAnimation(slideUp);

            hideReportProblem();
            hideContact();
        }

    };
    /**
     * Reverse of Contact: slideDown's end listener parks the panel, and the two icons come back.
     */
    private View.OnClickListener CloseContact = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "close Contact");
            rlContact.startAnimation(slideDown);

            showReportProblem();
            showContact();
        }
    };
    private View.OnClickListener Dial = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Log.d(TAG, "dial: " + ownerPhone);

            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call. If no installed app handles the intent, startActivity throws, and the catch
            // shows a toast and reports the error through AppTryCatchCallBack.
            Uri uri = Uri.parse("tel:" + ownerPhone);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(Cleaner_Cleaning_FullScreen.this, "Sorry! your device does not support GSM", Toast.LENGTH_LONG).show();
                AppTryCatchCallBack.parseCallBack(TAG, "Dial", e.toString());
            }
        }
    };
    private View.OnClickListener SMS = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Log.d(TAG, "sms: " + ownerPhone);
            // smsto: with an "sms_body" extra opens a messaging app with the recipient and the
            // start of the text already filled in.
            Uri uri = Uri.parse("smsto:" + ownerPhone);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            intent.putExtra("sms_body", "Properly: ");
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(Cleaner_Cleaning_FullScreen.this, getResources().getString(R.string.your_device_doesnt_support_sms), Toast.LENGTH_LONG).show();
                AppTryCatchCallBack.parseCallBack(TAG, "SMS", e.toString());
            }
        }
    };
    private View.OnClickListener Email = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Log.d(TAG, "email: " + ownerEmail);
            // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email
            // addresses.
            Uri uri = Uri.parse("mailto:" + ownerEmail);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(Cleaner_Cleaning_FullScreen.this, "Sorry! your device does not support email", Toast.LENGTH_LONG).show();
                AppTryCatchCallBack.parseCallBack(TAG, "Email", e.toString());
            }

        }
    };
    private View.OnClickListener ReportProblem = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Log.d(TAG, "ReportProblem");

            // The problems of the frame on screen are handed to the report screen through the
            // report-problem singleton. A frame with none gets an empty map, so that screen never
            // receives null; updateReportProblem later copies the same singleton back into the
            // current frame.
            SingletonCleaner_CurrentReportProblem.getInstance();
            if (Preparation_Access_Cleaning_Finish.get(viewPager.getCurrentItem()).getReportProblems() != null) {

                SingletonCleaner_CurrentReportProblem.setCleanerReportProblem(Preparation_Access_Cleaning_Finish.get(viewPager.getCurrentItem()).getReportProblems());
            } else {

                SingletonCleaner_CurrentReportProblem.setCleanerReportProblem(new HashMap());
            }

            // The bundle keys use the "host" names that getBundle reads, plus jobProgressId, so
            // the report screen can address the same JobProgress row.
            Intent Report = new Intent(Cleaner_Cleaning_FullScreen.this, Cleaner_Cleaning_ReportProblem.class);
            Bundle bd = new Bundle();

            bd.putString("jobRequestId", jobRequestId);
            bd.putString("jobId", jobId);
            bd.putString("hostFirstName", ownerFirstName);
            bd.putString("hostLastName", ownerLastName);
            bd.putString("hostEmail", ownerEmail);
            bd.putString("hostPhone", ownerPhone);
            bd.putString("hostPhotoURL", ownerPhotoURL);
            bd.putString("jobProgressId", jobProgressId);
            bd.putString("propertyNickname", propertyNickname);

            Report.putExtras(bd);
            startActivity(Report);
        }
    };
    private View.OnClickListener Timeline = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "Timeline");
            // Sends the current page; onActivityResult moves the pager to the page the timeline
            // returns.
            Intent Timeline = new Intent(Cleaner_Cleaning_FullScreen.this, Cleaner_Cleaning_Timeline.class);
            Bundle bd = new Bundle();
            bd.putInt("ViewPagerPosition", viewPager.getCurrentItem());
            Timeline.putExtras(bd);

            startActivityForResult(Timeline, TIMELINE_RETURN_CODE);
        }
    };
    private View.OnClickListener StartResumeJob = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Removes the overlay and brings back the icons that initViews hid. The flag is
            // cleared before the frame checks below, so a job that completes during them gets the
            // congratulations dialog instead of an immediate leave.
            showContact();
            showReportProblem();

            rlStartResumeJob.setVisibility(View.GONE);
            startResumeJobTabShown = false;

            // On a first start, an existing row only gets its start time and flag set; without a
            // row, a new one is built from the Job loaded by parseGetJob.
            if (!currentJobProgress.isJobStarted()) {
                if (jobProgressId != null) {
                    updateStatusTime("StartJob");
                } else {
                    startNewJobProgress(job);
                }

            }
            // Rechecks every frame with isInitialCheck true, so frames that are already complete
            // are marked done without the pager turning. A frame with all pins done but no photo
            // gets its camera button. A failure on one frame is swallowed so the rest are still
            // checked.
            for (int i = 0; i < Preparation_Access_Cleaning_Finish.size(); i++) {
                try {
                    checkFrameDone(Preparation_Access_Cleaning_Finish.get(i), i, true);
                } catch (Exception e) {
                }
            }
        }
    };
    private View.OnClickListener Done = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d(TAG, "Done");

            // Same path as the back key: leaves directly while the overlay shows or the job is
            // done, and otherwise asks through the force-done dialog.
            promptDoneDialog(USER_PRESSES_DONE);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        // The locale is set before setContentView so the inflated layout picks up strings in the
        // chosen language.
        mLocale.setLocale(this);

        setContentView(R.layout.cleaneractivity_fullscreen);

        InitGlobalVar.getScreenDimension(this);

        // Determine logic for launching the activity after app restart
        if (SingletonCache_UserInfo.getReference() == null) {
            // Restart path: the screen name that onPause stored goes to AppRestartingCallBack, and
            // job data is read from the preferences saveState wrote instead of from the intent.
            SharedPreferences settings = getSharedPreferences("lastFragment", MODE_PRIVATE);
            String restoredText = settings.getString("fragmentName", "N/A");

            AppRestartingCallBack.parseCallBack(restoredText);

            getSharedPrefs();
        } else {
            getBundle();
        }

        // Order matters: the singleton must exist before setStartResumeTab, views must be found
        // before listeners and setViews, and the progress dialog is shown last so that
        // setViewpagerAdapter or the query callbacks can dismiss it.
        initJobProgressSingleton();
        initViews();
        initVar();
        initListeners();
        setViews();
        setAnimation();
        initProgressDialog();

        // An empty list means nothing is cached from an earlier instance, so the job is loaded
        // from the server. Otherwise the cached singleton is reused and setViewpagerAdapter
        // rebuilds the list from it without any network call.
        if (Preparation_Access_Cleaning_Finish.size() == 0) {

            Log.d(TAG, "parseGetJobProgress");
            parseGetJobProgress(jobRequestId, jobId);
        } else {

            setStartResumeTab();
            setViewpagerAdapter();
        }

    }

    private void getSharedPrefs() {
        Log.d(TAG, "SharedPreferences");

        // Defaults are frame 0 and empty strings. jobProgressId is stored by saveState but is not
        // read here, so the static field keeps whatever value it already held.
        mPrefs = getApplicationContext().getSharedPreferences("jobProgress", MODE_PRIVATE);

        FrameNumber = mPrefs.getInt("frameNumber", 0);
        jobRequestId = mPrefs.getString("jobRequestId", "");
        jobId = mPrefs.getString("jobId", "");
        ownerFirstName = mPrefs.getString("ownerFirstName", "");
        ownerLastName = mPrefs.getString("ownerLastName", "");
        ownerEmail = mPrefs.getString("ownerEmail", "");
        ownerPhone = mPrefs.getString("ownerPhone", "");
        ownerPhotoURL = mPrefs.getString("ownerPhotoURL", "");
        propertyNickname = mPrefs.getString("propertyNickname", "");
    }

    private void getBundle() {
        Log.d(TAG, "getBundle");

        // Expects the extras the launching screen wrote under the "host" keys. "frameNumber" is
        // optional; without it FrameNumber keeps its static value, which onPause resets to 0.
        Bundle bd = getIntent().getExtras();

        jobRequestId = bd.getString("jobRequestId");
        jobId = bd.getString("jobId");
        ownerFirstName = bd.getString("hostFirstName");
        ownerLastName = bd.getString("hostLastName");
        ownerEmail = bd.getString("hostEmail");
        ownerPhone = bd.getString("hostPhone");
        ownerPhotoURL = bd.getString("hostPhotoURL");
        propertyNickname = bd.getString("propertyNickname");
        if (bd.containsKey("frameNumber")) {
            FrameNumber = bd.getInt("frameNumber");
        }

    }

    private void initVar() {
        Log.d(TAG, "initVar");

        // The overlay starts out shown, so Done and back leave without a dialog until the cleaner
        // taps it.
        startResumeJobTabShown = true;
    }

    private void initListeners() {
        Log.d(TAG, "initListeners");

        imgTimeline.setOnClickListener(Timeline);
        txtDone.setOnClickListener(Done);
        imgSMS.setOnClickListener(SMS);
        imgEmail.setOnClickListener(Email);
        imgDial.setOnClickListener(Dial);
        imgShowContact.setOnClickListener(Contact);
        imgCloseContact.setOnClickListener(CloseContact);
        imgReportProblem.setOnClickListener(ReportProblem);
        rlStartResumeJob.setOnClickListener(StartResumeJob);
    }

    private void initViews() {
        Log.d(TAG, "initViews");

        txtDone = (TextView) findViewById(R.id.txtCleaner_IndividualStep_Done);
        txtOwnerName = (TextView) findViewById(R.id.txtOwnerName);
        txtStartResumeJob = (TextView) findViewById(R.id.txtCleaner_StartResumeJob);
        imgShowContact = (ImageView) findViewById(R.id.imgContact);
        imgTimeline = (ImageView) findViewById(R.id.imgTimeline);
        imgReportProblem = (ImageView) findViewById(R.id.imgReportProblem);
        imgCloseContact = (ImageView) findViewById(R.id.imgCloseContact);
        imgDial = (ImageView) findViewById(R.id.imgDial);
        imgEmail = (ImageView) findViewById(R.id.imgEmail);
        imgSMS = (ImageView) findViewById(R.id.imgSMS);
        imgOwnerPhoto = (ImageView) findViewById(R.id.imgOnwerPhoto);
        rlContact = (RelativeLayout) findViewById(R.id.rlvContact);
        rlStartResumeJob = (RelativeLayout) findViewById(R.id.rlvCleaner_StartResumeJob);
        viewPager = (ViewPagerCustomDuration) findViewById(R.id.viewpager);

        // The contact and report icons stay hidden until StartResumeJob or CloseContact shows
        // them.
        hideContact();
        hideReportProblem();
    }

    private void setViews() {
        Log.d(TAG, "setViews");

        // With no phone number the dial and SMS buttons are removed, since their URIs would carry
        // no number.
        if ((ownerPhone == null) || ownerPhone.length() == 0) {
            imgDial.setVisibility(View.GONE);
            imgSMS.setVisibility(View.GONE);
        }

        // A null name part is printed as "null" by string concatenation.
        txtOwnerName.setText(ownerFirstName + " " + ownerLastName);

        if (ownerPhotoURL != null && ownerPhotoURL.length() > 0) {
            // fit() waits until the image view has been measured, and centerCrop fills it. The
            // generic picture shows while loading and stays when no URL is stored.
            Picasso.with(this)
                    .load(ownerPhotoURL)
                    .placeholder(getResources().getDrawable(R.drawable.iclggenericprofilepic))
                    .fit()
                    .centerCrop()
                    .into(imgOwnerPhoto);
        }
    }

    private void setStartResumeTab() {
        Log.d(TAG, "setStartResumeTab");

        // The done check comes first. A finished job shows the review label and disables the tab,
        // so its click listener never fires, the overlay stays, and startResumeJobTabShown stays
        // true.
        if (currentJobProgress.isJobDone()) {
            txtStartResumeJob.setText(getResources().getString(R.string.review_finished_job));
            rlStartResumeJob.setEnabled(false);
        } else if (currentJobProgress.isJobStarted()) {
            txtStartResumeJob.setText(getResources().getString(R.string.resume_job));
        } else {
            txtStartResumeJob.setText(getResources().getString(R.string.start_job));
        }

    }

    private void hideContact() {
        imgShowContact.setVisibility(View.GONE);
    }

    private void showContact() {
        imgShowContact.setVisibility(View.VISIBLE);
    }

    private void hideReportProblem() {
        imgReportProblem.setVisibility(View.GONE);
    }

    private void showReportProblem() {
        imgReportProblem.setVisibility(View.VISIBLE);
    }

    private void initProgressDialog() {
        Log.d(TAG, "initProgressDialog");

        // Shown in onCreate before data arrives. It cannot be cancelled, so the pager cannot be
        // used until loading ends.
        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog() {
        Log.d(TAG, "dismissProgressDialog");

        // The catch covers calls made after onPause has set the field to null, for example a query
        // callback that arrives late.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        // saveState runs first because it reads the live pager position; FrameNumber is only reset
        // after that. The stored screen name is what onCreate passes to AppRestartingCallBack
        // after a restart.
        saveState();

        FrameNumber = 0;

        SharedPreferences settings = getSharedPreferences("lastFragment", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("fragmentName", "Cleaner_Cleaning_IndividualStep");
        editor.commit();

        // The dialog is dismissed while its window still exists, and the field is then cleared, so
        // later dismissProgressDialog calls end up in its catch.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;


    }

    private void setAnimation() {
        Log.d(TAG, "setAnimation");

        slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        // fillAfter keeps the panel in its slid-down place until the end listener replaces the
        // animation with a real margin.
        slideDown.setFillEnabled(true);
        slideDown.setFillAfter(true);

        slideUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before the margin changes, so the panel is not shifted
                // twice. A bottom margin of 0 leaves it fully in place.
                rlContact.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlContact.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                rlContact.setLayoutParams(params);
            }
        });

        slideDown.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlContact.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlContact.getLayoutParams();
                // Shifts the panel down by its height minus one pixel. For a 300 px panel the
                // margin is -299, so 1 px of it stays within its bounds.
                params.setMargins(0, 0, 0, -(rlContact.getHeight() - 1));
                rlContact.setLayoutParams(params);
            }
        });
    }

    private void setViewpagerAdapter() {

        // addAll stores the frame objects the singleton returns, in the order Access, Preparation,
        // Cleaning, Finish. updateProgress reads frames through the same getters, so edits made by
        // index here reach it as long as those getters hand out the stored frames.
        Preparation_Access_Cleaning_Finish.clear();
        Preparation_Access_Cleaning_Finish.addAll(currentJobProgress.getAccess());
        Preparation_Access_Cleaning_Finish.addAll(currentJobProgress.getPreparation());
        Preparation_Access_Cleaning_Finish.addAll(currentJobProgress.getCleaning());
        Preparation_Access_Cleaning_Finish.addAll(currentJobProgress.getFinish());

        Log.d(TAG, "setViewpagerAdapter: " + Preparation_Access_Cleaning_Finish.size());

        // Frame images are prefetched into Picasso's cache, and CoordinateConversion gets the real
        // display size before the adapter builds the pages.
        fetchBackgroundImage();
        calibrateScreenDimension();

        adapter = new Cleaner_Cleaning_FullScreen_PagerAdapter(Cleaner_Cleaning_FullScreen.this, Preparation_Access_Cleaning_Finish);
        viewPager.setAdapter(adapter);

        try {
            // An index from preferences or the intent may not fit the list; any exception is
            // reported, not thrown.
            viewPager.setCurrentItem(FrameNumber);
        } catch (Exception e) {
            AppTryCatchCallBack.parseCallBack(TAG, "setViewpagerAdapter", e.toString());
        }

        dismissProgressDialog();

    }

    private void calibrateScreenDimension() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        CoordinateConversion.DEVICE_WIDTH = size.x;
        CoordinateConversion.DEVICE_HEIGHT = size.y;
    }

    private void fetchBackgroundImage() {

        // The cast applies only to getScale, so the scale is truncated before it is multiplied. A
        // scale of 2.75 gives 2 × 16 × 20 = 640 by 2 × 9 × 20 = 360, a 16:9 size. fetch()
        // downloads into the cache without any target view.
        int width = (int) ScreenDimension.getScale() * 16 * 20;
        int height = (int) ScreenDimension.getScale() * 9 * 20;

        for (int i = 0; i < Preparation_Access_Cleaning_Finish.size(); i++) {
            Picasso.with(this).load(Preparation_Access_Cleaning_Finish.get(i).getImageURL()).resize(width, height).fetch();
        }

    }

    @Override
    protected void onResume() {

        Log.d(TAG, "onResume");
        super.onResume();

        App.setContext(this);
        mLocale.setLocale(this);

        // After a restart the user info singleton is rebuilt from the session that
        // ParseUser.getCurrentUser keeps.
        if (SingletonCache_UserInfo.getReference() == null) {
            ParseUser user = ParseUser.getCurrentUser();
            ParseUser_Login.setUserInfo(user, this);
            ParseUser_Login.initSingleton();
        }
    }


    private void promptDoneDialog(int doneType) {

        // Leaves with no dialog while the overlay is still shown or the job is already done.
        // Otherwise the doneType picks the dialog, and "Done Job" is the type that done() later
        // matches.
        if (startResumeJobTabShown || currentJobProgress.isJobDone()) {
            leave();
        } else {

            switch (doneType) {
                case USER_COMPLETES_JOB:

                    StandardDialogHandler.setDialog("Done Job",
                            this.getResources().getString(R.string.congratulations),
                            this.getResources().getString(R.string.you_have_completed_all_tasks_it_looks_like_your_are_done),
                            this.getResources().getString(R.string.Okay),
                            null,
                            Cleaner_Cleaning_FullScreen.this);

                    break;

                case USER_PRESSES_DONE:
                    StandardDialogHandler.setDialog_CleanerForceDone(App.getContext(), Cleaner_Cleaning_FullScreen.this);

                    break;

                default:
                    break;
            }

        }
    }

    public void updateFramePins(int frameNumber, int pinNumber) {

        // Toggles the pin and always clears the frame's photo, so any pin change requires a new
        // photo. Example: a frame with two done pins and a photo; unticking one clears the photo
        // and leaves the frame not done; ticking it again leaves all pins done but no photo, so
        // checkFrameDone shows the camera. The category is then pushed to the server.
        Preparation_Access_Cleaning_Finish.get(frameNumber).getPins().get(pinNumber).setDone(!Preparation_Access_Cleaning_Finish.get(frameNumber).getPins().get(pinNumber).isDone());
        Preparation_Access_Cleaning_Finish.get(frameNumber).setVerificationImage(null);

        checkFrameDone(Preparation_Access_Cleaning_Finish.get(frameNumber), frameNumber, false);
        updateProgress(Preparation_Access_Cleaning_Finish.get(frameNumber).getCategory());
    }

    private void updateFrameVerificationImage(int frameNumber, ParseFile imageFile) {
        // Runs in the upload callback with the frame index captured before the page turned.
        Preparation_Access_Cleaning_Finish.get(frameNumber).setVerificationImage(imageFile);

        checkFrameDone(Preparation_Access_Cleaning_Finish.get(frameNumber), frameNumber, false);
        updateProgress(Preparation_Access_Cleaning_Finish.get(frameNumber).getCategory());
    }

    public void checkFrameDone(CleanerObject_CleaningFrame frame, int frameNumber, boolean isInitialCheck) {

        // Three outcomes: all pins and the photo done marks the frame done, runs the job check,
        // and turns the page unless isInitialCheck is true; all pins without a needed photo shows
        // the camera; anything else marks it not done. checkJobDone runs every time a frame
        // completes.
        boolean isAllStepDone = isAllPinDone(frame);
        boolean isVerificationDone = verificationDone(frame);
        if (isAllStepDone && isVerificationDone) {
            frame.setDone(true);
            checkJobDone(Preparation_Access_Cleaning_Finish);
            if (!isInitialCheck) {
                flipViewPager(frameNumber, false);
            }
        } else if (isAllStepDone) {
            frame.setDone(false);
            // all pins done, a verification photo is still missing
            showCamera(frameNumber);

        } else {
            frame.setDone(false);
        }

    }

    public boolean isAllPinDone(CleanerObject_CleaningFrame frame) {

        boolean result = true;
        // An empty pin list counts as all done, so a frame with no pins and no required photo is
        // done on its first check.
        if (frame.getPins().size() != 0) {
            for (CleanerObject_CleaningPin pin : frame.getPins()) {
                if (!pin.isDone()) {
                    result = false;
                    break;
                }
            }
        }

        return result;
    }

    public boolean verificationDone(CleanerObject_CleaningFrame frame) {
        // A frame that needs no photo always passes; otherwise any stored photo file counts.
        return !frame.isVerificationNeeded() || frame.getVerificationImage() != null;
    }

    private void showCamera(final int frameNumber) {
        // The page is found by its Integer tag and the button by the "CAMERA" tag inside it. Only
        // pages the pager has created exist, so for any other frame findViewWithTag returns null,
        // and the resulting exception is swallowed.
        try {
            viewPager
                    .findViewWithTag(frameNumber)
                    .findViewWithTag("CAMERA")
                    .setVisibility(View.VISIBLE);

            viewPager
                    .findViewWithTag(frameNumber)
                    .findViewWithTag("CAMERA")
                    .bringToFront();

            viewPager
                    .findViewWithTag(frameNumber)
                    .findViewWithTag("CAMERA")
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The picked photo returns through onActivityResult under
                            // VERIFICATION_CAMERA_RETURN_CODE.
                            GalleryPhotoHandler.openMediaSelector(Cleaner_Cleaning_FullScreen.this, VERIFICATION_CAMERA_RETURN_CODE);
                        }
                    });

        } catch (Exception e) {
        }
    }

    private void hideCamera() {

        // There is no catch here. If the current page or its button is missing, the exception
        // reaches the catch in onActivityResult, which shows a toast instead of uploading.
        viewPager
                .findViewWithTag(viewPager.getCurrentItem())
                .findViewWithTag("CAMERA")
                .setVisibility(View.GONE);

    }

    private void checkJobDone(List<CleanerObject_CleaningFrame> progressList) {
        // The dialog is prompted before setJobDone(true), because promptDoneDialog leaves without
        // a dialog once the singleton reports the job done. FinishJob writes the finish time to
        // the row.
        if (isJobDone(progressList)) {
            promptDoneDialog(USER_COMPLETES_JOB);
            currentJobProgress.setJobDone(true);
            updateStatusTime("FinishJob");
        } else currentJobProgress.setJobDone(false);
    }

    private boolean isJobDone(List<CleanerObject_CleaningFrame> progressList) {

        // An empty list returns true. Its only caller runs it just after marking a frame done, so
        // the list is non-empty there.
        boolean result = true;
        for (CleanerObject_CleaningFrame frame : progressList) {
            if (!frame.isDone()) {
                result = false;
                break;
            }
        }

        return result;
    }

    public static void flipViewPager(int currentFrame, boolean isVerificationTaken) {
        // The page turns only for an existing frame that either just got its photo or needs none.
        // This stops the second call from updateFrameVerificationImage, because a photo frame
        // needs verification. The scroll is slowed to five times its duration and then restored.
        // ViewPager clamps an index past the last page, and if anything throws, the pager jumps to
        // the first page.
        if (Preparation_Access_Cleaning_Finish.size() > currentFrame &&
                (isVerificationTaken || !Preparation_Access_Cleaning_Finish.get(currentFrame).isVerificationNeeded())) {
            try {
                Log.d(TAG, "ViewPager_ NextPage");
                viewPager.setScrollDurationFactor(5);
                viewPager.setCurrentItem(currentFrame + 1, true);
                viewPager.setScrollDurationFactor(1);
            } catch (Exception e) {
                viewPager.setCurrentItem(0, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back never simply closes the screen; it follows the same dialog rules as Done.
        promptDoneDialog(USER_PRESSES_DONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TIMELINE_RETURN_CODE) {
            Log.d(TAG, "onActivityResult, Timeline");
            try {
                // A missing extra gives 0 and -1 means stay where you are. A null intent throws,
                // and the catch keeps the current frame.
                int ViewPagerPosition = data.getIntExtra("ViewPagerPosition", 0);
                if (ViewPagerPosition != -1) {
                    viewPager.setCurrentItem(ViewPagerPosition, false);
                }
            } catch (Exception e) { /* Do nothing, just stay on the current frame */
            }
        }

        // Only a confirmed pick is handled, and only with a connection, because the photo is
        // uploaded to Parse right away.
        if (requestCode == VERIFICATION_CAMERA_RETURN_CODE && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult, Camera");

            if (CheckNetwork.CheckInternet(this)) {

                try {
                processCameraReturn(requestCode, resultCode, data);
                } catch (Exception e) {
                    Toast.makeText(Cleaner_Cleaning_FullScreen.this, "Sorry! Photo not taken successfully", Toast.LENGTH_LONG).show();
                    AppTryCatchCallBack.parseCallBack(TAG, "onActivityResult", e.toString());
                }

            } else {
                Toast toast = Toast.makeText(Cleaner_Cleaning_FullScreen.this, getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG);
                toast.show();
            }
        }

    }

    /**
     * The camera is hidden and the page turned before the upload starts, and the frame index is
     * captured first, so the callback attaches the photo to the frame it belongs to and not to the
     * page now on screen.
     */
    private void processCameraReturn(int requestCode, int resultCode, Intent data) {

        // hide camera popup window
        hideCamera();

        // find out current frame number
        final int currentFrameNumber = viewPager.getCurrentItem();

        // flip view pager to next frame
        flipViewPager(currentFrameNumber, true);

        // save verification photo to parse
        byte[] byteBMP = GalleryPhotoHandler.activityResultBitmapByteArray(requestCode, resultCode, data);
        // Without image bytes no upload happens. The page has already turned, and the frame stays
        // not done until a photo is stored.
        if (byteBMP != null) {

            final ParseFile image = new ParseFile("image.jpg", byteBMP);
            image.saveInBackground(new SaveCallback() {
                public void done(ParseException e) {
                    if (e == null) {
                        // On success the photo is stored on the frame, which is rechecked and its
                        // category pushed. A failed upload is only logged.
                        updateFrameVerificationImage(currentFrameNumber, image);

                    } else {
                        Log.i(TAG, "processCameraReturn: " + e.toString());
                    }
                }
            });
        } else {
            Toast.makeText(Cleaner_Cleaning_FullScreen.this, getResources().getString(R.string.sorry_something_went_wrong_please_try_again_later), Toast.LENGTH_LONG).show();

        }
    }

    private void saveState() {

        mPrefs = getApplicationContext().getSharedPreferences("jobProgress", MODE_PRIVATE);
        // commit writes synchronously, so the values are on disk before onPause goes on.
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        int frameNumber = viewPager.getCurrentItem();

        prefsEditor.putInt("frameNumber", frameNumber);
        prefsEditor.putString("jobProgressId", jobProgressId);
        prefsEditor.putString("jobRequestId", jobRequestId);
        prefsEditor.putString("jobId", jobId);
        prefsEditor.putString("ownerFirstName", ownerFirstName);
        prefsEditor.putString("ownerLastName", ownerLastName);
        prefsEditor.putString("ownerEmail", ownerEmail);
        prefsEditor.putString("ownerPhone", ownerPhone);
        prefsEditor.putString("ownerPhotoURL", ownerPhotoURL);
        prefsEditor.putString("propertyNickname", propertyNickname);
        prefsEditor.commit();

    }

    private void parseGetJobProgress(String jobRequestId, final String jobId) {

        Log.d(TAG, "parseGetJobProgress");

        // Parse: Get JobProgress
        ParseQuery<ParseObject> query = ParseQuery
                .getQuery("JobProgress");

        // Takes the first JobProgress whose JobRequestId matches. getFirstInBackground reports a
        // ParseException when no object matches, so "not found" lands in the else branch.
        query.whereEqualTo("JobRequestId", jobRequestId);
        query.getFirstInBackground(new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject JobProgress, ParseException e) {

                if (e == null) {
                    // JobProgress already exists
                    Log.d(TAG, "JobProgress retrieved, JobProgressId: " + Cleaner_Cleaning_FullScreen.jobProgressId);
                    // From here on updateStatusTime and updateProgress address this row.
                    jobProgressId = JobProgress.getObjectId();

                    setSingletonCurrentJobProgress(JobProgress, JobProgress.getObjectId());

                    setStartResumeTab();
                    setViewpagerAdapter();

                } else {
                    // A timeout opens the session dialog. Every other error, including no matching
                    // row, falls back to loading the Job.
                    if (e.toString().contains("Connection timed out")) {
                        SessionTimeOutDialog.setDialog(Cleaner_Cleaning_FullScreen.this);

                    } else {
                        // No JobProgress found, load the Job itself
                        parseGetJob(jobId);
                    }

                    Log.d(TAG, "Query existing job, Error: " + e.toString());
                }

                // This runs in both branches, so on the fallback path the dialog closes before the
                // Job query returns.
                dismissProgressDialog();
            }
        });
    }

    private void parseGetJob(String jobId) {

        Log.d(TAG, "parseGetJob");

        // Parse: Get Job
        ParseQuery<ParseObject> query = ParseQuery
                .getQuery("Job");

        // Looks the Job up by its objectId.
        query.whereEqualTo("objectId", jobId);
        query.getFirstInBackground(new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject Job, ParseException e) {

                if (e == null) {
                    // jobProgressId is cleared so StartResumeJob creates a new row. The singleton
                    // is filled from the Job's own lists, and the tab shows the start label.
                    jobProgressId = null;
                    job = Job;
                    setSingletonCurrentJobProgress(Job, null);
                    setStartResumeTab();
                    setViewpagerAdapter();

                } else {
                    if (e.toString().contains("Connection timed out")) {
                        SessionTimeOutDialog.setDialog(Cleaner_Cleaning_FullScreen.this);
                    }
                }

                dismissProgressDialog();
            }
        });
    }

    private static void updateStatusTime(final String Item) {
        Log.d(TAG, "updateStatusTime: " + jobProgressId);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("JobProgress");
        // The row is fetched by id and then changed. StartJob sets the start time and flag,
        // RestartJob only clears the flag and keeps StartTime, and FinishJob sets the finish time
        // and done flag. Any other item saves the row unchanged.
        query.getInBackground(Cleaner_Cleaning_FullScreen.jobProgressId, new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject JobProgress, ParseException e) {
                if (e == null) {
                    Date time;
                    switch (Item) {
                        case "StartJob":
                            time = new Date();
                            JobProgress.put("StartTime", time);
                            JobProgress.put("IsJobStarted", true);
                            break;

                        case "RestartJob":
                            JobProgress.put("IsJobStarted", false);
                            break;

                        case "FinishJob":
                            time = new Date();
                            JobProgress.put("FinishTime", time);
                            JobProgress.put("IsJobDone", true);
                            break;

                        default:
                            break;
                    }
                    JobProgress.saveInBackground();
                } else {
                    Log.d(TAG, "updateStatusTime Error: " + e.toString());
                }

            }
        });

    }

    public static void updateReportProblem() {
        Log.d(TAG, "updateReportProblem");

        // Uses the page on screen, so it must run while the frame the problem was reported for is
        // still shown. The report-problem singleton supplies the map.
        Preparation_Access_Cleaning_Finish.get(viewPager.getCurrentItem()).setReportProblems(SingletonCleaner_CurrentReportProblem.getCleanerReportProblem());
        updateProgress(Preparation_Access_Cleaning_Finish.get(viewPager.getCurrentItem()).getCategory());
    }

    public static void updateProgress(final String Category) {

        Log.d(TAG, "updateProgress");
        // Created outside the callback so it can be captured as final. Each call builds a fresh
        // list and overwrites only the one category field it names.
        final ArrayList returnList = new ArrayList();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("JobProgress");
        query.getInBackground(jobProgressId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject JobProgress, ParseException e) {
                if (e == null) {

                    HashMap step;
                    ArrayList pinList;
                    HashMap pin;

                    // The four branches differ only in the singleton getter and the field name. A
                    // category outside the four saves nothing.
                    switch (Category) {
                        case "Access":

                            for (int j = 0; j < currentJobProgress.getAccess().size(); j++) {
                                step = new HashMap();
                                pinList = new ArrayList();

                                for (int i = 0; i < currentJobProgress.getAccess().get(j).getPins().size(); i++) {

                                    pin = new HashMap();
                                    // Attachment is written only when present. PinIndex is always
                                    // 0 and Verify always false, whatever the pin holds, and
                                    // ImageName passes through
                                    // PinMarkProcessing.normalizeMarkName.
                                    if (currentJobProgress.getAccess().get(j).getPins().get(i).getAttachment() != null)
                                        pin.put("Attachment", currentJobProgress.getAccess().get(j).getPins().get(i).getAttachment());
                                    pin.put("Center", currentJobProgress.getAccess().get(j).getPins().get(i).getCenterPosition());
                                    pin.put("Done", currentJobProgress.getAccess().get(j).getPins().get(i).isDone());
                                    pin.put("DoneImageName", currentJobProgress.getAccess().get(j).getPins().get(i).getDoneImageName());
                                    pin.put("ImageName", PinMarkProcessing.normalizeMarkName(currentJobProgress.getAccess().get(j).getPins().get(i).getImageName()));
                                    pin.put("Note", currentJobProgress.getAccess().get(j).getPins().get(i).getNote());
                                    pin.put("PinIndex", 0);
                                    pin.put("Verify", false);

                                    pinList.add(pin);

                                }

                                step.put("ALAssetURL", currentJobProgress.getAccess().get(j).getALAssetURL());
                                step.put("IsVerificationNeeded", currentJobProgress.getAccess().get(j).isVerificationNeeded());
                                step.put("ImageFile", currentJobProgress.getAccess().get(j).getImageFile());
                                step.put("FullScreenImage", currentJobProgress.getAccess().get(j).getFullScreenImage());
                                step.put("Thumbnail", currentJobProgress.getAccess().get(j).getThumbnail());
                                step.put("Title", currentJobProgress.getAccess().get(j).getTitle());
                                step.put("Done", currentJobProgress.getAccess().get(j).isDone());
                                step.put("Pins", pinList);

                                // If the getter throws, the key is left out of this step.
                                try {
                                    step.put("VerificationImage", currentJobProgress.getAccess().get(j).getVerificationImage());
                                } catch (Exception e1) {
                                }

                                // A null problem map, such as one cleared by restartJob, leaves
                                // the ReportProblems key out of the saved step entirely.
                                try {
                                    if (currentJobProgress.getAccess().get(j).getReportProblems() != null)
                                        step.put("ReportProblems", currentJobProgress.getAccess().get(j).getReportProblems());
                                } catch (Exception e1) {
                                }

                                returnList.add(step);
                            }
                            // The whole Access array is replaced with the rebuilt one and saved in
                            // the background; a failed save is not reported.
                            JobProgress.put("Access", returnList);
                            JobProgress.saveInBackground();
                            break;
                        // Same serialization as Access, for the Preparation list.
                        case "Preparation":
                            for (int j = 0; j < currentJobProgress.getPreparation().size(); j++) {
                                step = new HashMap();
                                pinList = new ArrayList();

                                for (int i = 0; i < currentJobProgress.getPreparation().get(j).getPins().size(); i++) {

                                    pin = new HashMap();
                                    if (currentJobProgress.getPreparation().get(j).getPins().get(i).getAttachment() != null)
                                        pin.put("Attachment", currentJobProgress.getPreparation().get(j).getPins().get(i).getAttachment());
                                    pin.put("Center", currentJobProgress.getPreparation().get(j).getPins().get(i).getCenterPosition());
                                    pin.put("Done", currentJobProgress.getPreparation().get(j).getPins().get(i).isDone());
                                    pin.put("DoneImageName", currentJobProgress.getPreparation().get(j).getPins().get(i).getDoneImageName());
                                    pin.put("ImageName", PinMarkProcessing.normalizeMarkName(currentJobProgress.getPreparation().get(j).getPins().get(i).getImageName()));
                                    pin.put("Note", currentJobProgress.getPreparation().get(j).getPins().get(i).getNote());
                                    pin.put("PinIndex", 0);
                                    pin.put("Verify", false);

                                    pinList.add(pin);
                                }

                                step.put("ALAssetURL", currentJobProgress.getPreparation().get(j).getALAssetURL());
                                step.put("IsVerificationNeeded", currentJobProgress.getPreparation().get(j).isVerificationNeeded());
                                step.put("ImageFile", currentJobProgress.getPreparation().get(j).getImageFile());
                                step.put("FullScreenImage", currentJobProgress.getPreparation().get(j).getFullScreenImage());
                                step.put("Thumbnail", currentJobProgress.getPreparation().get(j).getThumbnail());
                                step.put("Title", currentJobProgress.getPreparation().get(j).getTitle());
                                step.put("Done", currentJobProgress.getPreparation().get(j).isDone());
                                step.put("Pins", pinList);

                                try {
                                    step.put("VerificationImage", currentJobProgress.getPreparation().get(j).getVerificationImage());
                                } catch (Exception e1) {
                                }

                                try {
                                    if (currentJobProgress.getPreparation().get(j).getReportProblems() != null)
                                        step.put("ReportProblems", currentJobProgress.getPreparation().get(j).getReportProblems());
                                } catch (Exception e1) {
                                }

                                returnList.add(step);
                            }
                            JobProgress.put("Preparation", returnList);
                            JobProgress.saveInBackground();
                            break;
                        // Same serialization as Access, for the Cleaning list.
                        case "Cleaning":
                            for (int j = 0; j < currentJobProgress.getCleaning().size(); j++) {
                                step = new HashMap();
                                pinList = new ArrayList();

                                for (int i = 0; i < currentJobProgress.getCleaning().get(j).getPins().size(); i++) {

                                    pin = new HashMap();
                                    if (currentJobProgress.getCleaning().get(j).getPins().get(i).getAttachment() != null)
                                        pin.put("Attachment", currentJobProgress.getCleaning().get(j).getPins().get(i).getAttachment());
                                    pin.put("Center", currentJobProgress.getCleaning().get(j).getPins().get(i).getCenterPosition());
                                    pin.put("Done", currentJobProgress.getCleaning().get(j).getPins().get(i).isDone());
                                    pin.put("DoneImageName", currentJobProgress.getCleaning().get(j).getPins().get(i).getDoneImageName());
                                    pin.put("ImageName", PinMarkProcessing.normalizeMarkName(currentJobProgress.getCleaning().get(j).getPins().get(i).getImageName()));
                                    pin.put("Note", currentJobProgress.getCleaning().get(j).getPins().get(i).getNote());
                                    pin.put("PinIndex", 0);
                                    pin.put("Verify", false);

                                    pinList.add(pin);
                                }

                                step.put("ALAssetURL", currentJobProgress.getCleaning().get(j).getALAssetURL());
                                step.put("IsVerificationNeeded", currentJobProgress.getCleaning().get(j).isVerificationNeeded());
                                step.put("ImageFile", currentJobProgress.getCleaning().get(j).getImageFile());
                                step.put("FullScreenImage", currentJobProgress.getCleaning().get(j).getFullScreenImage());
                                step.put("Thumbnail", currentJobProgress.getCleaning().get(j).getThumbnail());
                                step.put("Title", currentJobProgress.getCleaning().get(j).getTitle());
                                step.put("Done", currentJobProgress.getCleaning().get(j).isDone());
                                step.put("Pins", pinList);

                                try {
                                    step.put("VerificationImage", currentJobProgress.getCleaning().get(j).getVerificationImage());
                                } catch (Exception e1) {
                                }

                                try {
                                    if (currentJobProgress.getCleaning().get(j).getReportProblems() != null)
                                        step.put("ReportProblems", currentJobProgress.getCleaning().get(j).getReportProblems());
                                } catch (Exception e1) {
                                }

                                returnList.add(step);
                            }
                            JobProgress.put("Cleaning", returnList);
                            JobProgress.saveInBackground();
                            break;
                        // Same serialization as Access, for the Finish list.
                        case "Finish":
                            for (int j = 0; j < currentJobProgress.getFinish().size(); j++) {
                                step = new HashMap();
                                pinList = new ArrayList();

                                for (int i = 0; i < currentJobProgress.getFinish().get(j).getPins().size(); i++) {

                                    pin = new HashMap();
                                    if (currentJobProgress.getFinish().get(j).getPins().get(i).getAttachment() != null)
                                        pin.put("Attachment", currentJobProgress.getFinish().get(j).getPins().get(i).getAttachment());
                                    pin.put("Center", currentJobProgress.getFinish().get(j).getPins().get(i).getCenterPosition());
                                    pin.put("Done", currentJobProgress.getFinish().get(j).getPins().get(i).isDone());
                                    pin.put("DoneImageName", currentJobProgress.getFinish().get(j).getPins().get(i).getDoneImageName());
                                    pin.put("ImageName", PinMarkProcessing.normalizeMarkName(currentJobProgress.getFinish().get(j).getPins().get(i).getImageName()));
                                    pin.put("Note", currentJobProgress.getFinish().get(j).getPins().get(i).getNote());
                                    pin.put("PinIndex", 0);
                                    pin.put("Verify", false);

                                    pinList.add(pin);
                                }

                                step.put("ALAssetURL", currentJobProgress.getFinish().get(j).getALAssetURL());
                                step.put("IsVerificationNeeded", currentJobProgress.getFinish().get(j).isVerificationNeeded());
                                step.put("ImageFile", currentJobProgress.getFinish().get(j).getImageFile());
                                step.put("FullScreenImage", currentJobProgress.getFinish().get(j).getFullScreenImage());
                                step.put("Thumbnail", currentJobProgress.getFinish().get(j).getThumbnail());
                                step.put("Title", currentJobProgress.getFinish().get(j).getTitle());
                                step.put("Done", currentJobProgress.getFinish().get(j).isDone());
                                step.put("Pins", pinList);

                                try {
                                    step.put("VerificationImage", currentJobProgress.getFinish().get(j).getVerificationImage());
                                } catch (Exception e1) {
                                }

                                try {
                                    if (currentJobProgress.getFinish().get(j).getReportProblems() != null)
                                        step.put("ReportProblems", currentJobProgress.getFinish().get(j).getReportProblems());
                                } catch (Exception e1) {
                                }

                                returnList.add(step);
                            }
                            JobProgress.put("Finish", returnList);
                            JobProgress.saveInBackground();
                            break;

                        default:
                            break;
                    }
                } else {
                    // A failed fetch, for example with no row id yet, is only logged, and nothing
                    // is saved.
                    Log.d(TAG, "updateProgress Error: " + e.toString());
                }
            }
        });

    }

    private void startNewJobProgress(final ParseObject job) {

        Date startTime = new Date();

        final ParseObject JobProgress = new ParseObject("JobProgress");
        // The new row copies the Job's four lists unchanged and starts as started but not done,
        // with the start time set on the device.
        JobProgress.put("Access", job.getList("Access"));
        JobProgress.put("Cleaning", job.getList("Cleaning"));
        JobProgress.put("Finish", job.getList("Finish"));
        JobProgress.put("Preparation", job.getList("Preparation"));
        JobProgress.put("IsJobDone", false);
        JobProgress.put("IsJobStarted", true);
        JobProgress.put("JobId", job.getObjectId());
        JobProgress.put("JobRequestId", jobRequestId);
        JobProgress.put("StartTime", startTime);

        JobProgress.saveInBackground(new SaveCallback() {

            public void done(ParseException e) {
                // If the save fails, jobProgressId stays null and nothing is retried.
                if (e == null) {
                    jobProgressId = JobProgress.getObjectId();
                    // Pushed once the row has its id, with any pin or photo changed meanwhile.
                    initializeJobProgressList();
                    Log.d(TAG, "JobProgress created, JobProgressId: " + Cleaner_Cleaning_FullScreen.jobProgressId);

                }
            }
        });

    }

    private void initializeJobProgressList() {

        // Same initial pass as StartResumeJob, now that the row exists, followed by a push of all
        // four categories.
        for (int i = 0; i < Preparation_Access_Cleaning_Finish.size(); i++) {
            checkFrameDone(Preparation_Access_Cleaning_Finish.get(i), i, true);
        }

        updateProgress("Access");
        updateProgress("Preparation");
        updateProgress("Cleaning");
        updateProgress("Finish");

    }

    private void setSingletonCurrentJobProgress(ParseObject jobProgress, String jobProgressId) {

        // Missing dates default to now. A Job row has no IncompleteTasksCount, IsJobDone or
        // IsJobStarted, so ParseObject returns 0 and false, and the job reads as not started.
        currentJobProgress.setSingletonCache_CurrentJobProgress(
                jobRequestId,
                jobProgressId,
                jobProgress.getDate("StartTime") != null ? jobProgress.getDate("StartTime") : new Date(),
                jobProgress.getDate("FinishTime") != null ? jobProgress.getDate("FinishTime") : new Date(),
                jobProgress.getList("Cleaning"),
                jobProgress.getList("Access"),
                jobProgress.getList("Preparation"),
                jobProgress.getList("Finish"),
                jobProgress.getInt("IncompleteTasksCount"),
                jobProgress.getBoolean("IsJobDone"),
                jobProgress.getBoolean("IsJobStarted"));
    }

    private void initJobProgressSingleton() {
        // Must run before setStartResumeTab or any click, since every progress check goes through
        // this reference.
        currentJobProgress = SingletonCleaner_CurrentJobProgress.getInstance();
    }

    public void leave() {
        // Emptying the static list makes the next onCreate load the job from the server again. The
        // adapter that was given the list is told it changed, and finish then runs onPause and
        // saveState.
        Preparation_Access_Cleaning_Finish.clear();
        if (adapter != null) adapter.notifyDataSetChanged();

        this.finish();
    }

    @Override
    public void done(String type, boolean isPositive) {
        // A negative answer or an unknown type does nothing.
        if (isPositive) {
            switch (type) {
                case "Pause Job":
                    pauseJob();
                    break;
                case "Reset Job":
                    restartJob();
                    break;
                case "Finish Job":
                    finishJob();
                    break;
                case "Done Job":
                    doneJob();
                    break;

                default:
                    break;
            }
        }

    }

    private void finishJob() {
        Log.d(TAG, "finishJob");
        // Writes the finish time and done flag even if frames are still open, then leaves.
        updateStatusTime("FinishJob");
        leave();
    }

    /**
     * Leaves without writing to the server; each change was already pushed as it happened.
     */
    private void pauseJob() {
        Log.d(TAG, "pauseJob");
        leave();
    }

    private void doneJob() {
        // Leaves only; checkJobDone has already written FinishJob.
        Log.d(TAG, "DoneJob");
        leave();
    }

    private void restartJob() {
        Log.d(TAG, "restartJob");

        // Every pin, frame, photo and problem map is reset locally. The frames come from the
        // singleton lists, so the four pushes that follow send the cleared state.
        for (int j = 0; j < Preparation_Access_Cleaning_Finish.size(); j++) {
            for (int i = 0; i < Preparation_Access_Cleaning_Finish.get(j).getPins().size(); i++) {
                Preparation_Access_Cleaning_Finish.get(j).getPins().get(i).setDone(false);
            }
            Preparation_Access_Cleaning_Finish.get(j).setDone(false);
            try {
                Preparation_Access_Cleaning_Finish.get(j).setVerificationImage(null);
            } catch (Exception e) {
                Log.e(TAG, "restartJob, isVerificationNeededImage Error: " + e.toString());
            }

            try {
                Preparation_Access_Cleaning_Finish.get(j).setReportProblems(null);
            } catch (Exception e) {
                Log.e(TAG, "restartJob, ReportProblem Error: " + e.toString());
            }
        }

        // The pushes run in the background after leave has emptied the static list. They read the
        // singleton lists, not that list, so the cleared state still reaches the row.
        updateProgress("Access");
        updateProgress("Preparation");
        updateProgress("Cleaning");
        updateProgress("Finish");
        updateStatusTime("RestartJob");
        leave();
    }
}
