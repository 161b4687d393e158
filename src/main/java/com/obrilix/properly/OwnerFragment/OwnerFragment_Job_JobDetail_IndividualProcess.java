/*
 * Shows and edits the ordered frames of one process type (for example "Cleaning") of a job, and
 * writes every change back to the job's Parse record. The frames live in a static list that is
 * shared with CurrentProcessList; the grid adapter is rebuilt from it on each resume. Edit mode
 * lets the user select, delete and duplicate frames, and dragging reorders them. Picked images are
 * uploaded one by one on a background thread, and the upload callbacks add a frame per image while
 * counting loaded and failed images. Once every picked image is accounted for, the list is pushed
 * to Parse and to the host activity, which must implement ProcessChangeListener.
 */
package com.obrilix.properly.OwnerFragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.DynamicGrid.DynamicGridView;
import com.obrilix.properly.ImageProcessing.BitmapProcessing;
import com.obrilix.properly.ImageProcessing.PhotoPicker;
import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.StandardDialogHandler;
import com.obrilix.properly.Misc.StandardDialogListener;
import com.obrilix.properly.OwnerActivities.Owner_CleaningFrame_FullScreen;
import com.obrilix.properly.OwnerFragmentAdapter.OwnerGridAdapter_JobDetail_IndiProcess;
import com.obrilix.properly.OwnerFragmentListeners.ProcessChangeListener;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningFrame;
import com.obrilix.properly.PinProcessing.PinMarkProcessing;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.CurrentProcessList;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the StandardDialogListener for the dialogs it opens, so confirmations come back
 * through done().
 */
public class OwnerFragment_Job_JobDetail_IndividualProcess extends Fragment implements StandardDialogListener {

    private TextView txtTitle;
    private TextView txtContentTitle;
    private TextView txtEdit;
    private ImageView imgContent;
    private ImageView imgBack;
    private ImageView imgAddFrame;
    private ImageView imgDelete;
    private ImageView imgDuplicate;
    private DynamicGridView grdContent;
    private EditText edtEmptyDescription;
    private RelativeLayout rlEmptyContent;

    /**
     * Request code handed to PhotoPicker when frames are added.
     */
    public static int INDIVIDUALPROCESS_REQUEST_CODE = 11;
    public static int CROPIMAGE_REQUEST_CODE = 78;

    /**
     * Static and public, so one flag is shared by every instance of this screen. While it is true,
     * grid taps select items instead of opening them, and Back and long-press dragging are
     * ignored.
     */
    public static boolean isEditing = false;
    private String processType;
    /**
     * Static, so upload callbacks that outlive a view still reach it; initVar points it at
     * CurrentProcessList.processList, and save() and the upload path reassign both together.
     */
    private static List<OwnerObject_CleaningFrame> processList;
    /**
     * Static so that upload callbacks started before a resume add to the adapter that setViews
     * most recently built.
     */
    private static OwnerGridAdapter_JobDetail_IndiProcess customGridAdapter;
    private String jobId;



    /**
     * One-character text that insertPlus covers with the add-icon ImageSpan.
     */
    private static final String PLUS_CHAR = Character.toString('+');

    /**
     * Screen density, read once at class load through App's context, so App's context must already
     * exist; 15 * SCALE turns 15dp into pixels.
     */
    private static final float SCALE = App.getContext().getResources().getDisplayMetrics().density;

    /**
     * Together with the two counters below, tracks one batch of picked images; the batch is
     * complete when loaded + failed equals the total.
     */
    private int loadedFrameCount;
    private int totalFrameCount;
    private int errorFrameCount;

    /**
     * Static, so the dialog opened by initProgressDialog can still be dismissed from callbacks
     * running after the fragment is rebuilt.
     */
    private static ProgressDialog progressDialog;


