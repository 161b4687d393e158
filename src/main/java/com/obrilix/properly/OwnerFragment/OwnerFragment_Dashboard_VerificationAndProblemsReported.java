/*
 * Shows the job progress held in the current-dashboard singleton in one of two modes, chosen by a
 * flag from the arguments: the verification picture of each step, or each reported problem with
 * its date and note. The lifecycle runs initVar, initViews, initListener and then setViews.
 * setViews shows a loading dialog and posts the content building to the UI thread. That building
 * walks the access, preparation, cleaning and finish lists in that order, adds one inflated item
 * for each qualifying entry to the content layout, and then closes the dialog. presentNote splits
 * a problem note into alternating text and image views, and the back arrow hands navigation to the
 * activity.
 */
package com.obrilix.properly.OwnerFragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.ProperlyHelper;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobProgress;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonOwner_CurrentDashboard;
import com.parse.ParseFile;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class OwnerFragment_Dashboard_VerificationAndProblemsReported extends Fragment {

    /**
     * Both formats are static and use the default locale. getTime joins them with a comma, giving
     * an abbreviated month, a two-digit day and a four-digit year, then the hour without a leading
     * zero, the minutes and AM/PM.
     */
    private static SimpleDateFormat DATE = new SimpleDateFormat("MMM dd, yyyy");
    private static SimpleDateFormat TIME = new SimpleDateFormat("h:mm a");

    // View
    private TextView txtTitle;
    private LinearLayout llContent;
    private ImageView imgBack;
    private ProgressDialog progressDialog;

    // To present data
    private OwnerObject_JobProgress jobProgress;

    /**
     * Only jobProgressId is read back in initVar. The entries shown come from the singleton and
     * are not looked up by either id.
     */
    private String jobProgressId, jobRequestId;

    // true = present verification picture
    // false = present problems reported
    private boolean isVerificationPictures;

    // Object replacement character marking where an image sits in a reported note
    private final String SPECIAL_CHAR = Character.toString((char) 65532);

    /**
     * Puts the values into the arguments bundle so the framework can restore them if it recreates
     * the fragment. The keys must match the ones initVar reads.
     */
    public static OwnerFragment_Dashboard_VerificationAndProblemsReported newInstance(String jobProgressId, String jobRequestId, boolean isVerificationPictures) {
        OwnerFragment_Dashboard_VerificationAndProblemsReported f = new OwnerFragment_Dashboard_VerificationAndProblemsReported();
        Bundle bundle = new Bundle(3);
        bundle.putString("jobProgressId", jobProgressId);
        bundle.putString("jobRequestId", jobRequestId);
        bundle.putBoolean("isVerificationPictures", isVerificationPictures);
        f.setArguments(bundle);
        return f;
    }

    //
    // Life Cycle
    //

    @Override
    public void onPause() {
        super.onPause();
        Log.d("OwnerFragment_Dashboard_VerificationAndProblemsReported", "onPause");
        // Records this fragment's name under "fragmentName" in the private "lastFragment"
        // preferences each time it pauses. commit writes synchronously, before onPause returns.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE).edit();
        editor.putString("fragmentName", "OwnerFragment_Dashboard_VerificationAndProblemsReported");
        editor.commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("OwnerFragment_Dashboard_VerificationAndProblemsReported", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.ownerfragment_dashboard_verification_problemsreported, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initVar sets the mode flag and jobProgress, which setViews reads, and
        // initViews finds imgBack before initListener sets a listener on it. This runs after
        // onCreateView, so getView() is no longer null.
        initVar();
        initViews();
        initListener();
        setViews();
    }

    @Override
    public void onResume() {
        Log.d("OwnerFragment_Dashboard_VerificationAndProblemsReported", "onResume");
        super.onResume();
    }

    //
    // Initialize
    //

    private void initVar() {
        jobProgressId = getArguments().getString("jobProgressId");
        isVerificationPictures = getArguments().getBoolean("isVerificationPictures");

        // The singleton is read once, here. It must already hold the job progress, because both
        // content builders read its four lists without a null check.
        jobProgress = SingletonOwner_CurrentDashboard.getJobProgress();
    }

    private void initViews() {
        txtTitle = (TextView) getView().findViewById(R.id.txtOwner_Dashboard_VerificationAndProblems_Title);
        llContent = (LinearLayout) getView().findViewById(R.id.llOwner_Dashboard_VerificationAndProblems_Content);
        imgBack = (ImageView) getView().findViewById(R.id.imgOwner_Dashboard_VerificationAndProblems_Back);
    }

    private void initListener() {
        imgBack.setOnClickListener(Back);
    }

    private void setViews() {
        // The dialog is created and shown before any content is built. Each content builder
        // dismisses it as its last step.
        initProgressDialog();
        if (isVerificationPictures) {
            txtTitle.setText(getResources().getString(R.string.verification_pictures));
            // Only the verification mode gets a black background behind its pictures. The problems
            // mode keeps the layout's own background.
            llContent.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            txtTitle.setText(getResources().getString(R.string.problems_reported));
        }

        // All view building is handed back to the UI thread, since views may only be touched
        // there. It runs as a later message, after setViews has returned and the dialog has been
        // shown, and only while this fragment is still attached.
        final Activity activity = getActivity();
        Thread thread = new Thread() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        if (isVerificationPictures) {
                            setVerificationllContent();
                        } else {
                            setProblemReportedllContent();
                        }
                    }
                });
            }
        };
        thread.start();
    }

    private String getTime(Date timeStamp) {
        String time = "";
        time += DATE.format(timeStamp) + ", ";
        time += TIME.format(timeStamp);
        return time;
    }

    //
    // Update Content
    //

    private void setProblemReportedllContent() {
        // An entry qualifies only if its report map exists, has a "string" key, and that text is
        // not empty. Each qualifying entry is expected to hold a Date under "timestamp".
        for (int i = 0; i < jobProgress.getAccessList().size(); i++) {
            if (jobProgress.getAccessList().get(i).getReportProblems() != null
                    && jobProgress.getAccessList().get(i).getReportProblems().containsKey("string")
                    && jobProgress.getAccessList().get(i).getReportProblems().get("string").toString().length() > 0) {
                // Passing llContent as the parent without attaching it lets the item take layout
                // params from that parent. The item is attached by the explicit addView below.
                View progressView = getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_dashboard_problemsreported_item, llContent, false);
                TextView txtDate = (TextView) progressView.findViewById(R.id.txtOwner_Dashboard_ReportProblem_Item_Date);
                txtDate.setText(getTime((Date) jobProgress.getAccessList().get(i).getReportProblems().get("timestamp")));
                LinearLayout content = (LinearLayout) progressView.findViewById(R.id.llOwner_Dashboard_ReportProblem);
                presentNote(jobProgress.getAccessList().get(i).getReportProblems(), content);
                llContent.addView(progressView);
            }
        }

        // Preparation reports follow the access ones, so on screen the order is the order of the
        // lists and then the order within each list.
        for (int i = 0; i < jobProgress.getPreparationList().size(); i++) {
            if (jobProgress.getPreparationList().get(i).getReportProblems() != null
                    && jobProgress.getPreparationList().get(i).getReportProblems().containsKey("string")
                    && jobProgress.getPreparationList().get(i).getReportProblems().get("string").toString().length() > 0) {
                View progressView = getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_dashboard_problemsreported_item, llContent, false);
                TextView txtDate = (TextView) progressView.findViewById(R.id.txtOwner_Dashboard_ReportProblem_Item_Date);
                txtDate.setText(getTime((Date) jobProgress.getPreparationList().get(i).getReportProblems().get("timestamp")));
                LinearLayout content = (LinearLayout) progressView.findViewById(R.id.llOwner_Dashboard_ReportProblem);
                presentNote(jobProgress.getPreparationList().get(i).getReportProblems(), content);
                llContent.addView(progressView);
            }
        }

        // Cleaning reports come third.
        for (int i = 0; i < jobProgress.getCleaningList().size(); i++) {
            if (jobProgress.getCleaningList().get(i).getReportProblems() != null
                    && jobProgress.getCleaningList().get(i).getReportProblems().containsKey("string")
                    && jobProgress.getCleaningList().get(i).getReportProblems().get("string").toString().length() > 0) {
                View progressView = getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_dashboard_problemsreported_item, llContent, false);
                TextView txtDate = (TextView) progressView.findViewById(R.id.txtOwner_Dashboard_ReportProblem_Item_Date);
                txtDate.setText(getTime((Date) jobProgress.getCleaningList().get(i).getReportProblems().get("timestamp")));
                LinearLayout content = (LinearLayout) progressView.findViewById(R.id.llOwner_Dashboard_ReportProblem);
                presentNote(jobProgress.getCleaningList().get(i).getReportProblems(), content);
                llContent.addView(progressView);
            }
        }

        // Finish reports come last.
        for (int i = 0; i < jobProgress.getFinishList().size(); i++) {
            if (jobProgress.getFinishList().get(i).getReportProblems() != null
                    && jobProgress.getFinishList().get(i).getReportProblems().containsKey("string")
                    && jobProgress.getFinishList().get(i).getReportProblems().get("string").toString().length() > 0) {
                View progressView = getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_dashboard_problemsreported_item, llContent, false);
                TextView txtDate = (TextView) progressView.findViewById(R.id.txtOwner_Dashboard_ReportProblem_Item_Date);
                txtDate.setText(getTime((Date) jobProgress.getFinishList().get(i).getReportProblems().get("timestamp")));
                LinearLayout content = (LinearLayout) progressView.findViewById(R.id.llOwner_Dashboard_ReportProblem);
                presentNote(jobProgress.getFinishList().get(i).getReportProblems(), content);
                llContent.addView(progressView);
            }
        }

        // Runs after all four lists, even if none qualified, so the dialog closes when there is
        // nothing to show.
        dismissProgressDialog();
    }

    private void presentNote(final HashMap reportProblem, final LinearLayout content) {
        // Converts 15dp to pixels, rounded to nearest. At density 2.0 this gives 15*2+0.5 = 30.5,
        // which truncates to 30. At density 1.5 it gives 23.
        int textViewMargin = (int) (15 * App.getContext().getResources().getDisplayMetrics().density + 0.5f);

        String message = reportProblem.get("string").toString();
        String insertedMessage = "";
        int parseFileImageCounter = 0;
        // Text builds up until a U+FFFC marker. At each marker the text so far is added as a
        // TextView, which may be empty if the marker is first or follows another one, and then the
        // next image follows. The counter pairs the k-th marker with the k-th entry of "images",
        // so that list needs at least as many files as there are markers. For example, "Leak",
        // marker, "See", marker gives text "Leak", image 0, text "See", image 1, and no trailing
        // text.
        for (int j = 0; j < message.length(); j++) {
            if (message.charAt(j) != '\uFFFC') {
                insertedMessage += String.valueOf(message.charAt(j));
            } else {
                TextView txtString = new TextView(getActivity());
                txtString.setTextSize(17);
                txtString.setTypeface(OwnerMain.fontRegular);
                txtString.setTextColor(getResources().getColor(R.color.black));
                txtString.setText(insertedMessage);
                txtString.setPadding(textViewMargin,0,textViewMargin,0);
                content.addView(txtString);
                insertedMessage = "";

                int imageMaxWidth = ProperlyHelper.getScreenWidthPortraitPx();
                ImageView imgImage = new ImageView(getActivity());
                // Picasso loads the image asynchronously. Images larger than a square of the
                // portrait screen width are scaled down to fit inside it, keeping their aspect
                // ratio; smaller images keep their size.
                Picasso.with(getActivity()).load(((ArrayList<ParseFile>)reportProblem.get("images")).get(parseFileImageCounter).getUrl()).resize(imageMaxWidth, imageMaxWidth).centerInside().onlyScaleDown().into(imgImage);
                // FIT_START together with adjustViewBounds lets the view's height follow the
                // scaled image and keeps the image at the start edge.
                imgImage.setScaleType(ImageView.ScaleType.FIT_START);
                imgImage.setAdjustViewBounds(true);
                content.addView(imgImage);
                ++parseFileImageCounter;
            }
        }
        // Adds the text after the last marker. When the message has no markers, this is the whole
        // message as one TextView.
        if (insertedMessage.length() > 0) {
            TextView txtString = new TextView(getActivity());
            txtString.setText(insertedMessage);
            txtString.setTextSize(17);
            txtString.setTypeface(OwnerMain.fontRegular);
            txtString.setTextColor(getResources().getColor(R.color.black));
            txtString.setPadding(textViewMargin,0,textViewMargin,0);
            content.addView(txtString);
        }
    }

    private void setVerificationllContent() {
        // Computed once and used for every picture. An entry qualifies only if its verification
        // URL is not null; an empty string still passes.
        int imageMaxWidth = ProperlyHelper.getScreenWidthPortraitPx();
        for (int i = 0; i < jobProgress.getAccessList().size(); i++) {
            if (jobProgress.getAccessList().get(i).getVerificationImageURL() != null) {
                View progressView = getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_dashboard_verificationpicture_item, llContent, false);
                ImageView img = (ImageView) progressView.findViewById(R.id.imgOwner_Dashboard_VerificationPicture_Item_Image);
                Picasso.with(getActivity()).load(jobProgress.getAccessList().get(i).getVerificationImageURL()).resize(imageMaxWidth, imageMaxWidth).centerInside().onlyScaleDown().into(img);
                // Centers the downscaled picture inside the item's image view without cropping it.
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                llContent.addView(progressView);
            }
        }

        // Preparation pictures follow the access ones, in list order.
        for (int i = 0; i < jobProgress.getPreparationList().size(); i++) {
            if (jobProgress.getPreparationList().get(i).getVerificationImageURL() != null) {
                View progressView = getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_dashboard_verificationpicture_item, llContent, false);
                ImageView img = (ImageView) progressView.findViewById(R.id.imgOwner_Dashboard_VerificationPicture_Item_Image);
                Picasso.with(getActivity()).load(jobProgress.getPreparationList().get(i).getVerificationImageURL()).resize(imageMaxWidth, imageMaxWidth).centerInside().onlyScaleDown().into(img);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                llContent.addView(progressView);
            }
        }

        // Cleaning pictures come third.
        for (int i = 0; i < jobProgress.getCleaningList().size(); i++) {
            if (jobProgress.getCleaningList().get(i).getVerificationImageURL() != null) {
                View progressView = getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_dashboard_verificationpicture_item, llContent, false);
                ImageView img = (ImageView) progressView.findViewById(R.id.imgOwner_Dashboard_VerificationPicture_Item_Image);
                Picasso.with(getActivity()).load(jobProgress.getCleaningList().get(i).getVerificationImageURL()).resize(imageMaxWidth, imageMaxWidth).centerInside().onlyScaleDown().into(img);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                llContent.addView(progressView);
            }
        }

        // Finish pictures come last.
        for (int i = 0; i < jobProgress.getFinishList().size(); i++) {
            if (jobProgress.getFinishList().get(i).getVerificationImageURL() != null) {
                View progressView = getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_dashboard_verificationpicture_item, llContent, false);
                ImageView img = (ImageView) progressView.findViewById(R.id.imgOwner_Dashboard_VerificationPicture_Item_Image);
                Picasso.with(getActivity()).load(jobProgress.getFinishList().get(i).getVerificationImageURL()).resize(imageMaxWidth, imageMaxWidth).centerInside().onlyScaleDown().into(img);
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                llContent.addView(progressView);
            }
        }

        // As in the problems mode, the dialog is closed after every list, even when no picture was
        // added.
        dismissProgressDialog();
    }

    //
    // OnClick
    //

    private View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back arrow does what the system back key does.
            backToPreviousFragment();
        }
    };

    //
    // Method
    //

    private void backToPreviousFragment() {
        // Leaves navigation to the activity's own back handling rather than managing the fragment
        // back stack here.
        getActivity().onBackPressed();
    }

    //
    // Progress Dialog
    //

    private void initProgressDialog() {
        // Makes a new dialog on each call. The field holds the latest one, which is the one
        // dismissProgressDialog closes.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // These settings still apply even though they are set after show(). Neither back nor a tap
        // outside closes the dialog, so only dismissProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog() {
        // Requires initProgressDialog to have run first. Otherwise the field is still null.
        progressDialog.dismiss();
    }
}
