/*
 * Edits the text note and inline images attached to one cleaning pin, then writes the pin's frame
 * list back to a Parse "Job" record. The pin arrives in the intent extras, and any saved image
 * URLs are fetched one at a time with Picasso into imgPhoto. presentNote then rebuilds the
 * EditText, drawing each placeholder character as the next drawable in order. Picked photos are
 * decoded and uploaded on a worker thread and their placeholders are inserted on the UI thread,
 * while the text watcher removes list entries when placeholders are deleted. The k-th placeholder
 * in the text must match index k of imgPhoto and of the attachment's URL and name lists. On Done,
 * back or pause, savePinExtraInfo stores the attachment in the matching pin of CurrentProcessList
 * and uploads the whole list.
 */
package com.obrilix.properly.OwnerActivities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilix.properly.ImageProcessing.BitmapProcessing;
import com.obrilix.properly.ImageProcessing.PhotoPicker;
import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.MainActivity.ParseUser_Login;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.Misc.ProperlyHelper;
import com.obrilix.properly.Misc.StandardDialogListener;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningFrame;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningPin;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningPinAttachment;
import com.obrilix.properly.PinProcessing.PinMarkProcessing;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.CurrentProcessList;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Owner_CleaningFrame_TaskNote extends Activity implements StandardDialogListener {


    //Variables
    private OwnerObject_CleaningPin pin;
    /**
     * Static, so the value outlives this instance and is shared by every instance of the activity;
     * the image loader, text watcher, photo thread and save path all read and change it.
     */
    private static OwnerObject_CleaningPinAttachment attachment;
    private int frameNumber;
    private String jobId;
    private String pinKey;
    private String message;
    private String saveType;
    /**
     * Incremented by frameLoaded on each Picasso callback; the progress dialog is dismissed when
     * it reaches totalImageCount, which loadImages sets from the URL list size.
     */
    private int loadedImageCount;
    private int totalImageCount;

    //Control Variables
    private final int CAMERA_INTENT_RETURN_CODE = 8;
    private final String NEWLINE = System.getProperty("line.separator");
    /**
     * Built from the same char value, 65532, that the text watcher, findPositionOfAddedImage and
     * presentNote compare against, so every placeholder check agrees.
     */
    private String specialChar = Character.toString ((char) 65532);                          //special Character used as a place holder for message view
    /**
     * Only Cancel clears this. Done and back call savePinExtraInfo themselves, and onPause then
     * runs it once more because the flag stays true.
     */
    private boolean shouldSave = true;
    Bitmap bmp;
    /**
     * Keeps a strong reference to every Picasso target, because Picasso holds targets only weakly
     * and an unreferenced one could be collected before its callback runs.
     */
    private List<Target> Listloadtarget = new ArrayList<>();
    /**
     * Drawables in placeholder order; index k here pairs with index k of the attachment's imgURL
     * and imgName lists.
     */
    private List<Drawable> imgPhoto = new ArrayList<>();

    //UI
    private EditText edtNote;
    private TextView txtCancel;
    private TextView txtDone;
    private ImageView imgTakePhoto;
    private ProgressDialog progressDialog;

    //Constants for Intent
    static final String JOB_ID = "jobId";
    static final String PAGE_NUMBER = "playerLevel";
    static final String CLEAN_TYPE = "cleanType";
    //---------------------------------------------------------------------------------------------------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocale.setLocale(this);
        if (SingletonCache_UserInfo.getReference() == null) {finish();}
        else {
            setContentView(R.layout.owneractivity_tasknote);
            Log.d("Owner_CleaningFrame_PinInfo", "onCreate");
            initViews();
            initVar();
            initListeners();
            // Images are loaded only when the attachment lists file names. Loading starts with the
            // first URL, and each finished image chains to the next.
            if(attachment!=null && attachment.getImgURL()!=null && attachment.getImgName().size()!=0){
                initProgressDialog();
                loadImages(attachment.getImgURL().get(0));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.setContext(this);
        if (SingletonCache_UserInfo.getReference() == null) {
            ParseUser user = ParseUser.getCurrentUser();
            ParseUser_Login.setUserInfo(user, this);
            ParseUser_Login.initSingleton();
        }
    }
    //=============================================================================================================================
    private void initViews() {
        Log.d("Owner_CleaningFrame_PinInfo", "initViews");
        edtNote = (EditText) findViewById(R.id.editText2);
        txtCancel = (TextView) findViewById(R.id.textView2);
        txtDone = (TextView) findViewById(R.id.textView15);
        imgTakePhoto = (ImageView) findViewById(R.id.imageView7);
    }
    //=============================================================================================================================
    private void initVar() {
        Log.d("Owner_CleaningFrame_PinInfo", "initVar");
        bmp = null;                                                                              //place holder for received images
        Bundle bd = getIntent().getExtras();
        // The activity is driven entirely by extras: "pin", "key", "frameNumber", "jobId" and
        // "viewType", the last naming the Job field that updateParse writes.
        pin = (OwnerObject_CleaningPin) bd.getSerializable("pin");
        pinKey = bd.getString("key");
        frameNumber = bd.getInt("frameNumber");
        jobId = bd.getString("jobId");
        saveType = bd.getString("viewType");
        try {
            // If the pin has no attachment, the call on null throws, the catch logs it, and
            // message stays null, which the watcher's null check allows for. If message holds
            // placeholders, presentNote throws at the first one because imgPhoto is still empty;
            // the text is rebuilt in full once loadImages has every drawable.
            attachment = pin.getAttachment();
            message = attachment.getString();
            presentNote(message);
        } catch (Exception e) {
            Log.d("Owner_CleaningFrame_PinInfo", "onCreate Error: " + e.toString());
            AppTryCatchCallBack.parseCallBack("Owner_CleaningFrame_PinInfo", "initVar", e.toString());
        }
    }
    //=============================================================================================================================
    private void initListeners(){
        Log.d("Owner_CleaningFrame_PinInfo", "initListeners");
        txtCancel.setOnClickListener(Cancel);
        txtDone.setOnClickListener(Done);
        imgTakePhoto.setOnClickListener(takePhoto);
        edtNote.addTextChangedListener(textWatcher);
    }
    //=============================================================================================================================
    private void savePinExtraInfo(){
        HashMap hashMap = new HashMap();
        //------------------------Start Building Parse Attachemnt Object-----------------------------------//
        if (edtNote.getText().length() != 0) {
            hashMap.put("string", edtNote.getText().toString());
            if (attachment != null) {
                attachment.setString(edtNote.getText().toString());
            } else {
                attachment = new OwnerObject_CleaningPinAttachment(hashMap);
            }
        } else attachment = null;
        //-----------------------------Finish Processing Parse Object---------------------
        for (OwnerObject_CleaningPin Pin: CurrentProcessList.processList.get(frameNumber).getPins()) {
            if (Pin.toString().equals(pinKey) && pinKey.length() != 0) {
                Pin.setAttachment(attachment);
                updateParse();
            }
        }
    }
    //=============================================================================================================================
    public void updateParse(){
        //--------------------------------------Build Parse Object--------------------------------------------------//
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Job");
        // The Job is fetched by id in the background. The process list is assembled inside the
        // callback, so it reflects CurrentProcessList at that moment. A fetch error skips the save
        // without any report.
        query.getInBackground(jobId, new GetCallback<ParseObject>() {
            public void done(final ParseObject updatingJob, ParseException e) {
                if (e == null) {
                    HashMap hashMap = assembleProcessList(CurrentProcessList.processList);
                    // No save happens when any frame still lacks an uploaded image URL.
                    if ((boolean) hashMap.get("shouldUpload")){
                        updatingJob.put(saveType, (List) hashMap.get("processList"));
                        updatingJob.saveInBackground();
                    }
                }
            }
        });
    }
    //=============================================================================================================================
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("Owner_CleaningFrame_PinInfo", "onPuased");
        if (shouldSave) savePinExtraInfo();
    }
    //=============================================================================================================================
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Owner_CleaningFrame_PinInfo", "onDestroy");
        // bmp holds the last bitmap decoded in onActivityResult.
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        imgPhoto.clear();
        imgPhoto = null;
        System.gc();
    }
    //=============================================================================================================================
    public void onBackPressed() {
        Log.d("Owner_CleaningFrame_PinInfo", "onBackPressed");
        savePinExtraInfo();
        finish();
    }
    //=============================================================================================================================
    private View.OnClickListener takePhoto = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("Owner_CleaningFrame_PinInfo", "Take Photo");
            // The result arrives in onActivityResult, which acts on any request code returning
            // RESULT_OK and reads the paths from the "pickedImagesKey" extra.
            PhotoPicker.startImagePickerActivity(Owner_CleaningFrame_TaskNote.this, 3, CAMERA_INTENT_RETURN_CODE);
        }
    };

    private View.OnClickListener Cancel = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("Owner_CleaningFrame_PinInfo", "Cancel");
            // The onPause that follows finish then skips savePinExtraInfo, so the pin in
            // CurrentProcessList is not updated with this session's text.
            shouldSave = false;
            finish();
        }
    };

    private View.OnClickListener Done = new View.OnClickListener() {
        public void onClick(View v) {
            savePinExtraInfo();
            finish();
        }
    };
    //-------------------------------------------Text Watcher for Text Editing---------------------------------------------------------------
    private TextWatcher textWatcher = new TextWatcher() {
        // These fields carry state from beforeTextChanged to afterTextChanged for a single edit.
        private int imageCountBefore;
        private int imageCountAfter;
        private String changedString;
        private ArrayList<Integer> imagePositions = new ArrayList<>();
        private int deletePosition = -1;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            imageCountBefore = 0;
            imagePositions = new ArrayList<>();
            changedString = null;
            for (int i = 0; i < s.length(); i++) {
                // Records the index of every placeholder before the edit. afterTextChanged uses
                // these indexes to find which image ordinals fell inside a deleted range.
                if (s.charAt(i) == (char) 65532) {
                    imagePositions.add(i);
                    imageCountBefore++;
                }
            }
            // after < count means characters are being removed, either by a deletion or by a
            // shorter replacement, so the removed text is kept. onTextChanged sets deletePosition
            // only under the matching before > count, so changedString is never null when
            // afterTextChanged reads it.
            if (after < count) {
                changedString = s.subSequence(start, start + count).toString();
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            imageCountAfter = 0;
            deletePosition = -1;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == (char) 65532) {
                    imageCountAfter++;
                }
            }
            if (before > count) {
                // presentNote starts with setText(""), which reads as a deletion that empties the
                // field. That is treated as a real deletion only when message is also empty, so
                // rebuilding a note that has images never strips them.
                if (s.length() == 0) {                                        //to not delete images while the view is initilized
                    if (message != null && message.length() == 0) {
                        deletePosition = start;
                    }
                } else {
                    deletePosition = start;
                }
            }
        }

        public void afterTextChanged(Editable s) {
            // Example: placeholders at indexes 3 and 8, and the user deletes 4 chars from index 2.
            // Index 3 is in range, so list entry 0 is removed; index 8 is not. The old image 1
            // becomes entry 0, matching its new rank as the first placeholder.
            if (imageCountBefore != imageCountAfter && deletePosition != -1 && changedString.contains(specialChar)) {
                Log.d("Cleaner_Cleaning_ReportProblem", "Image got deleted!");
                int element = 0;
                int removed = 0;
                for (Integer i : imagePositions) {
                    // Every placeholder inside the deleted range is a removed one. Its ordinal,
                    // element, less those already removed, is the index into all three lists.
                    if (i >= deletePosition && i < deletePosition + changedString.length()) {
                        // Skips ordinals beyond the drawables loaded so far but still counts them
                        // as removed, so later indexes stay aligned.
                        if (element - removed < imgPhoto.size()) {
                            //special char is deleted, so remove the item will make all following notes correct
                            imgPhoto.remove(element - removed);
                            attachment.getImgURL().remove(element - removed);
                            attachment.getImgName().remove(element - removed);
                        }
                        removed++;
                    }
                    element++;
                }
            }
        }
    };

    //----------------------------------------------Take Photo Callback---------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks do nothing; no dialog is shown for them.
        if (resultCode == Activity.RESULT_OK) {
            initProgressDialog();
            final String[] path = data.getStringArrayExtra("pickedImagesKey");
            // Decoding and the blocking imgFile.save() run off the UI thread. The placeholders are
            // inserted afterwards in one UI-thread pass.
            Thread thread = new Thread() {
                public void run() {
                    int kept = 0;
                    for (int i = 0; i < path.length; i++) {
                        try {
                            byte[] byteBMP = BitmapProcessing.readBytes(getContentResolver().openInputStream(Uri.parse("file://" + path[i])));
                            bmp = BitmapProcessing.getBitmap(byteBMP, path[i], 0);
                            // A path that fails to decode or upload is set to null, so the UI loop
                            // below inserts no placeholder for it.
                            if (bmp == null) {path[i] = null;}
                           else {
                                byte[] byteParse = BitmapProcessing.getByteArrayForParse(bmp, 60);
                                final ParseFile imgFile = new ParseFile("verify.png", byteParse);
                                // The cursor is read before any placeholder of this pick exists,
                                // because insertion happens after the loop. All images of one pick
                                // therefore count from the same cursor.
                                final int selectionCursor = edtNote.getSelectionStart();
                                // The image index is the number of placeholders before the cursor,
                                // plus the images of this pick already kept. The image is then added
                                // at that index in imgPhoto and, once uploaded, in the URL and name lists.
                                final int positionAdded = findPositionOfAddedImage(selectionCursor, edtNote.getText().toString()) + kept;
                                // A failed upload throws before anything is added to the lists,
                                // and the catch nulls its path, so lists and placeholders stay in
                                // step.
                                imgFile.save();
                                // With no attachment yet, one is created from the current text so
                                // the URL and name lists exist for the adds below.
                                if (attachment == null){
                                    HashMap hashMap = new HashMap();
                                    hashMap.put("string", edtNote.getText().toString());
                                    attachment = new OwnerObject_CleaningPinAttachment(hashMap);
                                }
                                attachment.getImgURL().add(positionAdded, imgFile.getUrl());
                                attachment.getImgName().add(positionAdded, imgFile.getName());
                                Drawable ParseFileImage = new BitmapDrawable(getResources(), bmp);
                                imgPhoto.add(positionAdded, ParseFileImage);
                                kept++;
                            }
                        } catch (Exception e) {path[i] = null; System.out.println("Thread Exception: "+ e.toString());}
                    }
                    // Each insert advances the cursor, so every kept image adds newline, newline,
                    // placeholder, newline at the cursor. These placeholders are plain chars;
                    // presentNote then rebuilds the text and attaches each drawable.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            for (int i = 0; i < path.length; i++) {
                                if (path[i] != null) {
                                    int selectionCursor = edtNote.getSelectionStart();
                                    edtNote.getText().insert(selectionCursor, NEWLINE);
                                    selectionCursor = edtNote.getSelectionStart();
                                    edtNote.getText().insert(selectionCursor, NEWLINE);
                                    selectionCursor = edtNote.getSelectionStart();
                                    edtNote.getText().insert(selectionCursor, specialChar);
                                    selectionCursor = edtNote.getSelectionStart();
                                    edtNote.getText().insert(selectionCursor, NEWLINE);
                                    selectionCursor = edtNote.getSelectionStart();
                                }
                            }
                            // message is now non-empty, so the setText("") inside presentNote is
                            // not taken by the watcher as an image deletion.
                            message = edtNote.getText().toString(); //Update the message used by the text watcher
                            presentNote(message);
                            dismissProgressDialog();
                        }
                    });
                }
            };
            thread.start();
        }
    }
    //-------------------------------------------------------------------------------------------------------------------
    private int findPositionOfAddedImage(int selectionCursor, String message) {
        // Counts placeholders before the cursor; for "x" + placeholder + "y" + placeholder with
        // the cursor at 3, the result is 1. A cursor of 0 or -1 gives 0.
        int position = 0;
        for (int i = 0; i < selectionCursor; i++) {
            if (message.charAt(i) == (char) 65532) {position++;}
        }
        return position;
    }
    //==================================================================== Insert Note and Image to Edit Text =====================================================================================
    private void presentNote(String message){
        Log.d("Cleaner_Cleaning_ReportProblem", "presentNote");
        edtNote.setText("");
        int parseFileImageCounter = 0;
        // imgPhoto must hold at least as many drawables as message holds placeholders; otherwise
        // get() throws at the first missing one.
        for (int j = 0; j < message.length(); j++) {
            int selectionCursor = edtNote.getSelectionStart();
            // Ordinary chars go in at the cursor, which moves past each insert, so the text is
            // appended in order.
            if (message.charAt(j) != (char) 65532) {edtNote.getText().insert(selectionCursor, String.valueOf(message.charAt(j)));}
            else {
                // j equals the text length built so far, since every earlier char added exactly
                // one char, so the image is appended at the end.
                insertBitmap(imgPhoto.get(parseFileImageCounter), j);
                parseFileImageCounter++;
            }
        }
    }
    //============================================================== Insert Bitmap =======================================================================
    public void insertBitmap(Drawable ParseFileImage, int insertHere) {
        // The width is compared with the device height. Example: with a device height of 1600, a
        // 2000×1000 image gets ratio 2000/1440 ≈ 1.39 and bounds 1440×720. Narrower images keep
        // their intrinsic size.
        if (ParseFileImage.getIntrinsicWidth() > CoordinateConversion.getDEVICE_HEIGHT()) {
            double scaleRatio = ParseFileImage.getIntrinsicWidth() / (0.9 * CoordinateConversion.getDEVICE_HEIGHT());     //scale down to 90%
            ParseFileImage.setBounds(0, 0, (int) (ParseFileImage.getIntrinsicWidth() / scaleRatio), (int) (ParseFileImage.getIntrinsicHeight() / scaleRatio));
        }
        else {ParseFileImage.setBounds(0, 0, ParseFileImage.getIntrinsicWidth(), ParseFileImage.getIntrinsicHeight());}          //disable re-scale the picture
        // The span covers the placeholder char itself, so the text still contains the char that
        // the watcher and position counting rely on.
        SpannableString spannable = new SpannableString(specialChar);
        ImageSpan span = new ImageSpan(ParseFileImage, ImageSpan.ALIGN_BASELINE);
        spannable.setSpan(span, 0, specialChar.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        edtNote.getText().insert(insertHere, spannable);
        // Moving the cursor to the end keeps presentNote's next inserts appending after the image.
        edtNote.setSelection(edtNote.getText().length());
    }
    //============================================================================== Load Images from HTTP URL ============================================================================
    private void loadImages(final String url) {
        // One URL is fetched per call. The next URL is chosen by imgPhoto.size(), so drawables
        // arrive in list order.
        int imageMaxWidth = ProperlyHelper.getScreenWidthPortraitPx();
        // Reset on every chained call to the current URL count, which frameLoaded compares
        // against.
        totalImageCount = attachment.getImgURL().size();
        Target loadtarget = new Target() {
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Drawable ParseFileImage = new BitmapDrawable(getResources(), bitmap);
                imgPhoto.add(ParseFileImage);
                // Once a drawable exists for every URL, the whole note is rebuilt with its images;
                // otherwise the next URL is requested.
                if (imgPhoto.size() == attachment.getImgURL().size()){presentNote(message);}
                else {loadImages(attachment.getImgURL().get(imgPhoto.size()));}
                if (frameLoaded()) {dismissProgressDialog();}
            }
            // An image that cannot be loaded is shown blank, so the note and later images still come.
            public void onBitmapFailed(Drawable errorDrawable) {onBitmapLoaded(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), null);}
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
        Listloadtarget.add(loadtarget);
        // Fits the image inside a square whose side is the portrait screen width, keeping its
        // aspect ratio and never enlarging it. Example: 3000×1500 on a 1080 px screen becomes
        // 1080×540.
        Picasso.with(this).load(url).resize(imageMaxWidth, imageMaxWidth).centerInside().onlyScaleDown().into(Listloadtarget.get(Listloadtarget.size()-1));
        System.gc();
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------------------
    private boolean frameLoaded(){
        loadedImageCount++;
        return (totalImageCount == loadedImageCount);
    }

    private void initProgressDialog() {
        // The dialog is reused across loads and made non-cancellable so the user waits for the
        // images or the upload.
        if (progressDialog == null) {progressDialog = new ProgressDialog(this);}
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog() {
        // Both callers run only after initProgressDialog, so the dialog already exists here.
        progressDialog.dismiss();
    }

    //==============================Start Assempling==================================================================
    private static HashMap assembleProcessList(List<OwnerObject_CleaningFrame> ProcessList) {
        HashMap hashMap = new HashMap();
        //Cast Process List into Parse Object
        //===================================Assemble Process List================================================

        boolean shouldUpload = true;

        List processList = new ArrayList();
        for(int j =0; j <ProcessList.size(); j++) {
            HashMap step = new HashMap();

            ArrayList pinList = new ArrayList();                                                     //contains pin-specific data
            for(int i =0; i<ProcessList.get(j).getPins().size(); i++) {
                HashMap pin = new HashMap();

                // A pin without an attachment gets no "Attachment" key. Images are paired by
                // index, iterating the URL list, so the name list must be at least as long.
                if (ProcessList.get(j).getPins().get(i).getAttachment()!= null) {
                    HashMap attachment = new HashMap();
                    ArrayList imageFiles = new ArrayList();
                    attachment.put("string", ProcessList.get(j).getPins().get(i).getAttachment().getString());
                    for(int k =0; k<ProcessList.get(j).getPins().get(i).getAttachment().getImgURL().size(); k++) {
                        imageFiles.add(buildParseFile(ProcessList.get(j).getPins().get(i).getAttachment().getImgName().get(k), ProcessList.get(j).getPins().get(i).getAttachment().getImgURL().get(k)));
                    }
                    attachment.put("images", imageFiles);
                    pin.put("Attachment", attachment);
                }
                //---------------------------------------------------------------------------------------------------
                pin.put("Center", ProcessList.get(j).getPins().get(i).getCenter());
                pin.put("Done", false);
                pin.put("DoneImageName", "");
                pin.put("ImageName", PinMarkProcessing.normalizeMarkName(ProcessList.get(j).getPins().get(i).getImageName()));
                pin.put("Note", ProcessList.get(j).getPins().get(i).getNote());
                pin.put("Verify", false);
                pinList.add(pin);
            }
            step.put("ALAssetURL", ProcessList.get(j).getALAssetURL());
            step.put("IsVerificationNeeded", ProcessList.get(j).isVerificationNeeded());
            step.put("ImageFile", buildParseFile(ProcessList.get(j).getImageFileName(), ProcessList.get(j).getImageFileURL()));
            if (ProcessList.get(j).getImageFileURL()==null){shouldUpload = false;}       //Prevent upload job with image not uploaded
            step.put("FullScreenImage", "");
            step.put("Thumbnail", "");
            step.put("Title", ProcessList.get(j).getTitle());
            step.put("Done", false);
            step.put("Pins", pinList);
            processList.add(step);
        }
        hashMap.put("processList", processList);
        hashMap.put("shouldUpload", shouldUpload);
        return hashMap;
    }
    private static HashMap buildParseFile(String name, String url) {
        //------------------------------create Parse file HashMap-----------------------------//
        HashMap parseFile = new HashMap();
        // The same map shape is used for every image reference, with the "__type" marker "File"
        // plus the name and URL; no file data is sent.
        parseFile.put("__type", "File");
        parseFile.put("name", name);
        parseFile.put("url", url);
        return parseFile;
    }
    ///=========================================End Assempling===================================================================================================
    @Override
    public void done(String type,boolean isPositive) {}
}