    /**
     * The argument keys "processType" and "JobId" must match the ones initVar reads, including
     * case.
     */
    public static OwnerFragment_Job_JobDetail_IndividualProcess newInstance(String ProcessType, String JobId) {

        OwnerFragment_Job_JobDetail_IndividualProcess f = new OwnerFragment_Job_JobDetail_IndividualProcess();
        // 1. Create bundle - can be used to save/retrieve bundles for state serialization (screen rotates etc.)
        Bundle bundle = new Bundle(2);
        // 2. Set arguments into the bundle
        bundle.putString("processType", ProcessType);
        bundle.putString("JobId", JobId);
        f.setArguments(bundle);
        // 3. Return f
        return f;
    }


    @Override
    public void onPause(){

        super.onPause();

        // Runs on every pause, including when a frame is opened full screen, so the stored name is
        // refreshed each time.
        Log.d("OwnerFragment_Job_JobDetail_IndividualProcess", "onPause");

        // The stored name records this screen as the last one shown.
        SharedPreferences lastFragment = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = lastFragment.edit();
        editor.putString("fragmentName", "OwnerFragment_Job_JobDetail_IndividualProcess");
        // commit() writes synchronously on the calling thread before returning.
        editor.commit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ownerfragment_jobs_jobdetail_individualprocess, container, false);
        Log.d("OwnerFragment_Job_JobDetail_IndividualProcess","onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("OwnerFragment_Job_JobDetail_IndividualProcess", "onActivityCreated");
        // Order matters: initViews and setViews rely on processType and processList from initVar,
        // and initListeners needs the views that initViews finds.
        initVar();
        initViews();
        initListeners();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("OwnerFragment_Job_JobDetail_IndividualProcess", "onResume");
        // The adapter is rebuilt on each resume, so edits made in the full-screen frame activity
        // to the shared list show up when the user returns.
        setViews();
    }

    private void initVar() {
        processType = getArguments().getString("processType");
        // This is the same list object as the cache, not a copy, so changes through either
        // reference are seen by both.
        processList = CurrentProcessList.processList;
        jobId = getArguments().getString("JobId");
    }

    private void initViews() {
        txtTitle = (TextView)getView().findViewById(R.id.txtOwner_Jobs_JobDetail_IndiProcess_Title);
        txtContentTitle = (TextView)getView().findViewById(R.id.txtOwner_Jobs_JobDetail_IndiProcess_EmptyBackground_Title);
        txtEdit = (TextView)getView().findViewById(R.id.imgOwner_Jobs_JobDetail_IndiProcess_Edit);
        imgContent = (ImageView)getView().findViewById(R.id.imgOwner_Jobs_JobDetail_IndiProcess_EmptyBackground_Title);
        imgBack = (ImageView)getView().findViewById(R.id.imgOwner_Jobs_JobDetail_IndiProcess_Back);
        imgAddFrame = (ImageView)getView().findViewById(R.id.imgOwner_Jobs_JobDetail_IndiProcess_AddFrame);
        imgDelete = (ImageView)getView().findViewById(R.id.imgOwner_Jobs_JobDetail_IndiProcess_Delete);
        imgDuplicate = (ImageView)getView().findViewById(R.id.imgOwner_Jobs_JobDetail_IndiProcess_DuplicateFrame);
        rlEmptyContent = (RelativeLayout)getView().findViewById(R.id.rlOwner_Jobs_JobDetail_IndiProcess_EmptyBackground);
        grdContent = (DynamicGridView)getView().findViewById(R.id.grdOwner_Jobs_JobDetail_IndiProcess_GridView);
        edtEmptyDescription = (EditText)getView().findViewById(R.id.edtOwner_Jobs_JobDetail_EmptyDescription);

        // Only the '+' characters in this string are turned into icons; every other character is
        // copied as plain text.
        String description = getActivity().getResources().getString(R.string.tapplustoaddframe);

        // Copy the description into the field, drawing each '+' as the add icon
        for (int j= 0; j< description.length(); j++) {

            // Read before each insert; insertPlus moves the cursor to the end, so the next
            // character goes after the icon.
            int selectionCursor = edtEmptyDescription.getSelectionStart();

            if (description.charAt(j)!='+') {
                edtEmptyDescription.getText().insert(selectionCursor, String.valueOf(description.charAt(j)));
            }
            else {
                insertPlus(edtEmptyDescription);
            }
        }

        edtEmptyDescription.setTypeface(OwnerMain.fontRegular);

    };

