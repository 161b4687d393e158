/*
 * Runs a full-screen editor for the pins on one section ("Access", "Preparation", "Cleaning" or
 * "Finish") of a Parse "Job". A ViewPager shows the section's frames over a sliding strip of mark
 * items. Long-pressing an item starts a drag that places a new pin, and the drop point is handed
 * to an AddUpdatePinListener, which is the pager adapter. If the shared CurrentProcessList is
 * empty, the job id, section and page are restored from SharedPreferences and the job is reloaded
 * from Parse before the pager is built; otherwise they come from the intent extras. The section is
 * uploaded on SAVE, on every pause, and once a minute by a timer that runs from onResume to
 * onPause.
 */
package com.obrilix.properly.OwnerActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.MainActivity.InitGlobalVar;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.MainActivity.ParseUser_Login;
import com.obrilix.properly.Misc.AppRestartingCallBack;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.OwnerFragmentListeners.ProcessChangeListener;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningFrame;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningPin;
import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;
import com.obrilix.properly.PinProcessing.PinMarkProcessing;
import com.obrilix.properly.PinProcessing.PinRotationProcessing;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.CurrentProcessList;
import com.obrilix.properly.SingletonCache.ScreenDimension;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Owner_CleaningFrame_FullScreen extends Activity{

	/**
	 * Most view, animation and state fields are static, so they outlive a single activity instance
	 * and are overwritten by the next onCreate.
	 */
	public static ViewPager viewPager;
	private static RelativeLayout rlvScrollView, rlvBackground;
	private static LinearLayout lnyScrollView;
	private static Animation slideUp, slideDown;
	/**
	 * True while the item strip is shown (slid up). A long press starts a drag only while this is
	 * true, and dismissDragPin slides the strip back up when it is false.
	 */
	private static boolean isScrollViewSlideUp;
	/**
	 * Parallel per-section arrays chosen in setViews: text i labels the strip item whose mark
	 * image name is entry i of lnyScrollView_Img.
	 */
	private String [] lnyScrollView_Texts;
	private static TypedArray lnyScrollView_Img;
	/**
	 * DragPin is the view following the finger, and it is null whenever no drag is active.
	 * dragPinTempX/Y hold the last, possibly corner-adjusted, point, which is the point committed
	 * on drop.
	 */
	private RelativeLayout DragPin;
	private int DraggingMarkTypePosition, dragPinTempX, dragPinTempY;
	/**
	 * lnyScrollView_Type is both the section selector and the Parse column that updateParse
	 * overwrites. jobId is the Parse objectId of the Job, and frameNumber is the page the pager
	 * opens on.
	 */
	public static String lnyScrollView_Type, jobId;
	public static int frameNumber;

	private static List<OwnerObject_CleaningFrame> processList;
	private static Owner_CleaningFrame_FullScreen_ViewPager viewPagerAdapter;
	private static Typeface typeface;
	/**
	 * isAnimation is true between the start and end of either slide animation and blocks further
	 * toggles. saveCallBack is chosen by the onCreate path.
	 */
	private static boolean isAnimation, saveCallBack;
	private TextView txtSave;

	AddUpdatePinListener pinListener;
	ProcessChangeListener processListener;
	private static ProgressDialog progressDialog;

	/**
	 * Keys in the "OwnerJobProgress" preferences, written by saveState and read by getSharedPrefs.
	 */
	static final String
			PAGE_NUMBER = "playerLevel",
			CLEAN_TYPE = "cleanType",
			JOB_ID = "jobId";
	private SharedPreferences mPrefs;

	/**
	 * 1 * 60 * 1000 = 60000 ms, so the timer first fires one minute after onResume and then once a
	 * minute after that.
	 */
	private final int TIMER_PERIOD = 1 * 60 * 1000;
	private final int TIMER_INITIAL_DELAY = TIMER_PERIOD;
	private Timer timer;

	/**
	 * Sizes in dp, converted with SCALE. For example, at density 2.0 the 224 dp pin container is
	 * (int)(224 * 2 + 0.5) = 448 px wide.
	 */
	private static final int IMAGEVIEW_DRAGGING_MARK_WIDTH = 96,
			IMAGEVIEW_DRAGGING_MARK_HEIGHT = 96,
			IMAGEVIEW_DRAGGING_PIN_WIDTH = 124,
			IMAGEVIEW_DRAGGING_PIN_HEIGHT = 140,
			RELATIVELAYOUT_DRAGGING_PIN_WIDTH = 224,
			RELATIVELAYOUT_DRAGGING_PIN_HEIGHT = 280,
			PIN_DELETE_EDIT_DIMENSION = 28,
			CORNER_RADIUS_MULTIPLIER = 1;

	/**
	 * Read once when the class loads, using whatever context App holds. Every dp-to-px conversion
	 * here adds 0.5f before truncating, which rounds to the nearest pixel.
	 */
	private static final float SCALE = App.getContext().getResources().getDisplayMetrics().density;

	// SAVE BUTTON ------------------------------------------------------------------------------- //
	private View.OnClickListener SAVE = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			updateParse(true);
			updateProcess(jobId, lnyScrollView_Type, CurrentProcessList.processList);

			if (saveCallBack == false){
				finish();
			}
		}
	};

	// CUSTOM ON DRAG LISTENER ------------------------------------------------------------------- //
	class MyDragListener implements View.OnDragListener {
		@Override
		public boolean onDrag(View v, DragEvent event) {
			final int action = event.getAction();
			// Coordinates are relative to rlvBackground, truncated to whole pixels.
			int Px = (int) (event.getX());
			int Py = (int) (event.getY());
			switch (action) {
				// DRAG STARTED
				case DragEvent.ACTION_DRAG_STARTED:
					Log.d("Owner_CleaningFrame_Setup", "Action is DragEvent.ACTION_DRAG_STARTED");
					if (DragPin != null) {
						// The pin is offset by CoordinateConversion's dragging-pin sizes rather
						// than by half its own layout size as in initDraggingPin.
						DragPin.setX(Px - CoordinateConversion.getDraggingPinWidthPx());
						DragPin.setY(Py - CoordinateConversion.getDraggingPinHeightPx());
						DragPin.setVisibility(View.VISIBLE);
					}
					break;
				// IF USER DRAG THE PIN
				case DragEvent.ACTION_DRAG_LOCATION:
					Log.d("Owner_CleaningFrame_Setup", "Action is DragEvent.ACTION_DRAG_LOCATION");
					// Clamps the pin below the top 9.5% of the device height. For example, with a
					// height of 1920, any Py under 182.4 becomes 182.
					if (Py < 0.095 * CoordinateConversion.DEVICE_HEIGHT) {
						Py = (int) (0.095 * CoordinateConversion.DEVICE_HEIGHT);
					}
					// With r = 70 dp in px, this tests whether the point is in the r-by-r
					// lower-right square and farther than r from (W - r, H - statusBar - r). For
					// example, at density 3 r = 210.5; with W 1080, H 1920, statusBar 72, Px 1070
					// and Py 1800, the squared distance is 200.5² + 162.5² = 66606, which exceeds
					// 210.5² = 44310, so the branch is taken.
					if ((Px > CoordinateConversion.getDEVICE_WIDTH() - (70 * SCALE + 0.5f) && Py > CoordinateConversion.getDEVICE_HEIGHT() - (70 * SCALE + 0.5f))
							&& Math.pow((Px - CoordinateConversion.getDEVICE_WIDTH() + (70 * SCALE + 0.5f)), 2)
							+ Math.pow(CoordinateConversion.getDEVICE_HEIGHT() - ScreenDimension.getSTATUS_BAR_HEIGHT()
							- (70 * SCALE + 0.5f) - Py, 2)
							> Math.pow((70 * SCALE + 0.5f), 2)) {
						// IF OUTSIDE THE CORNER CIRCLE RANGE
						// LOWER RIGHT CORNER
						dragPinTempX = (int) (-Py + CoordinateConversion.getDEVICE_HEIGHT() - ScreenDimension.getSTATUS_BAR_HEIGHT() + CoordinateConversion.getDEVICE_WIDTH() - (70 * SCALE + 0.5f));
						// X is moved onto the diagonal X + Py = H - statusBar + W - r. In the
						// example above that gives X = -1800 + 1920 - 72 + 1080 - 210.5 = 917.5,
						// truncated to 917, while Y stays 1800.
						dragPinTempY = Py;
						if (DragPin != null) {
							DragPin.setX(dragPinTempX - CoordinateConversion.getDraggingPinWidthPx());
							DragPin.setY(dragPinTempY - CoordinateConversion.getDraggingPinHeightPx());
							// setDraggingPinRotation returns the view it rotates, so the result is
							// stored back into DragPin.
							DragPin = PinRotationProcessing.setDraggingPinRotation(DragPin, Px, Py);
							DragPin.setVisibility(View.VISIBLE);
						}
					} else if (Px < (70 * SCALE + 0.5f) && Py > CoordinateConversion.getDEVICE_HEIGHT() - (70 * SCALE + 0.5f)
							&& Math.pow((Px - (70 * SCALE + 0.5f)), 2) + Math.pow((CoordinateConversion.getDEVICE_HEIGHT() - ScreenDimension.getSTATUS_BAR_HEIGHT() - (70 * SCALE + 0.5f) - Py), 2) > Math.pow((70 * SCALE + 0.5f), 2)) {
						// LOWER LEFT CORNER
						dragPinTempX = (int) (Py - (CoordinateConversion.getDEVICE_HEIGHT() - ScreenDimension.getSTATUS_BAR_HEIGHT() - (70 * SCALE + 0.5f)));
						dragPinTempY = Py;
						if (DragPin != null) {
							DragPin.setX(dragPinTempX - CoordinateConversion.getDraggingPinWidthPx());
							DragPin.setY(dragPinTempY - CoordinateConversion.getDraggingPinHeightPx());
							DragPin = PinRotationProcessing.setDraggingPinRotation(DragPin, Px, Py);
							DragPin.setVisibility(View.VISIBLE);
						}
					} else {
						// OUTSIDE THE CORNER REGION
						dragPinTempX = Px;
						dragPinTempY = Py;
						if (DragPin != null) {
							DragPin.setX(Px - CoordinateConversion.getDraggingPinWidthPx());
							DragPin.setY(Py - CoordinateConversion.getDraggingPinHeightPx());
							DragPin = PinRotationProcessing.setDraggingPinRotation(DragPin, Px, Py);
							DragPin.setVisibility(View.VISIBLE);
						}
					}
					break;
				// WHEN USER ENTERS PIN DROP ZONE
				case DragEvent.ACTION_DRAG_ENTERED:
					Log.d("Owner_CleaningFrame_Setup", "Action is DragEvent.ACTION_DRAG_ENTERED");
					dragPinTempX = Px;
					dragPinTempY = Py;
					if (DragPin != null) {
						DragPin.setX(Px - CoordinateConversion.getDraggingPinWidthPx());
						DragPin.setY(Py - CoordinateConversion.getDraggingPinHeightPx());
						DragPin = PinRotationProcessing.setDraggingPinRotation(DragPin, Px, Py);
						DragPin.setVisibility(View.VISIBLE);
					}
					// Entering the background restarts the slide-down, keeping the strip hidden
					// while the pin is dragged.
					rlvScrollView.startAnimation(slideDown);
					rlvScrollView.bringToFront();
					isScrollViewSlideUp = false;
					break;
				// USER DROPS THE PIN
				case DragEvent.ACTION_DROP:
					Log.d("Owner_CleaningFrame_Setup", "Action is DragEvent.ACTION_DROP");
					// Drop, exit and end all commit the stored point. dismissDragPin sets DragPin
					// to null, so only the first of these events adds or updates a pin and the
					// later ones do nothing.
					dismissDragPin(dragPinTempX, dragPinTempY);
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					Log.d("Owner_CleaningFrame_Setup", "Action is DragEvent.ACTION_DRAG_EXITED");
					dismissDragPin(dragPinTempX, dragPinTempY);
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					Log.d("Owner_CleaningFrame_Setup", "Action is DragEvent.ACTION_DRAG_ENDED");
					dismissDragPin(dragPinTempX, dragPinTempY);
					break;
				default:
					break;
			}
			// Returning true for every event, including ACTION_DRAG_STARTED, keeps this view
			// receiving the rest of the drag's events.
			return true;
		}
	}

	// INITIALIZE -------------------------------------------------------------------------------- //
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocale.setLocale(this);
		setContentView(R.layout.owneractivity_fullscreen);
		InitGlobalVar.getScreenDimension(this);

		// An empty shared list is treated as a restart: the section, job and page are read from
		// preferences, and the frames are fetched from Parse.
		if (CurrentProcessList.processList.size() == 0) {
			// INITIALIZE SHARED PREFERENCE AND RESTORE LAST STATE
			SharedPreferences mPrefs = getSharedPreferences("lastFragment", MODE_PRIVATE);
			String restoredText = mPrefs.getString("fragmentName", "N/A");
			AppRestartingCallBack.parseCallBack(restoredText);

			// Must run before setViews and loadJobFromParse, which switch on lnyScrollView_Type
			// and query by jobId.
			getSharedPrefs();

			initViews();
			setViews();
			initListeners();
			setScrollViewItems();
			// True only on the reload path. updateParse, called by SAVE, then shows a progress dialog
			// and finishes the activity from its save callback. When it is false, SAVE finishes
			// immediately.
			saveCallBack = true;
			// The loading dialog stays up until setViewpagerAdapter or a failed load dismisses it.
			initProgressDialog();
			loadJobFromParse(jobId);
		} else {
			//INITIALIZE THE VARIABLES
			initVar();
			// When the activity is recreated, stored preferences replace the type, job id and page
			// just read from the extras.
			if (savedInstanceState != null) {
				getSharedPrefs();
			}

			initViews();
			setViews();
			initListeners();
			setScrollViewItems();
			// Must run before any drag or toggle, because the listeners start slideUp and
			// slideDown.
			setAnimation();
			setViewpagerAdapter();

			saveCallBack = false;
			addProcessListener(OwnerMain.instance);
			// The pager adapter also implements AddUpdatePinListener, so dropped pins go straight
			// to the pages it manages.
			addPinListener(viewPagerAdapter);
		}
	}

	/**
	 * When nothing is stored, this gives page 0 and empty strings for the type and job id.
	 */
	private void getSharedPrefs() {
		System.out.println("getSharedPrefs");
		mPrefs = getApplicationContext().getSharedPreferences("OwnerJobProgress", MODE_PRIVATE);
		frameNumber = mPrefs.getInt(PAGE_NUMBER, 0);
		lnyScrollView_Type = mPrefs.getString(CLEAN_TYPE, "");
		jobId = mPrefs.getString(JOB_ID, "");
	}

	/**
	 * commit() writes synchronously, so the current page, section and job are on disk before
	 * onPause continues.
	 */
	private void saveState() {
		mPrefs = getApplicationContext().getSharedPreferences("OwnerJobProgress", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		prefsEditor.putInt(PAGE_NUMBER, viewPager.getCurrentItem());
		prefsEditor.putString(CLEAN_TYPE, lnyScrollView_Type);
		prefsEditor.putString(JOB_ID, jobId);
		prefsEditor.commit();
	}

	/**
	 * Fetches the Job by id, wraps it in OwnerObject_Jobs, copies the list that matches the
	 * current section into the shared CurrentProcessList, and only then builds and attaches the
	 * adapter and the listeners. A section name that matches no case leaves the shared list as it
	 * was.
	 */
	private void loadJobFromParse(String jobId) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Job");
		query.getInBackground(jobId, new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject job, ParseException e) {
				if (e == null) {
					OwnerObject_Jobs currentJob = new OwnerObject_Jobs(
							job.getObjectId(),
							(List)job.get("Cleaning"),
							job.get("ownername").toString(),
							job.get("JobTitle").toString(),
							(List)job.get("Preparation"),
							(List)job.get("Access"),
							job.get("PropertyId").toString(),
							(List)job.get("Finish"),
							calculateTotalFrames(job),
							calculateTotalTasks(job)
					);

					switch (lnyScrollView_Type) {
						case "Access":
							CurrentProcessList.processList = currentJob.getAccess();
							break;
						case "Preparation":
							CurrentProcessList.processList = currentJob.getPreparation();
							break;
						case "Cleaning":
							CurrentProcessList.processList = currentJob.getCleaning();
							break;
						case "Finish":
							CurrentProcessList.processList = currentJob.getFinish();
							break;
						default:
							break;
					}

					// initVarFromParse builds the adapter from the new list, and
					// setViewpagerAdapter then attaches it and closes the loading dialog.
					initVarFromParse();
					setAnimation();
					setViewpagerAdapter();
					addProcessListener(OwnerMain.instance);
					addPinListener(viewPagerAdapter);
				} else {
					// Only a message containing "Connection timed out" opens the session dialog.
					// Any failure closes the loading dialog.
					if (e.toString().contains("Connection timed out")) {
						SessionTimeOutDialog.setDialog(Owner_CleaningFrame_FullScreen.this);
					}
					dismissProgressDialog();
				}
			}
		});
	}

	private void initProgressDialog() {
		// The dialog is kept in a static field, so each call replaces the reference that
		// dismissProgressDialog will close.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	private void dismissProgressDialog() {
		// Any exception is ignored, including a null progressDialog when no dialog has been
		// created yet.
		try {
			progressDialog.dismiss();
		} catch (Exception e) {}
	}

	/**
	 * Adds up the frame counts of the four sections. For example, 2 Cleaning, 3 Access, 1
	 * Preparation and 4 Finish frames give 10. Each of the four fields is expected to hold a list.
	 */
	private static int calculateTotalFrames(ParseObject job) {
		int totalFrames = 0;

		totalFrames += ((List<HashMap>)job.get("Cleaning")).size();
		totalFrames += ((List<HashMap>)job.get("Access")).size();
		totalFrames += ((List<HashMap>)job.get("Preparation")).size();
		totalFrames += ((List<HashMap>)job.get("Finish")).size();

		return totalFrames;
	}

	/**
	 * Adds up the sizes of every frame's "Pins" list across all four sections. For example, Access
	 * frames with 2 and 1 pins plus one Cleaning frame with 5 pins give 8.
	 */
	private static int calculateTotalTasks(ParseObject job) {
		int totalTasks = 0;

		for (int i = 0; i < ((List<HashMap>)job.get("Access")).size(); i++){
			totalTasks += ((List<HashMap>) ((List<HashMap>)job.get("Access")).get(i).get("Pins")).size();
		}
		for (int i = 0; i < ((List<HashMap>)job.get("Preparation")).size(); i++){
			totalTasks += ((List<HashMap>) ((List<HashMap>)job.get("Preparation")).get(i).get("Pins")).size();
		}
		for (int i = 0; i < ((List<HashMap>)job.get("Cleaning")).size(); i++){
			totalTasks += ((List<HashMap>) ((List<HashMap>)job.get("Cleaning")).get(i).get("Pins")).size();
		}
		for (int i = 0; i < ((List<HashMap>)job.get("Finish")).size(); i++){
			totalTasks += ((List<HashMap>) ((List<HashMap>)job.get("Finish")).get(i).get("Pins")).size();
		}

		return totalTasks;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Owner_CleaningFrame_Setup", "onResume");
		// App's context is pointed at this activity, which the static SCALE and other App users
		// read.
		App.setContext(this);
		try {
			// SET LOCALE
			mLocale.setLocale(this);
			// Reattaches the current static adapter and jumps back to frameNumber. Because this
			// also calls dismissProgressDialog, it closes any loading dialog shown by onCreate.
			setViewpagerAdapter();
		} catch (Exception e) {
			AppTryCatchCallBack.parseCallBack("Owner_CleaningFrame_Setup", "onResume", e.toString());
		}
		// RESTORE USER OBJECT AND CREATE SINGLETON INSTANCE
		if (SingletonCache_UserInfo.getReference() == null) {
			// Rebuilds the cached user singleton from the current Parse user when the cache has
			// been cleared.
			ParseUser user = ParseUser.getCurrentUser();
			ParseUser_Login.setUserInfo(user, this);
			ParseUser_Login.initSingleton();
		}

		// A new Timer is made on each resume and cancelled on each pause, so at most one runs at a
		// time.
		startTimer(TIMER_PERIOD, TIMER_INITIAL_DELAY);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// SAVE CURRENT STATE
		SharedPreferences mPrefs = getSharedPreferences("lastFragment", MODE_PRIVATE);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString("fragmentName", "Owner_CleaningFrame_Setup");
		editor.commit();

		// Every pause uploads the current section, once it is loaded, and stores job id, type and
		// page for a later restore.
		updateParse(false);

		// Stored after the upload starts, so a restart reopens the same job, section and current
		// page.
		saveState();

		stopTimer();
	}

	/**
	 * Counterpart of initVar for the reload path: the type, job and page already came from
	 * preferences, and only the adapter is built, from the list just loaded.
	 */
	private void initVarFromParse() {
		processList = CurrentProcessList.processList;

		//Receive the Scrollview State
		isScrollViewSlideUp = true;

		//Set View Pager Adapter
		viewPagerAdapter = new Owner_CleaningFrame_FullScreen_ViewPager(this, processList);
	}

	/**
	 * The launching intent must carry extras "Type", "JobId" and "FrameNumber". The adapter is
	 * built over the list already in CurrentProcessList.
	 */
	private void initVar() {
		Bundle bd = getIntent().getExtras();
		lnyScrollView_Type = bd.getString("Type");
		jobId = bd.getString("JobId");
		frameNumber = bd.getInt("FrameNumber");
		processList = CurrentProcessList.processList;

		//Receive the Scrollview State
		isScrollViewSlideUp = true;

		//Set View Pager Adapter
		viewPagerAdapter = new Owner_CleaningFrame_FullScreen_ViewPager(this, processList);
	}

	// ASSIGN VIEWS
	private void initViews() {
		// View ids come from owneractivity_fullscreen, which must already be set as the content
		// view.
		txtSave = (TextView) findViewById(R.id.txtOwner_NewJob_Save);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		rlvScrollView = (RelativeLayout) findViewById(R.id.rlvOwner_NewJob_ScrollView);
		rlvBackground = (RelativeLayout) findViewById(R.id.rlvOwner_NewJob_Background);
		lnyScrollView=(LinearLayout) findViewById(R.id.lnyScrollView);
	}

	// SET TEXT AND IMAGE
	private void setViews() {
		// TEXT AND IMAGE ATTACHED TO THE SCROLLVIEW
		switch (lnyScrollView_Type) {
			case "Access":
				lnyScrollView_Texts = this.getResources().getStringArray(R.array.AccessTxt);
				lnyScrollView_Img = this.getResources().obtainTypedArray(R.array.AccessImg);
				break;
			case "Preparation":
				lnyScrollView_Texts = this.getResources().getStringArray(R.array.PreparationTxt);
				lnyScrollView_Img = this.getResources().obtainTypedArray(R.array.PreparationImg);
				break;
			case "Cleaning":
				lnyScrollView_Texts = this.getResources().getStringArray(R.array.CleaningTxt);
				lnyScrollView_Img = this.getResources().obtainTypedArray(R.array.CleaningImg);
				break;
			case "Finish":
				lnyScrollView_Texts = this.getResources().getStringArray(R.array.FinishTxt);
				lnyScrollView_Img = this.getResources().obtainTypedArray(R.array.FinishImg);
				break;
		}
	}

	// INITIALIZE LISTENER
	private void initListeners() {
		// SAVE BUTTON
		txtSave.setOnClickListener(SAVE);

		// DRAG AND DROP
		rlvBackground.setOnDragListener(new MyDragListener());
	}

	// SCROLL VIEW SETUP ------------------------------------------------------------------------- //
	private void setScrollViewItems() {
		typeface = Typeface.createFromAsset(getAssets(), "fonts/graphikapp_regular.ttf");
		LinearLayout[] lnyItem = new LinearLayout[lnyScrollView_Texts.length];

		for (int i = 0; i<lnyScrollView_Texts.length; i++) {
			lnyItem[i] = inflateScrollViewItem(i);

			final int temp_position = i;

			lnyItem[i].setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();

					switch (action & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN: {
							//User Touch the item
							initDraggingPin(null, (int) event.getRawX(), (int) event.getRawY());
							break;
						}
					}
					// Leaving the event unconsumed lets the item still detect the long click.
					return false;
				}
			});

			lnyItem[i].setOnLongClickListener(new View.OnLongClickListener() {
				final int position = temp_position;

				@Override
				public boolean onLongClick(View v) {
					boolean success = true;
					if(isScrollViewSlideUp) {
						//Start Dragging
						DraggingMarkTypePosition = position;

						// If it is slide up, set animation slide down
						if (isScrollViewSlideUp){
							rlvScrollView.startAnimation(slideDown);
						} else {
							rlvScrollView.startAnimation(slideUp);
							rlvScrollView.bringToFront();
						}
						// Reverse the status of scrollview
						isScrollViewSlideUp=!isScrollViewSlideUp;
						// The -100, -100 sentinel tells initDraggingPin to use the point stored on
						// ACTION_DOWN. The new pin has no center yet, which later marks it as new
						// in dismissDragPin.
						initDraggingPin(new OwnerObject_CleaningPin(lnyScrollView_Img.getString(DraggingMarkTypePosition)), -100, -100);
					}else {
						//Cancel Dragging
						success = false;
					}
					return success;
				}
			});

			lnyScrollView.addView(lnyItem[i]);
		}
	}

	private LinearLayout inflateScrollViewItem(int position) {
		LinearLayout LL = new LinearLayout(this);
		LL.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams LLParams = new ViewGroup.LayoutParams((int) (110 * SCALE + 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT);
		LL.setGravity(Gravity.TOP);
		LL.setGravity(Gravity.CENTER_HORIZONTAL);
		LL.setLayoutParams(LLParams);

		// IMAGEVIEW
		ImageView imgItem = new ImageView(this);
		imgItem.setImageResource(PinMarkProcessing.setMark(lnyScrollView_Img.getString(position), this, false));
		ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams(
				(int) ((60 * SCALE) + 0.5f),
				(int) ((60 * SCALE) + 0.5f));
		imgItem.setLayoutParams(imgParams);

		// TEXTVIEW
		TextView txtItem = new TextView(this);
		txtItem.setText(lnyScrollView_Texts[position]);
		txtItem.setTextColor(getResources().getColor(R.color.white));
		txtItem.setGravity(Gravity.CENTER_HORIZONTAL);
		txtItem.setTextSize(12);
		txtItem.setLines(1);
		txtItem.setTypeface(typeface);

		LL.addView(imgItem);
		LL.addView(txtItem);

		return LL;
	}

	/**
	 * With a pin, this builds a container of pin and mark images, centers it on the given or
	 * stored point, and starts a system drag. With null, it only records the point.
	 */
	public void initDraggingPin(OwnerObject_CleaningPin addedPin, int X, int Y) {
		if (addedPin != null) {
			// Pages are tagged with their position, and each page holds a view tagged
			// "FRAME_TITLE". That view is disabled for the drag and re-enabled in dismissDragPin.
			viewPager.findViewWithTag(viewPager.getCurrentItem()).findViewWithTag("FRAME_TITLE").setEnabled(false);

			//If InitDraggingPin is called from OnTouchListener, set Pin View accordingly
			DragPin = new RelativeLayout(this);
			ImageView imgDraggingPin = new ImageView(this);
			ImageView imgDraggingMark = new ImageView(this);

			RelativeLayout.LayoutParams
					paramsRlPin = new RelativeLayout.LayoutParams((int) (RELATIVELAYOUT_DRAGGING_PIN_WIDTH * SCALE + 0.5f), (int) (RELATIVELAYOUT_DRAGGING_PIN_HEIGHT * SCALE + 0.5f)),
					paramsImgPin = new RelativeLayout.LayoutParams((int) (IMAGEVIEW_DRAGGING_PIN_WIDTH * SCALE + 0.5f), (int) (IMAGEVIEW_DRAGGING_PIN_HEIGHT * SCALE + 0.5f)),
					paramsImgMark = new RelativeLayout.LayoutParams((int) (IMAGEVIEW_DRAGGING_MARK_WIDTH * SCALE + 0.5f), (int) (IMAGEVIEW_DRAGGING_MARK_HEIGHT * SCALE + 0.5f));
			paramsImgPin.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			paramsImgMark.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			// PIN IMAGE WITH OR WITHOUT NOTE, AND THE MARK ON TOP OF IT
			if (addedPin.getAttachment() != null){
				// A pin with an attachment uses the pin-with-note drawable, and one without uses
				// the plain pin.
				imgDraggingPin.setImageResource(R.drawable.pinwnote);
			} else {
				imgDraggingPin.setImageResource(R.drawable.pin);
			}
			imgDraggingMark.setImageResource(PinMarkProcessing.setMark(addedPin.getImageName(), this, false));

			// The pin object rides on the view's tag, and dismissDragPin reads it back to decide
			// between add and update.
			DragPin.setTag(addedPin);
			DragPin.setLayoutParams(paramsRlPin);
			imgDraggingPin.setLayoutParams(paramsImgPin);
			imgDraggingMark.setLayoutParams(paramsImgMark); //Both imgDraggingPin and imgDraggingMark are inside DragPin here

			DragPin.addView(imgDraggingPin); //DragPin contains both Pin Image and Mark Image
			DragPin.addView(imgDraggingMark);
			rlvBackground.addView(DragPin);

			if (X == -100 && Y == -100){
				//Place the pin at the last stored touch position
				DragPin.setX(dragPinTempX - (int) (RELATIVELAYOUT_DRAGGING_PIN_WIDTH * SCALE + 0.5f) / 2);
				DragPin.setY(dragPinTempY - (int) (RELATIVELAYOUT_DRAGGING_PIN_HEIGHT * SCALE + 0.5f) / 2);
			}else{
				//Place the pin at the given position
				DragPin.setX(X - (int) (RELATIVELAYOUT_DRAGGING_PIN_WIDTH * SCALE + 0.5f) / 2);
				DragPin.setY(Y - (int) (RELATIVELAYOUT_DRAGGING_PIN_HEIGHT * SCALE + 0.5f) / 2);
				// Explicit coordinates become the committed point if the drag ends without moving.
				dragPinTempX = X;
				dragPinTempY = Y;
			}
			DragPin.setVisibility(View.VISIBLE);

			// The visible pin is DragPin itself; the system shadow is one pixel, as zero is refused.
			View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder() {
				@Override
				public void onProvideShadowMetrics(android.graphics.Point size, android.graphics.Point touch) { size.set(1, 1); }
			};

			// If the system refuses the drag, the pin is committed immediately at the stored
			// point.
			if (!DragPin.startDrag(null, shadowBuilder, DragPin, 0)) {
				dismissDragPin(dragPinTempX, dragPinTempY);
			}
		}else{
			//User is just using scrollbar, update the dragPinTemp accordingly
			dragPinTempX = X;
			dragPinTempY = Y;
		}
	}

	/**
	 * Removes the floating pin, adds it as a new pin when its center is null or updates it
	 * otherwise, and then passes the page index to the listener. The strip is slid back up if it
	 * is hidden and not animating. Setting DragPin to null makes later calls do nothing.
	 */
	private void dismissDragPin(int Px, int Py) {
		if (DragPin != null) {
			// Children are cleared first, and then the container is detached from the background.
			DragPin.removeAllViewsInLayout();
			rlvBackground.removeView(DragPin);

			if (((OwnerObject_CleaningPin)DragPin.getTag()).getCenter() == null){
				//---Add a new Pin---//
				pinListener.addNewPin((OwnerObject_CleaningPin) DragPin.getTag(), Px, Py, viewPager.getCurrentItem());
			} else {
				//---Update an Old Pin---//
				pinListener.updatePin((OwnerObject_CleaningPin)DragPin.getTag(), Px, Py, viewPager.getCurrentItem());
			}

			if (!isScrollViewSlideUp && !isAnimation) {
				isScrollViewSlideUp = true;
				rlvScrollView.startAnimation(slideUp);
				rlvScrollView.bringToFront();
			}

			viewPager.findViewWithTag(viewPager.getCurrentItem()).findViewWithTag("FRAME_TITLE").setEnabled(true);

			DragPin = null;
		}
	}

	// SET IMAGE CAROUSEL VIEW PAGER ADAPTER
	public void setViewpagerAdapter() {
		Log.d("Cleaner_Cleaning_IndividualStep", "setViewpagerAdapter");
		// Attaching the adapter and then selecting frameNumber opens on the stored page, and the
		// loading dialog is closed in every case.
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(frameNumber);
		dismissProgressDialog();
	}

	// SET ACTIVITY_RESULT
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode, data);
	}

	/**
	 * fromSave is true only for SAVE. The timer and onPause upload without the progress dialog and
	 * without finishing the activity.
	 */
	public void updateParse(final boolean fromSave) {
		// The dialog is shown only when SAVE is pressed on the reload path, which is also the only
		// case that finishes from the save callback.
		if (saveCallBack && fromSave) {
			initProgressDialog();
		}

		// The job is fetched again, and only the column named by lnyScrollView_Type is replaced,
		// so the other sections stay as stored on the server.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Job");
		query.getInBackground(jobId, new GetCallback<ParseObject>() {
			@Override
			public void done(final ParseObject updatingJob, ParseException e) {
				if (e == null) {
					// Built from the shared CurrentProcessList, not from the static processList
					// field.
					HashMap hashMap = assembleProcessList(CurrentProcessList.processList);

					// If any frame has no image URL, or no frame is loaded, shouldUpload is false.
					// The job is then left unchanged, the dialog is closed and the activity stays.
					if ((Boolean)hashMap.get("shouldUpload")) {
						// put replaces the whole array for this section with the assembled frames.
						updatingJob.put(lnyScrollView_Type, (List) hashMap.get("processList"));
						updatingJob.saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {
								// A failed save is told and leaves the activity open.
								if (e != null) {
									Toast.makeText(Owner_CleaningFrame_FullScreen.this, getResources().getString(R.string.sorry_something_went_wrong_please_try_again_later), Toast.LENGTH_LONG).show();
									dismissProgressDialog();
								} else if (saveCallBack && fromSave) {
									finish();
								}
							}
						});
					} else {
						dismissProgressDialog();
					}
				} else {
					Toast.makeText(Owner_CleaningFrame_FullScreen.this, getResources().getString(R.string.sorry_something_went_wrong_please_try_again_later), Toast.LENGTH_LONG).show();
					dismissProgressDialog();
				}
			}
		});
	}

	/**
	 * Converts frames into Parse-ready maps and returns "processList" together with a Boolean
	 * "shouldUpload". Done and Verify are reset to false, and DoneImageName, FullScreenImage and
	 * Thumbnail to "". For example, with two frames where the second has no image URL, both are
	 * converted but shouldUpload is false.
	 */
	private static HashMap assembleProcessList(List<OwnerObject_CleaningFrame> ProcessList) {
		List<HashMap> processList = new ArrayList<>();

		List<HashMap> pinList;
		HashMap hashProcess, hashPin, hashPinAttach;
		List<HashMap> imageFile;

		HashMap hashMap = new HashMap<>();
		// An empty list was never loaded (the reload path before or without its load), so it is
		// not uploaded over the stored section.
		boolean uploadable = ProcessList.size() != 0;

		for (int j = 0; j < ProcessList.size(); j++) {
			// CREATE A NEW PROCESS EVENT HASHMAP --------------------------------------------------//
			hashProcess = new HashMap<>();
			pinList = new ArrayList<>();

			// CREATE A NEW PIN LIST HASHMAP -------------------------------------------------------//
			for (int i = 0; i < ProcessList.get(j).getPins().size(); i++) {
				OwnerObject_CleaningPin pin = ProcessList.get(j).getPins().get(i);
				hashPin = new HashMap<>();
				if (pin.getAttachment() != null) {
					hashPinAttach = new HashMap<>();
					imageFile = new ArrayList<>();
					hashPinAttach.put("string", pin.getAttachment().getString());
					// Iterates over the URL count and reads the name at the same index, so the
					// names list must be at least as long as the URLs list.
					for (int k = 0; k < pin.getAttachment().getImgURL().size(); k++){
						imageFile.add(
								buildParseFile(pin.getAttachment().getImgName().get(k),
										pin.getAttachment().getImgURL().get(k))
						);
					}
					hashPinAttach.put("images", imageFile);
					hashPin.put("Attachment", hashPinAttach);
				}
				hashPin.put("Center", pin.getCenter());
				hashPin.put("Done", false);
				hashPin.put("DoneImageName", "");
				// Mark names pass through normalizeMarkName before upload.
				hashPin.put("ImageName", PinMarkProcessing.normalizeMarkName(pin.getImageName()));
				hashPin.put("Note", pin.getNote());
				hashPin.put("Verify", false);
				pinList.add(hashPin);
			}

			// POPULATE THE PROCESS AND PIN LIST ---------------------------------------------------//
			hashProcess.put("ALAssetURL", ProcessList.get(j).getALAssetURL());
			hashProcess.put("IsVerificationNeeded", ProcessList.get(j).isVerificationNeeded());
			hashProcess.put("ImageFile", buildParseFile(ProcessList.get(j).getImageFileName(), ProcessList.get(j).getImageFileURL()));
			if (ProcessList.get(j).getImageFileURL()==null){
				uploadable = false;
			}
			hashProcess.put("FullScreenImage", "");
			hashProcess.put("Thumbnail", "");
			hashProcess.put("Title", ProcessList.get(j).getTitle());
			hashProcess.put("Done", false);

			hashProcess.put("Pins", pinList);

			// ADD A NEW PROCESS EVENT HASHMAP WITH A PIN LIST HASHMAP TO A PROCESS EVENT LIST -----//
			processList.add(hashProcess);
		}

		hashMap.put("processList", processList);
		hashMap.put("shouldUpload", uploadable);

		return hashMap;
	}

	/**
	 * Builds Parse's JSON file pointer, {"__type": "File", "name", "url"}. Null values are stored
	 * as they are.
	 */
	private static HashMap buildParseFile(String name, String url) {
		HashMap hash = new HashMap<>();
		hash.put("__type", "File");
		hash.put("name", name);
		hash.put("url", url);

		return hash;
	}

	// SLIDE UP AND SLIDE DOWN ANIMATION LISTENER FOR SCROLL BAR --------------------------------- //
	public void animateScrollBar() {
		if (!isAnimation) {
			if (isScrollViewSlideUp) {
				rlvScrollView.startAnimation(slideDown);
			} else {
				rlvScrollView.startAnimation(slideUp);
				rlvScrollView.bringToFront();
			}

			isScrollViewSlideUp = !isScrollViewSlideUp;
		}
	}
	/**
	 * Loads both slides. When each one ends, the animation is cleared and the bottom margin is set
	 * so the strip stays where the slide left it. isAnimation is set for the duration of each
	 * slide.
	 */
	private void setAnimation() {
		//Create a new Animation to make Scroller View slides up and down around the screen
		slideUp = AnimationUtils.loadAnimation(this,R.anim.slide_up);
		slideDown = AnimationUtils.loadAnimation(this,R.anim.slide_down);
		slideDown.setFillEnabled(true);
		// fillAfter holds the slid-down position until onAnimationEnd replaces it with the margin.
		slideDown.setFillAfter(true);

		slideUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimation = false;
				rlvScrollView.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlvScrollView.getLayoutParams();
				// Slid up means a zero margin, so the strip sits in its laid-out position.
				params.setMargins(0, 0, 0, 0);
				rlvScrollView.setLayoutParams(params);
			}
		});
		slideDown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimation = false;
				rlvScrollView.clearAnimation();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlvScrollView.getLayoutParams();
				// Keep the scroll bar below the screen, leaving one pixel visible
				params.setMargins(0, 0, 0, -(rlvScrollView.getHeight() - 1));
				rlvScrollView.setLayoutParams(params);
			}
		});
	}

	private void startTimer(int period, int initial_delay) {
		timer = new Timer();
		// Fixed-delay schedule: the first run is after initial_delay and later runs follow every
		// period ms.
		timer.schedule(new TimerTask_UpdateProcess(), initial_delay, period);

	}

	private void stopTimer() {
		// onResume always creates the timer before onPause, so it is set here.
		timer.cancel();
	}

	/**
	 * Runs updateParse(false) from an AsyncTask. That call only starts Parse's own background
	 * query, whose callbacks do the work.
	 */
	private class UpdateParse extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			updateParse(false);
			return null;
		}

		@Override
		protected void onPostExecute(String result) { }
	}

	public class TimerTask_UpdateProcess extends TimerTask {
		@Override
		public void run() {
			// run() is called on the Timer's thread. Posting through mHandler moves the AsyncTask
			// start onto the thread that created the activity.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					new UpdateParse().execute("");
				}
			});
		}
	}
	// CREATE THE TASK TO REFRESH THE EVENTS
	private Handler mHandler = new Handler();

	// ADD LISTENERS
	private void addProcessListener(ProcessChangeListener listener){
		// processListener receives the section on SAVE, and pinListener receives each committed
		// pin. Both are set at the end of either onCreate path.
		this.processListener = listener;
	}
	private void addPinListener(AddUpdatePinListener listener){
		this.pinListener = listener;
	}

	// UPDATE PROCESS
	public void updateProcess (String jobId, String frameType, ArrayList<OwnerObject_CleaningFrame> process) {
		// Forwards the job id, section name and frames to the listener set in onCreate, which is
		// OwnerMain.instance.
		processListener.updateProcess(jobId, frameType, process);
	}
}
