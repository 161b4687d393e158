/*
 * Edits a cleaner's problem report as a note in which each placeholder character stands for one
 * image, drawn inline as an image span. onCreate reads the intent extras and the cached report,
 * then loads the report's image URLs one at a time through Picasso before rebuilding the note.
 * Picked photos are decoded on a worker thread, uploaded as ParseFiles and spliced into the image
 * lists at the cursor's placeholder index. imgPhoto and imgPhotoParseFile stay in the same order
 * as the placeholders in the text, and the text watcher drops entries whose placeholders are
 * deleted. On pause the report is written back to the singleton unless a cancel or discard path
 * cleared shouldSave, and Done also notifies the host through a cloud function.
 */
package com.obrilix.properly.CleanerActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.ImageProcessing.BitmapProcessing;
import com.obrilix.properly.ImageProcessing.PhotoPicker;
import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.MainActivity.ParseUser_Login;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.Misc.ProperlyHelper;
import com.obrilix.properly.Misc.StandardDialogHandler;
import com.obrilix.properly.Misc.StandardDialogListener;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.obrilix.properly.SingletonCache.SingletonCleaner_CurrentReportProblem;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cleaner_Cleaning_ReportProblem extends Activity implements StandardDialogListener{
	private static final float TARGET_HEAP_UTILIZATION = 0.75F;
	private final int CAMERA_INTENT_RETURN_CODE = 8;
	/**
	 * Marks an image's place in the note. The text watcher, findPositionOfAddedImage and
	 * presentNote compare against the same char code directly.
	 */
	private final String SPECIAL_CHAR = Character.toString ((char) 65532); 
	/**
	 * Inserted around each newly picked image so it sits on its own line.
	 */
	private final String NEWLINE = System.getProperty("line.separator");
	
	private ImageView imgTakePhoto;
	private TextView txtCancel, txtDone;
	private EditText edtNote;

	/**
	 * Last note text presented. onTextChanged uses its length to tell presentNote's clearing of
	 * the field apart from a user deletion.
	 */
	private String message;
	/**
	 * Count Picasso results, so the progress dialog is dismissed once loadedImageCount reaches
	 * totalImageCount.
	 */
	private int totalImageCount, loadedImageCount, errorImageCoutn;
	/**
	 * sendNotification is set only by Done, so save() notifies the host once;
	 * sendNotificationToHost resets it.
	 */
	private boolean isPreview,sendNotification;
	/**
	 * Keeps every Picasso Target strongly referenced. Picasso holds targets weakly, so an
	 * unreferenced target could be collected before its callback fires.
	 */
	private List<Target> Listloadtarget = new ArrayList<Target>();
	/**
	 * Cached report map, read through its "string" and "images" keys.
	 */
	private HashMap reportProblem;
	/**
	 * Index i of imgPhoto and imgPhotoParseFile both belong to the i-th placeholder in the note,
	 * counting from the start.
	 */
	private List<Drawable> imgPhoto = new ArrayList<Drawable>();
	private List<String> imgPhotoURL = new ArrayList<String>();
	private List<ParseFile> imgPhotoParseFile = new ArrayList<ParseFile>();
	private ProgressDialog progressDialog;
	private String jobId,jobRequestId,hostFirstName,hostLastName,hostEmail,hostPhone,hostPhotoURL, jobProgressId,propertyNickname;

	public Cleaner_Cleaning_ReportProblem() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocale.setLocale(this);
		// Without a cached user the activity closes before any layout or state is built.
		if (SingletonCache_UserInfo.getReference() == null) {finish();return;}
		setContentView(R.layout.cleaneractivity_reportproblem);
		Log.d("Cleaner_Cleaning_ReportProblem", "onCreate");
		// initVar must run before the branch below, because it fills imgPhotoURL.
		// initProgressDialog shows the spinner that presentNote or loadImages later dismisses.
		getBundle();
		initViews();
		initVar();
		initListeners();
		initProgressDialog();
		// With saved images, loadImages calls presentNote only after the last image arrives,
		// because presentNote takes one imgPhoto entry per placeholder.
		if (imgPhotoURL.size() > 0) {
			loadImages(imgPhotoURL.get(0));
		} else {
			presentNote(message);
		}
	}
	
	/**
	 * Copies the launch intent's extras into fields. jobProgressId and propertyNickname feed the
	 * host notification.
	 */
	private void getBundle() {
		Log.d("Cleaner_Cleaning_ReportProblem", "getSavedState");
		Bundle bd = getIntent().getExtras();
		this.jobRequestId = bd.getString("jobRequestId");
		this.jobId = bd.getString("jobId");
		this.hostFirstName = bd.getString("hostFirstName");
		this.hostLastName = bd.getString("hostLastName");
		this.hostEmail = bd.getString("hostEmail");
		this.hostPhone = bd.getString("hostPhone");
		this.hostPhotoURL = bd.getString("hostPhotoURL");
		this.isPreview = bd.getBoolean("isPreview");
		this.jobProgressId = bd.getString("jobProgressId");
		this.propertyNickname = bd.getString("propertyNickname");
	}

	private void initViews() {
		Log.d("Cleaner_Cleaning_ReportProblem", "initViews");
		edtNote = (EditText) findViewById(R.id.editText2);
		txtCancel = (TextView) findViewById(R.id.textView2);
		txtDone = (TextView) findViewById(R.id.textView15);
		imgTakePhoto = (ImageView) findViewById(R.id.imageView7);
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.setContext(this);
		// If the user cache was cleared while the screen was in the background, it is rebuilt from
		// the current Parse user.
		if (SingletonCache_UserInfo.getReference() == null) {
			ParseUser u = ParseUser.getCurrentUser();
			ParseUser_Login.setUserInfo(u, this);
			ParseUser_Login.initSingleton();
		}
	}

	@SuppressWarnings("unchecked")
	private void initVar() {
		Log.d("Cleaner_Cleaning_ReportProblem", "initVar");
		sendNotification = false;
		message = "";
		imgPhoto.clear();
		reportProblem = SingletonCleaner_CurrentReportProblem.getCleanerReportProblem();
		// A missing "string" key or a wrongly typed "images" value throws here and is reported.
		// Anything added to the lists before the failure stays.
		try {
			message = reportProblem.get("string").toString();
			// The URL is used for loading and the file itself is kept for saving back, both at the
			// same index.
			for (int j = 0; j < ((List<ParseFile>) reportProblem.get("images")).size(); j++) {
				imgPhotoURL.add(((List<ParseFile>) reportProblem.get("images")).get(j).getUrl());
				imgPhotoParseFile.add(((List<ParseFile>) reportProblem.get("images")).get(j));
			}
		} catch (Exception e) {
			Log.d("Cleaner_Cleaning_ReportProblem", "onCreate Error: " + e.toString());
			AppTryCatchCallBack.parseCallBack("Cleaner_Cleaning_ReportProblem", "initVar", e.toString());
		}
	}
	
	
	private void initListeners() {
		Log.d("Cleaner_Cleaning_ReportProblem", "initListeners");
		txtCancel.setOnClickListener(Cancel);
		txtDone.setOnClickListener(Done);
		imgTakePhoto.setOnClickListener(takePhoto);
		edtNote.addTextChangedListener(textWatcher);
	}
	
	//check if save is needed
	private boolean shouldSave = true;// by default true
	
	/**
	 * shouldSave is cleared by every path that leaves without keeping the report, so those pauses
	 * skip save().
	 */
	@Override
	protected void onPause() {
		Log.d("Cleaner_Cleaning_ReportProblem", "onPause");
		// Records this screen as the last one shown, on every pause, before saving.
		SharedPreferences pref = getSharedPreferences("lastFragment", MODE_PRIVATE); 	
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("fragmentName", "Cleaner_Cleaning_ReportProblem");
		editor.commit();
		if (shouldSave) {
			save();
		}
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		Log.d("Cleaner_Cleaning_ReportProblem", "onBackPressed");
		// A non-empty note asks for confirmation, and the answer arrives in done(). An empty note
		// leaves without saving.
		if (edtNote.getText().toString().length() > 0) {
			StandardDialogHandler.setDialog("ReportProblem", null, getResources().getString(R.string.if_you_cancel_now_your_report_will_not_be_saved), getResources().getString(R.string.keep_the_report), getResources().getString(R.string.discard_the_report), this);
		}
		else
		{
			shouldSave = false;
			super.onBackPressed();
		}
	}
	
	@Override
	public void done(String type, boolean isPositive) {
		// The negative button discards the report and leaves. The positive one keeps the user here
		// with shouldSave still true.
		if (!isPositive) {
			shouldSave = false;
			super.onBackPressed();
		}
	}

	/**
	 * Builds a fresh map with the keys initVar reads plus a timestamp. The live imgPhotoParseFile
	 * list is stored, not a copy, and Cleaner_Cleaning_FullScreen is told to refresh.
	 */
	private void save() {
		Log.d("Cleaner_Cleaning_ReportProblem", "save");
		Date CurrentTime = new Date();
		final HashMap reportProblem = new HashMap();
		reportProblem.put("images", imgPhotoParseFile);
		reportProblem.put("string", edtNote.getText().toString());
		reportProblem.put("timestamp", CurrentTime);
		SingletonCleaner_CurrentReportProblem.setCleanerReportProblem(reportProblem);
		Cleaner_Cleaning_FullScreen.updateReportProblem();	
		if (sendNotification) {
			sendNotificationToHost();
		}
	}
	
	private View.OnClickListener takePhoto = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("Cleaner_Cleaning_ReportProblem", "Take Photo");
			PhotoPicker.startImagePickerActivity(Cleaner_Cleaning_ReportProblem.this, 3, CAMERA_INTENT_RETURN_CODE);
		}
	};
	
	private View.OnClickListener Cancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("Cleaner_Cleaning_ReportProblem", "Cancel");
			// Unlike the back button, Cancel leaves without saving or asking, even when the note
			// has text.
			shouldSave = false;
			finish();
		}
	};

	private View.OnClickListener Done = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("Cleaner_Cleaning_ReportProblem", "Done");
			// The toast needs a non-empty note, but the host is notified either way.
			if (edtNote.getText().toString().length() > 0) {
				Toast.makeText(Cleaner_Cleaning_ReportProblem.this, getResources().getString(R.string.problems_reported), Toast.LENGTH_LONG).show();
			}
			sendNotification = true;
			save();
			// save() has already run, so clearing the flag stops onPause from saving a second
			// time.
			shouldSave = false;
			finish();
		}
	};
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// A new spinner blocks the screen while the picked files are decoded. The UI pass
			// below dismisses it.
			initProgressDialog();
			// File paths of the picked images, one entry per image.
			final String[] path = data.getStringArrayExtra("pickedImagesKey");
			// The note is read here, on the UI thread, not by the worker.
			final int selectionCursor = edtNote.getSelectionStart();
			final String note = edtNote.getText().toString();
			Thread thread = new Thread() {
				public void run() {
					// Images of this pick already placed: the cursor has not moved past them yet.
					int added = 0;
					for (int i = 0; i < path.length; i++) {
						try {
							byte[] byteBMP = BitmapProcessing.readBytes(getContentResolver().openInputStream(Uri.parse("file://" + path[i])));
							Bitmap bmp = BitmapProcessing.getBitmap(byteBMP, path[i], 0);
							// An image that fails to read or decode is nulled out, so the UI pass
							// adds no placeholder for it.
							if (bmp == null) {
								path[i] = null;
							} else {
								byte[] byteParse = BitmapProcessing.getByteArrayForParse(bmp, 60);
								ParseFile imgFile = new ParseFile("verify.png", byteParse);
								// Number of placeholders before the cursor in the note snapshot,
								// which is the list index where this pick begins. For a note "a",
								// placeholder, "b", placeholder with the cursor at 3, it is 1, so
								// the first picked image goes to index 1 and the next to 2 through
								// added.
								int positionAdded = findPositionOfAddedImage(selectionCursor, note);
								// The upload is started and not awaited.
								imgFile.saveInBackground();
								Drawable ParseFileImage = new BitmapDrawable(getResources(), bmp);
								imgPhoto.add(positionAdded + added, ParseFileImage);
								imgPhotoParseFile.add(positionAdded + added, imgFile);
								added++;
							}
						} catch (Exception e) {
							System.out.println("Thread Exception: " + e.toString());
							path[i] = null;
						}
					}
					runOnUiThread(new Runnable() {
						public void run() {
							// For each kept path, inserts newline, newline, placeholder, newline
							// at the cursor. Each insert pushes the cursor forward, so the pieces
							// land in order. These inserts only add placeholders, so the text
							// watcher removes nothing.
							for (int i = 0; i < path.length; i++) {
								if (path[i] != null) {
									int selectionCursor = edtNote.getSelectionStart();
									edtNote.getText().insert(selectionCursor, NEWLINE);
									selectionCursor = edtNote.getSelectionStart();
									edtNote.getText().insert(selectionCursor, NEWLINE);
									selectionCursor = edtNote.getSelectionStart();
									edtNote.getText().insert(selectionCursor, SPECIAL_CHAR);
									selectionCursor = edtNote.getSelectionStart();
									edtNote.getText().insert(selectionCursor, NEWLINE);
									selectionCursor = edtNote.getSelectionStart();
								}
							}
							// The plain text, with bare placeholders, is presented again so that
							// each placeholder gets its image span from imgPhoto.
							message = edtNote.getText().toString();
							presentNote(message);
							dismissProgressDialog();
						}
					});
				}
			};
			thread.start();
		}
	}
	
	/**
	 * Detects deleted placeholders and removes the matching entries from both image lists, keeping
	 * them aligned with the text.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		private int imageCountBefore, imageCountAfter;
		private ArrayList<Integer> imagePositions = new ArrayList<Integer>();
		private String changedString;
		private int deletePosition = -1;
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Placeholder positions are captured before every change, so afterTextChanged can tell
			// which of them fell inside the removed range.
			imageCountBefore = 0;
			imagePositions = new ArrayList<Integer>();
			changedString = null;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == (char)65532) {
					imagePositions.add(i);
					imageCountBefore++;
				}
			}
			// The removed text is kept only when the change shrinks its range. before greater than
			// count in onTextChanged means the same thing, so changedString is non-null whenever
			// deletePosition is set.
			if (after < count) {
				changedString = s.subSequence(start, start+count).toString();
			}
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			imageCountAfter = 0;
			deletePosition = -1;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == (char)65532) {
					imageCountAfter++;
				}
			}
			if (before > count) {
				// Emptying the whole field while message is non-empty is presentNote's
				// setText(""), not a user deletion, so the lists are left alone.
				if (!(s.length() == 0 && message.length() > 0)) {
					deletePosition = start;
				}
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Example: placeholders at 2, 5 and 9, and characters 4 to 6 deleted. Position 2 is
			// outside the range and imageCount becomes 1. Position 5 removes index 1, and the
			// decrement keeps imageCount at 1. Position 9 is outside, so only the middle image is
			// dropped.
			if (imageCountBefore != imageCountAfter) {
				if (deletePosition != -1) {
					if (changedString.contains(SPECIAL_CHAR)) {
						Log.d("Cleaner_Cleaning_ReportProblem", "Image got deleted!");
						int imageCount = 0;
						for (Integer i : imagePositions) {
							if (i >= deletePosition && i < deletePosition + changedString.length()) {
								imgPhoto.remove(imageCount);
								imgPhotoParseFile.remove(imageCount);
								imageCount--;
							}
							imageCount++;
						}
					}
				}
			}
		}
	};
	
	/**
	 * Sends the cleaner's full name and the property nickname with the job progress id. The
	 * callback ignores both the result and any error.
	 */
	private void sendNotificationToHost() {
		final HashMap data = new HashMap();
		data.put("cleaner", SingletonCache_UserInfo.getFirstname() + " " + SingletonCache_UserInfo.getLastname());
		data.put("property", propertyNickname);
		final Map responseParams = new HashMap();
		responseParams.put("jobProgressId",jobProgressId);
		responseParams.put("type", "OWNER_PROBLEM_REPORTED");
		responseParams.put("data", data);
		ParseCloud.callFunctionInBackground("sendNotification", responseParams, new FunctionCallback<Object>() {
			@Override
			public void done(Object result, ParseException e) {
			}
		});
		sendNotification = false;
	}

	/**
	 * Counts placeholders in message before selectionCursor. The cursor must not exceed message's
	 * length.
	 */
	private int findPositionOfAddedImage(int selectionCursor, String message) {
		int position = 0;
		for (int i = 0; i < selectionCursor; i++) {
			if (message.charAt(i) == (char)65532) {
				position++;
			}
		}
		return position;
	}
	
	/**
	 * Rebuilds the note text, replacing each placeholder character with its image.
	 * */
	private void presentNote(final String message) {
		Log.d("Cleaner_Cleaning_ReportProblem", "presentNote");
		// Clears the field, then rebuilds it one character at a time on the UI thread. The worker
		// thread only posts the runnable.
		edtNote.setText("");
		Thread thread = new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						int parseFileImageCounter = 0;
						for (int j = 0; j < message.length(); j++) {
							int selectionCursor = edtNote.getSelectionStart();
							// Each placeholder consumes the next imgPhoto entry, so imgPhoto needs
							// at least as many entries as the message has placeholders.
							if (message.charAt(j) != (char)65532) {
								edtNote.getText().insert(selectionCursor, String.valueOf(message.charAt(j)));
							} else {
								insertDrawable(imgPhoto.get(parseFileImageCounter));
								parseFileImageCounter++;
							}
						}
						dismissProgressDialog();
					}
				});
			}
		};
		thread.start();
	}
	
	public void insertDrawable(Drawable image) {
		Log.d("Cleaner_Cleaning_ReportProblem", "insertDrawable");
		// Compares the image width with the device height. A wider image is scaled to 90% of that
		// height with its aspect kept: width 2000 against a height of 1000 gives ratio 2000/900,
		// about 2.22, so the bounds become 900 by height/2.22.
		if (image.getIntrinsicWidth() > CoordinateConversion.getDEVICE_HEIGHT()) {
			double scaleRatio = (double) image.getIntrinsicWidth() / (0.9 * CoordinateConversion.getDEVICE_HEIGHT());
			image.setBounds(0, 0, (int) (((double) image.getIntrinsicWidth()) / scaleRatio), (int) (((double) image.getIntrinsicHeight()) / scaleRatio));
		} else {
			image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
		}
		// The span covers the single placeholder character, so the text keeps that character while
		// the image is drawn in its place.
		SpannableString spannable = new SpannableString(SPECIAL_CHAR);
		ImageSpan span = new ImageSpan (image, ImageSpan.ALIGN_BASELINE);
		spannable.setSpan(span, 0, SPECIAL_CHAR.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int selectionCursor = edtNote.getSelectionStart();
        edtNote.getText().insert(selectionCursor, spannable);
	}
	
	/**
	 * Loads one URL at a time, and each result starts the next, so imgPhoto matches the order of
	 * imgPhotoURL. An image that fails to load stands as a blank pixel, so the note is still
	 * presented.
	 */
	private void loadImages(final String url) {
		// A square bound of the portrait screen width, with centerInside and onlyScaleDown,
		// shrinks only larger images and keeps their aspect.
		int imageMaxWidth = ProperlyHelper.getScreenWidthPortraitPx();
		totalImageCount = imgPhotoURL.size();
		Target loadtarget = new Target() {
			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				onBitmapLoaded(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null);
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				Drawable ParseFileImage = new BitmapDrawable(getResources(), bitmap);
				imgPhoto.add(ParseFileImage);
				if (imgPhoto.size() == imgPhotoURL.size()) {
					presentNote(message);
				} else {
					// The next URL is taken at index imgPhoto.size(), which keeps the loads in
					// list order.
					String url2 = imgPhotoURL.get(imgPhoto.size());
					loadImages(url2);
				}
				// Each callback is counted once; when the count equals the total, the spinner
				// closes.
				boolean loadCompleted = frameLoaded();
				if (loadCompleted) {
					dismissProgressDialog();
				}
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		};
		Listloadtarget.add(loadtarget);
		// Loads into the target just added, which stays referenced in Listloadtarget.
		Picasso.with(this).load(url).resize(imageMaxWidth, imageMaxWidth).centerInside().onlyScaleDown().into(Listloadtarget.get(Listloadtarget.size() - 1));
		System.gc();
	}

	/**
	 * loadedImageCount is only incremented, one step per Picasso result.
	 */
	private boolean frameLoaded() {
		loadedImageCount++;
		return (totalImageCount == loadedImageCount);
	}
	
	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Neither the back button nor an outside touch closes the dialog; only
		// dismissProgressDialog does.
		progressDialog.show();
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Dismisses the most recently created dialog, since initProgressDialog replaces the reference
	 * each time it runs.
	 */
	private void dismissProgressDialog() {
		progressDialog.dismiss();
	}
}