    private void initListeners() {
        imgBack.setOnClickListener(Back);
        imgAddFrame.setOnClickListener(AddFrame);
        imgDelete.setOnClickListener(Delete);
        imgDuplicate.setOnClickListener(Duplicate);
        grdContent.setOnItemClickListener(GridviewClick);
        grdContent.setOnItemLongClickListener(GridViewLongClick);
        grdContent.setOnDropListener(GridViewDropListener);

        txtEdit.setOnClickListener(Edit);
    };

    private void setViews() {

        // A processType other than these four leaves the titles and empty-state image at their
        // layout defaults.
        switch (processType) {

            case "Access":
                txtTitle.setText(R.string.Access);
                txtContentTitle.setText(R.string.Access);
                imgContent.setImageResource(R.drawable.icemptyaccess);
                break;
            case "Preparation":
                txtTitle.setText(R.string.Preparation);
                txtContentTitle.setText(R.string.Preparation);
                imgContent.setImageResource(R.drawable.icemtpypreparation);
                break;
            case "Cleaning":
                txtTitle.setText(R.string.Cleaning);
                txtContentTitle.setText(R.string.Cleaning);
                imgContent.setImageResource(R.drawable.icemptycleaning);
                break;
            case "Finish":
                txtTitle.setText(R.string.Finish);
                txtContentTitle.setText(R.string.Finish);
                imgContent.setImageResource(R.drawable.icemptyfinish);
                break;
        }

        resetBackground();

        // A fresh adapter over the shared list replaces any earlier one and is also stored in the
        // static field for the upload callbacks.
        customGridAdapter = new OwnerGridAdapter_JobDetail_IndiProcess(getActivity(), R.layout.ownerfragment_jobs_jobdetail_individualprocess_grid, processList, OwnerMain.fontRegular);
        grdContent.setAdapter(customGridAdapter);
        // Keeps the drag mode started by a long press from wobbling the other items.
        grdContent.setWobbleInEditMode(false);

    }

    private void backToPreviousFragment() {

        // The grid is dropped before leaving, so any later listener call on this instance that
        // reaches grdContent would fail.
        grdContent = null;

        getActivity().onBackPressed();
    }


    private View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!isEditing) {

                // Clears the selection state in the adapter so that it is not carried back to the
                // previous screen.
                if (grdContent.getAdapter()!= null) {
                    ((OwnerGridAdapter_JobDetail_IndiProcess) grdContent.getAdapter()).setItemSelectable(false);
                    ((OwnerGridAdapter_JobDetail_IndiProcess)grdContent.getAdapter()).setSelectFalse();
                }

                backToPreviousFragment();
            }
        }
    };

    private AdapterView.OnItemClickListener GridviewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {

            // Outside edit mode a tap opens the frame full screen; the grid position is passed as
            // FrameNumber, so it must match the frame's index in the shared list.
            if (!isEditing) {
                Log.d("OwnerFragment_Job_JobDetail_IndividualProcess", "GridView Clicked: " + clickedPosition);
                Intent createFrame = new Intent(getActivity(), Owner_CleaningFrame_FullScreen.class);
                Bundle bd = new Bundle();
                bd.putString("Type", processType);
                bd.putInt("FrameNumber", clickedPosition);
                bd.putString("JobId", jobId);
                createFrame.putExtras(bd);
                startActivity(createFrame);
            }

            else {

                ((OwnerGridAdapter_JobDetail_IndiProcess)grdContent.getAdapter()).selectItem(clickedPosition);

            }
        }
    };

    private AdapterView.OnItemLongClickListener GridViewLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
            if (!isEditing)
            {
                // Starts the grid's drag-to-reorder mode on the pressed item; the drop listener
                // below ends it.
                grdContent.startEditMode(position);
            }
            return false;
        }
    };

    private DynamicGridView.OnDropListener GridViewDropListener = new DynamicGridView.OnDropListener() {
        @Override
        public void onActionDrop() {
            // A drop ends drag mode and saves at once, so the new order reaches Parse and the host
            // without the Edit/Done step.
            grdContent.stopEditMode();
            save();
        }
    };

    @Override
    public void done(String type, boolean shouldDelete) {

        // Selected frames are removed only when the dialog reports shouldDelete; a false value
        // leaves the grid unchanged.
        if (shouldDelete) {
            ((OwnerGridAdapter_JobDetail_IndiProcess)grdContent.getAdapter()).deleteItems();

            // Only an emptied grid leaves edit mode and saves here; otherwise the deletion is
            // saved when the user taps Done.
            if (grdContent.getCount()==0) {
                txtEdit.setText(getResources().getString(R.string.Edit));
                // Sets the raw processType string, not the localized title that setViews uses.
                txtTitle.setText(processType);
                isEditing = false;
                imgDelete.setVisibility(View.GONE);
                imgDuplicate.setVisibility(View.GONE);
                imgAddFrame.setVisibility(View.VISIBLE);
                ((OwnerGridAdapter_JobDetail_IndiProcess)grdContent.getAdapter()).setItemSelectable(false);
                ((OwnerGridAdapter_JobDetail_IndiProcess)grdContent.getAdapter()).setSelectFalse();
                imgBack.setVisibility(View.VISIBLE);
                // Saving after the empty state also makes resetBackground show the placeholder and
                // disable Edit.
                save();
            }


        }
    }

    private View.OnClickListener Delete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Opens the confirmation dialog; the answer arrives in done() with this fragment as
            // listener.
            StandardDialogHandler.setDialog(null, null, null, getResources().getString(R.string.delete_frame), getResources().getString(R.string.Cancel), OwnerFragment_Job_JobDetail_IndividualProcess.this);

        }
    };

    private View.OnClickListener Duplicate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ((OwnerGridAdapter_JobDetail_IndiProcess) grdContent.getAdapter()).duplicateItems();
        }
    };

    private View.OnClickListener Edit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same button toggles both ways: entering edit mode hides Add and Back, so the only
            // way out is Done, and Done is the step that saves.
            if (!isEditing) {

                txtEdit.setText(getResources().getString(R.string.Done));
                isEditing = true;
                imgDelete.setVisibility(View.VISIBLE);
                imgDuplicate.setVisibility(View.VISIBLE);
                imgAddFrame.setVisibility(View.GONE);
                ((OwnerGridAdapter_JobDetail_IndiProcess)grdContent.getAdapter()).setItemSelectable(true);
                imgBack.setVisibility(View.GONE);
            }

            else {

                txtEdit.setText(getResources().getString(R.string.Edit));
                isEditing = false;
                imgDelete.setVisibility(View.GONE);
                imgDuplicate.setVisibility(View.GONE);
                imgAddFrame.setVisibility(View.VISIBLE);
                ((OwnerGridAdapter_JobDetail_IndiProcess)grdContent.getAdapter()).setItemSelectable(false);
                ((OwnerGridAdapter_JobDetail_IndiProcess)grdContent.getAdapter()).setSelectFalse();
                imgBack.setVisibility(View.VISIBLE);
                // Saving on Done persists every delete, duplicate and selection change made during
                // the edit session in one write.
                save();
            }
        }
    };

    private View.OnClickListener AddFrame = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The chosen file paths come back to onActivityResult under "pickedImagesKey".
            PhotoPicker.startImagePickerActivity(OwnerFragment_Job_JobDetail_IndividualProcess.this.getActivity(), 10, INDIVIDUALPROCESS_REQUEST_CODE);

        }
    };


    private void resetBackground() {

        // With no frames the placeholder is shown and Edit is greyed and disabled, so edit mode
        // can only start on a non-empty list.
        if (processList.size()>0) {

            rlEmptyContent.setVisibility(View.GONE);
            txtEdit.setTextColor(getResources().getColor(R.color.ProperlyOrange));
            txtEdit.setEnabled(true);
        }

        else {
            rlEmptyContent.setVisibility(View.VISIBLE);
            txtEdit.setTextColor(getResources().getColor(R.color.Divider_DarkGrey));
            txtEdit.setEnabled(false);
        }
    }

    public void insertPlus(EditText edtEmptyDescription)
    {
        Log.d("OwnerFragment_Job_JobDetail_IndividualProcess", "insertDrawable");


        // Example: on a density-2.0 screen the icon is bounded to 30 by 30 pixels.
        Drawable plusSign = getActivity().getResources().getDrawable(R.drawable.addicon);

        plusSign.setBounds(0, 0, (int) (15 * SCALE), (int) (15 * SCALE));
        SpannableString spannable = new SpannableString(PLUS_CHAR);
        ImageSpan span = new ImageSpan(plusSign, ImageSpan.ALIGN_BASELINE);
        // The span covers the single '+' so the character is drawn as the icon on the text
        // baseline.
        spannable.setSpan(span, 0, PLUS_CHAR.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int selectionCursor = edtEmptyDescription.getSelectionStart();

        edtEmptyDescription.getText().insert(selectionCursor, spannable);

        // Moves the cursor to the end so the next insert in initViews lands after the icon.
        edtEmptyDescription.setSelection(edtEmptyDescription.getText().length());
    }

    private void save() {

        // The adapter's items become the new truth after reorders, deletes and duplicates, and
        // both references are pointed at them.
        processList = ((OwnerGridAdapter_JobDetail_IndiProcess)grdContent.getAdapter()).getOwnerItems();
        CurrentProcessList.processList = ((OwnerGridAdapter_JobDetail_IndiProcess)grdContent.getAdapter()).getOwnerItems();

        // Starts an asynchronous server update; the host is told immediately afterwards, without
        // waiting for it to finish.
        updateParse();
        ((ProcessChangeListener) getActivity()).updateProcess(jobId, processType, (ArrayList) processList);

        // Runs last so the empty-state view and the Edit button reflect the list as saved.
        resetBackground();
    }


    private void updateParse() {

        // Loads the Job by id in the background; on a fetch error nothing is written and no retry
        // is made.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Job");

        query.getInBackground(jobId, new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject updatingJob, ParseException e) {
                if (e == null) {
                    // The list is assembled inside the callback, so the value written is
                    // processList as it stands when the fetch returns, stored under the field
                    // named by processType.
                    updatingJob.put(processType, assembleProcessList(processList));
                    updatingJob.saveInBackground();
                }

            }
        });

    }

    /**
     * Converts frames into plain maps and lists for the Job field: one step map per frame, each
     * with a Pins list of pin maps.
     */
    private List assembleProcessList(List<OwnerObject_CleaningFrame> ProcessList) {

        List processList = new ArrayList();

        for (int j = 0; j < ProcessList.size(); j++) {
            HashMap step = new HashMap();
            ArrayList pinList = new ArrayList();

            for (int i = 0; i < ProcessList.get(j).getPins().size(); i++) {
                HashMap pin = new HashMap();

                if (ProcessList.get(j).getPins().get(i).getAttachment() != null) {
                    HashMap attachment = new HashMap();
                    ArrayList imageFiles = new ArrayList();
                    attachment.put("string", ProcessList.get(j).getPins().get(i).getAttachment().getString());
                    // Walks the URL list and reads the name at the same index, so the name list
                    // must be at least as long as the URL list.
                    for (int k = 0; k < ProcessList.get(j).getPins().get(i).getAttachment().getImgURL().size(); k++) {
                        imageFiles.add(buildParseFile(ProcessList.get(j).getPins().get(i).getAttachment().getImgName().get(k), ProcessList.get(j).getPins().get(i).getAttachment().getImgURL().get(k)));
                    }
                    attachment.put("images", imageFiles);

                    pin.put("Attachment", attachment);
                }

                pin.put("Center", ProcessList.get(j).getPins().get(i).getCenter());
                // Completion fields are reset on every save: Done and Verify false and
                // DoneImageName empty, for pins and steps alike.
                pin.put("Done", false);
                pin.put("DoneImageName", "");
                // Pin image names are passed through PinMarkProcessing.normalizeMarkName before
                // being stored.
                pin.put("ImageName", PinMarkProcessing.normalizeMarkName(ProcessList.get(j).getPins().get(i).getImageName()));
                pin.put("Note", ProcessList.get(j).getPins().get(i).getNote());
                pin.put("Verify", false);
                pinList.add(pin);
            }

            step.put("ALAssetURL", ProcessList.get(j).getALAssetURL());
            step.put("IsVerificationNeeded", ProcessList.get(j).isVerificationNeeded());
            // The step's image is written as a file reference built from the frame's stored name
            // and URL.
            step.put("ImageFile", buildParseFile(ProcessList.get(j).getImageFileName(), ProcessList.get(j).getImageFileURL()));
            step.put("FullScreenImage", "");
            step.put("Thumbnail", "");
            step.put("Title", ProcessList.get(j).getTitle());
            step.put("Done", false);
            step.put("Pins", pinList);

            // A frame with no image URL is left out. For example, three frames where the second
            // has a null URL are saved as two steps.
            if (ProcessList.get(j).getImageFileURL() != null) {
                processList.add(step);
            }
        }

        return processList;
    }



    /**
     * Builds the map Parse uses to encode a reference to an already-uploaded file, with __type
     * "File" plus its name and URL.
     */
    private HashMap buildParseFile(String name, String url) {

        HashMap parseFile = new HashMap();

        parseFile.put("__type", "File");
        parseFile.put("name", name);
        parseFile.put("url", url);

        return parseFile;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, and the picked paths are read only on
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {

            String[] path = data.getStringArrayExtra("pickedImagesKey");

            // Without a connection the picked images are dropped after a toast, since each one
            // must be uploaded before it can become a frame.
            if (CheckNetwork.CheckInternet(getActivity())) {
                processImageURI(path);
            } else {
                Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }




    private synchronized void initProgressDialog() {

        // The spinner cannot be dismissed by the user; it stays until frameLoaded completes the
        // batch or the thread hits an exception.
        progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private synchronized void dismissProgressDialog()
    {
        // Tolerates a dialog that is already gone, so a second call after an exception and a later
        // completion does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private void processImageURI(final String[] selectedImageUriList) {

        initProgressDialog();

        Thread thread = new Thread ()
        {
            @Override
            public void run() {

                // The counters are reset at the start of each batch; a batch started while another
                // is still uploading would share them.
                totalFrameCount = selectedImageUriList.length;
                errorFrameCount = 0;
                loadedFrameCount = 0;


                for (int j=0; j<selectedImageUriList.length; j++)   {
                    Log.d("OwnerFragment_Job_JobDetail_IndividualProcess", "now loading: " + j);
                    try {
                        byte[] byteBMP = BitmapProcessing.readBytes(getActivity().getContentResolver().openInputStream(Uri.parse("file://"+selectedImageUriList[j])));
                        final Bitmap bmp = BitmapProcessing.getBitmap(byteBMP, selectedImageUriList[j], 3);
                        // An image that cannot be decoded counts as failed, so the batch can still
                        // finish without it.
                        if (bmp == null) {
                            Log.d("OwnerFragment_Job_JobDetail_IndividualProcess", "bmp == null, loading: " + j);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Counted on the UI thread, as the upload callbacks count.
                                    errorFrameCount ++;
                                    frameLoaded();
                                }
                            });
                        } else {
                            final byte[] byteParse = BitmapProcessing.getByteArrayForParse(bmp, 80);
                            // The bitmap is recycled once its upload bytes exist, and it is not
                            // used again after this point.
                            bmp.recycle();
                            final ParseFile image = new ParseFile("image.jpg",byteParse);
                            // Each image is uploaded on its own; frames are appended in the order
                            // the uploads finish, which can differ from the order picked.
                            image.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {

                                    if (e==null) {

                                        OwnerObject_CleaningFrame frame = new OwnerObject_CleaningFrame();

                                        frame.setALAssetURL("");
                                        frame.setTitle("");
                                        // Both the URL and the name are read after a successful
                                        // save, which is when the uploaded file has them.
                                        frame.setImageFileURL(image.getUrl());
                                        frame.setImageFileName(image.getName());

                                        // Appends to the shared cache and the live adapter, so the
                                        // grid grows while the batch is still uploading.
                                        CurrentProcessList.processList.add(frame);
                                        processList = CurrentProcessList.processList;
                                        customGridAdapter.add(frame);

                                        loadedFrameCount ++;

                                        // Every success checks for completion. For example, with 3
                                        // picked images and 1 decode failure, the batch completes
                                        // when loadedFrameCount reaches 2, since 3 - 1 = 2.
                                        if  (frameLoaded()) {

                                            Log.i("INFO:","FRAME LOADED! OOMCOUNT: " + errorFrameCount + ", LOADEDCOUNT: " + loadedFrameCount + ", TOTAL: " + totalFrameCount);
                                        }

                                        Log.d("OwnerFragment_Job_JobDetail_IndividualProcess", "thread saveInBackground success");

                                    } else {
                                        Log.d("OwnerFragment_Job_JobDetail_IndividualProcess", "thread saveInBackground error: " + e.toString());
                                        // Counted here in the callback; only the completion check
                                        // is posted to the main thread.
                                        errorFrameCount ++;
                                        // The activity is gone once the user has left this screen.
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                frameLoaded();
                                            }
                                        });
                                    }


                                }
                            } );
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();


                        Log.d("OwnerFragment_Job_JobDetail_IndividualProcess thread exception", e.toString() + " " + e.getStackTrace().toString());

                        AppTryCatchCallBack.parseCallBack("OwnerFragment_Job_JobDetail_IndividualProcess", "processImageURI", e.toString());

                        // The loop continues after an exception, so the remaining images are still
                        // tried; the failed one is counted through postImageError.
                        postImageError(e.getMessage());
                        // Closes the spinner straight away, even though later uploads in the batch
                        // may still be running.
                        dismissProgressDialog();
                    }

                }

            };
        };

        thread.start();

    }
    private boolean frameLoaded() {

        boolean result;

        // Equivalent to loaded + failed == total, which holds only when every picked image has
        // either been added or counted as failed.
        if (((totalFrameCount-errorFrameCount)==loadedFrameCount))
        {
            // Once the user has left this screen, its views and activity are gone; the shared
            // list and the server are still updated.
            if (isAdded()) {
                resetBackground();
            }
            // The whole list is written to Parse once per batch, not once per uploaded image.
            updateParse();

            // Uses the static adapter so the grid refreshes even when this call runs after the
            // view has been rebuilt.
            customGridAdapter.notifyDataSetChanged();
            dismissProgressDialog();
            if (isAdded()) {
                ((ProcessChangeListener) getActivity()).updateProcess(jobId, processType, (ArrayList) processList);
            }

            result = true;
        }

        else
        {
            result = false;
        }

        return result;

    }

    /**
     * The error count goes up on the UI thread, where the upload callbacks count too. The
     * completion check and the dialog run there as well because they touch views.
     */
    private void postImageError(final String errorMessage) {
        // Logs the exception message before any UI work is posted.
        Log.e("IMAGE-ERROR", errorMessage);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorFrameCount ++;
                frameLoaded();
                // Reuses this fragment as the dialog listener, so closing the error dialog also
                // reports back through done().
                StandardDialogHandler.setDialog(getResources().getString(R.string.oops_sorry), null, errorMessage,getResources().getString(R.string.Okay), null, OwnerFragment_Job_JobDetail_IndividualProcess.this);
            }
        });
    }

}
