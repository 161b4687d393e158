/*
 * Lets an owner send a request for one job to chosen cleaners, with a start and end date and time
 * and an optional note. onActivityCreated prepares everything in a fixed order: it finds the
 * views, reads the arguments, sets the default times (now and two hours later), fills in the text,
 * then sets fonts and listeners. The picker callbacks and the contact add and remove paths update
 * StartDate, EndDate and addedContacts, and each one calls enableSend to decide whether Send can
 * be tapped. Sending first saves a "JobRequest" Parse object, and only after that succeeds does it
 * call the "requestCleaner" cloud function with the new object's id and the cleaner ids with
 * repeats removed.
 */
package com.obrilix.properly.OwnerFragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.DateTimeSelecting.DateHandler;
import com.obrilix.properly.DateTimeSelecting.DateListener;
import com.obrilix.properly.DateTimeSelecting.TimeHandler;
import com.obrilix.properly.DateTimeSelecting.TimeListener;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.FindObjectByObjectId;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.Misc.StandardDialogHandler;
import com.obrilix.properly.Misc.StandardDialogListener;
import com.obrilix.properly.Misc.TimeProcessing;
import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;
import com.obrilix.properly.ParseMethods.ParseLoading_HostRequest;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * It implements the time, date and dialog listener interfaces so that the picker handlers and
 * StandardDialogHandler can pass their results back to this fragment.
 */
public class OwnerFragment_Job_AssignJob extends Fragment implements TimeListener, DateListener, StandardDialogListener {

    private TextView txtCancel, txtSend, txtJobTitle;
    /**
     * These are static fields, and initViews assigns them again each time this fragment's view is
     * created.
     */
    private static TextView txtStartDate, txtStartTime, txtEndDate, txtEndTime;
    private ImageView imgAddContact;
    private EditText edtMessage;
    private LinearLayout llContactHolder;

    private ProgressDialog progressDialog;

    private OwnerObject_Jobs job;
    private int contentFrame;
    /**
     * defaultEndHour is the hour of day two hours after the current time, and Calendar wraps it
     * past midnight: a start at 23:10 gives 1.
     */
    private int currentYear, currentMonth, currentDay, currentHour, currentMinute, defaultEndHour;
    /**
     * These hold the request window that is sent to Parse, and SendRequest accepts it only when
     * EndDate is strictly after StartDate.
     */
    private Date StartDate, EndDate;
    /**
     * Each entry matches one row in llContactHolder, and both the row and its delete icon are
     * tagged with the cleaner id so the two can be kept in step.
     */
    private List<OwnerObject_Contacts> addedContacts = new ArrayList<>();

    private Typeface fontRegular;

    /**
     * The delete icon carries the same cleaner-id tag as its row, so the row is found by that tag
     * and the contact is removed from the list by the same id. enableSend then checks again and
     * turns Send off once the last contact is gone.
     */
    private View.OnClickListener removeContact = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("OwnerFragment_Job_AssignJob", "removeContact: " + v.getTag());
            View cleanerView = llContactHolder.findViewWithTag(v.getTag());
            addedContacts.remove(FindObjectByObjectId.findContactObjectById(v.getTag().toString(), addedContacts));
            llContactHolder.removeView(cleanerView);
            enableSend();
        }
    };

    private View.OnClickListener Cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(edtMessage);
            backToPreviousFragment();
        }
    };

    private View.OnClickListener SendRequest = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // after() is strict, so a start and end at the same moment get the toast. The
            // defaults, for example 10:00 to 12:00, pass this check.
            if (EndDate.after(StartDate)) {
                // Send is turned off before the request so a second tap cannot start another one.
                // The offline branch below or the Parse callbacks turn it back on.
                disableSend();
                hideKeyboard(edtMessage);
                List<String> listCleanerId = new ArrayList<>();
                for (OwnerObject_Contacts contact : addedContacts) {
                    listCleanerId.add(contact.getCleanerId());
                }
                // updateContacts already blocks repeated ids, and this step also drops any repeats
                // before the ids are sent to the cloud function.
                listCleanerId = normalizeCleanerList(listCleanerId);
                if (CheckNetwork.CheckInternet(getActivity())) {
                    createParseJobRequest(job.getJobId(), StartDate, EndDate, listCleanerId, edtMessage.getText().toString());
                } else {
                    enableSend();
                    Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.opps_please_set_an_end_time_that_is_after_start_time), Toast.LENGTH_LONG).show();
            }
        }
    };

    private View.OnClickListener AddContact = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(edtMessage);
            // When the cached contact list has entries, the contact picker opens. When it is
            // empty, the new-contact form opens directly.
            if (SingletonCache_Owner.getContactList().size() > 0) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                OwnerFragment_Job_AssignJob_AddContact addContactFragment = OwnerFragment_Job_AssignJob_AddContact.newInstance(contentFrame);
                // add, not replace, keeps this fragment underneath, so its chosen contacts and
                // dates are still there when the back stack returns to it.
                ft.add(contentFrame, addContactFragment, "addContactFragment");
                ft.addToBackStack("AssignJob_AddContact");
                ft.commit();
            } else {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                OwnerFragment_Contacts_NewContact newContactFragment = OwnerFragment_Contacts_NewContact.newInstance("AssignJob_AddNewContact");
                ft.add(contentFrame, newContactFragment, "newContactFragment");
                ft.addToBackStack("AssignJob_AddNewContact");
                ft.commit();
            }
        }
    };

    /**
     * One handler serves all four date and time fields. The boolean passed to each picker is true
     * for the start field and false for the end field, and it matches the flag that DateSelected
     * and TimeSelected branch on.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard(edtMessage);
            switch (v.getId()) {
                case R.id.txtOwner_Jobs_AssignJob_StartDate:
                    // The listener is set through the handler's static setter on every click, so
                    // whichever fragment last registered receives the result.
                    DateHandler.setListener(OwnerFragment_Job_AssignJob.this);
                    DateHandler.chooseDate(getFragmentManager(), true);
                    break;
                case R.id.txtOwner_Jobs_AssignJob_StartTime:
                    TimeHandler.setListener(OwnerFragment_Job_AssignJob.this);
                    TimeHandler.chooseTime(getFragmentManager(), true);
                    break;
                case R.id.txtOwner_Jobs_AssignJob_EndDate:
                    DateHandler.setListener(OwnerFragment_Job_AssignJob.this);
                    DateHandler.chooseDate(getFragmentManager(), false);
                    break;
                case R.id.txtOwner_Jobs_AssignJob_EndTime:
                    TimeHandler.setListener(OwnerFragment_Job_AssignJob.this);
                    TimeHandler.chooseTime(getFragmentManager(), false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Public entry for adding a chosen contact. String.matches uses the new id as a
     * regular-expression pattern, so ids without special characters are compared exactly. A
     * contact whose id is already listed is skipped, but Send is checked again either way.
     */
    public void updateContacts(OwnerObject_Contacts contact) {
        boolean isDuplicate = false;
        for (OwnerObject_Contacts Contact : addedContacts) {
            if (Contact.getCleanerId().matches(contact.getCleanerId())) {
                isDuplicate = true;
                break;
            }
        }
        if (!isDuplicate) {
            addContactToContactHolder(contact);
        }
        enableSend();
    }

    /**
     * Contacts are added to addedContacts only here, so the list and the rows stay one to one. The
     * row is inflated without attaching it so that it can be tagged first, and then it is added
     * with addView.
     */
    private void addContactToContactHolder(OwnerObject_Contacts contact) {
        Log.d("OwnerFragment_Job_AssignJob", "addContactToContactHolder: " + contact.getCleanerId());
        View cleanerView = getActivity().getLayoutInflater().inflate(R.layout.ownerfragment_jobs_assignjob_assignee, llContactHolder, false);
        TextView txtCleanerName = (TextView) cleanerView.findViewById(R.id.txtOwner_Jobs_AssignJob_AddedContact);
        txtCleanerName.setText(contact.getCleanerFirstname() + " " + contact.getCleanerLastname());
        txtCleanerName.setTypeface(fontRegular);
        ImageView imgDeleteContact = (ImageView) cleanerView.findViewById(R.id.imgOwner_Jobs_AssignJob_DeleteContact);
        imgDeleteContact.setOnClickListener(removeContact);
        imgDeleteContact.setTag(contact.getCleanerId());
        cleanerView.setTag(contact.getCleanerId());
        addedContacts.add(contact);
        llContactHolder.addView(cleanerView);
    }

    /**
     * It stores the job as a Serializable and contentFrame, the container id used for later
     * fragment transactions, and initVar reads both back.
     */
    public static OwnerFragment_Job_AssignJob newInstance(OwnerObject_Jobs job, int contentFrame) {
        OwnerFragment_Job_AssignJob fragment = new OwnerFragment_Job_AssignJob();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("job", job);
        bundle.putInt("contentFrame", contentFrame);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("OwnerFragment_Job_AssignJob", "onPause");
        // Records this screen as the last one shown, under the "lastFragment" preferences.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("fragmentName", "OwnerFragment_Job_AssignJob");
        // commit writes the preference synchronously before onPause returns.
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ownerfragment_jobs_assignjob, container, false);
        Log.d("OwnerFragment_Job_AssignJob", "onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("OwnerFragment_Job_AssignJob", "onActivityCreated");
        // The order matters: the later steps use the views found here, setViews reads job and the
        // current date fields set by initVar, and setFonts needs the font loaded by initFonts.
        initViews();
        initVar();
        setViews();
        initFonts();
        setFonts();
        initListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("OwnerFragment_Job_AssignJob", "onResume");
    }

    private void initViews() {
        Log.d("OwnerFragment_Job_AssignJob", "initViews");
        txtCancel = (TextView) getView().findViewById(R.id.txtOwner_Jobs_AssignJob_Cancel);
        txtSend = (TextView) getView().findViewById(R.id.txtOwner_Jobs_AssignJob_Send);
        txtJobTitle = (TextView) getView().findViewById(R.id.txtOwner_Jobs_AssignJob_JobTitle);
        txtStartDate = (TextView) getView().findViewById(R.id.txtOwner_Jobs_AssignJob_StartDate);
        txtStartTime = (TextView) getView().findViewById(R.id.txtOwner_Jobs_AssignJob_StartTime);
        txtEndDate = (TextView) getView().findViewById(R.id.txtOwner_Jobs_AssignJob_EndDate);
        txtEndTime = (TextView) getView().findViewById(R.id.txtOwner_Jobs_AssignJob_EndTime);
        imgAddContact = (ImageView) getView().findViewById(R.id.imgOwner_Jobs_AssignJob_AddContact);
        edtMessage = (EditText) getView().findViewById(R.id.edtOwner_Jobs_AssignJob_Message);
        llContactHolder = (LinearLayout) getView().findViewById(R.id.llOwner_Jobs_AssignJob_ContactHolder);
    }

    private void initVar() {
        Log.d("OwnerFragment_Job_AssignJob", "initVar");
        job = (OwnerObject_Jobs) getArguments().getSerializable("job");
        contentFrame = getArguments().getInt("contentFrame");
        // This single Calendar is read for the current values and then moved forward, so StartDate
        // must be taken before the add below.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMinute = calendar.get(Calendar.MINUTE);
        StartDate = calendar.getTime();
        // Default end is two hours after the start
        calendar.add(Calendar.HOUR, 2);
        // For example, starting at 22:30 gives defaultEndHour 0, and EndDate falls on the next
        // day.
        defaultEndHour = calendar.get(Calendar.HOUR_OF_DAY);
        EndDate = calendar.getTime();
    }

    private void setViews() {
        txtJobTitle.setText(job.getJobTitle());
        // Calendar months and DateFormatSymbols.getMonths() both count from 0, so month 2 shows
        // the third month's name. txtEndDate is not set here and keeps its layout text, so Send
        // stays off until an end date or a start date is picked.
        txtStartDate.setText(new DateFormatSymbols().getMonths()[currentMonth] + " " + String.valueOf(currentDay) + ", " + String.valueOf(currentYear));
        txtStartTime.setText(String.valueOf(TimeProcessing.normalizeHour(currentHour)) + ":" + TimeProcessing.getMinuteByMin(currentMinute) + " " + TimeProcessing.getAmPmByHour(currentHour));
        // The end time shown uses defaultEndHour and the same minute as the start.
        txtEndTime.setText(String.valueOf(TimeProcessing.normalizeHour(defaultEndHour)) + ":" + TimeProcessing.getMinuteByMin(currentMinute) + " " + TimeProcessing.getAmPmByHour(defaultEndHour));
        // No contacts have been added yet, so Send starts out disabled.
        disableSend();
    }

    private void initFonts() {
        // The typeface comes from a static field on OwnerMain, so that field has to be set before
        // this fragment's view is built.
        fontRegular = OwnerMain.fontRegular;
    }

    private void setFonts() {
        txtCancel.setTypeface(fontRegular);
        txtSend.setTypeface(fontRegular);
        edtMessage.setTypeface(fontRegular);
    }

    private void initListeners() {
        txtCancel.setOnClickListener(Cancel);
        txtSend.setOnClickListener(SendRequest);
        txtStartDate.setOnClickListener(onClickListener);
        txtStartTime.setOnClickListener(onClickListener);
        txtEndDate.setOnClickListener(onClickListener);
        txtEndTime.setOnClickListener(onClickListener);
        imgAddContact.setOnClickListener(AddContact);
    }

    private void disableSend() {
        txtSend.setEnabled(false);
        txtSend.setTextColor(getResources().getColor(R.color.Text_Gray));
    }

    private void enableSend() {
        // End date and time still show their placeholder text until picked
        if (!(addedContacts.size() == 0) && !txtEndDate.getText().toString().matches("Date") && !txtEndTime.getText().toString().matches("Time")) {
            txtSend.setEnabled(true);
            txtSend.setTextColor(getResources().getColor(R.color.ProperlyOrange));
        } else {
            disableSend();
        }
    }

    /**
     * It keeps the first occurrence of each id in its original order: ["a","b","a"] becomes
     * ["a","b"]. Each id is compared against every id already kept.
     */
    private List<String> normalizeCleanerList(List<String> cleanerList) {
        List<String> CleanerList = new ArrayList<>();
        for (String cleanerId : cleanerList) {
            boolean shouldAddCleaner = true;
            for (String CleanerId : CleanerList) {
                if (CleanerId.matches(cleanerId)) {
                    shouldAddCleaner = false;
                    break;
                }
            }
            if (shouldAddCleaner) {
                CleanerList.add(cleanerId);
            }
        }
        return CleanerList;
    }

    @Override
    public void TimeSelected(int hour, int min, boolean isSettingStartTime) {
        if (isSettingStartTime) {
            txtStartTime.setText(String.valueOf(TimeProcessing.normalizeHour(hour)) + ":" + TimeProcessing.getMinuteByMin(min) + " " + TimeProcessing.getAmPmByHour(hour));
            // Picking a start time also resets the end time to two hours later with the same
            // minute, so 9:15 gives an end of 11:15. Picking an end time changes only the end.
            txtEndTime.setText(String.valueOf(TimeProcessing.normalizeHour(hour + 2)) + ":" + TimeProcessing.getMinuteByMin(min) + " " + TimeProcessing.getAmPmByHour(hour + 2));
            StartDate = TimeProcessing.setTime(StartDate, hour, min);
            EndDate = TimeProcessing.setTime(EndDate, hour + 2, min);
        } else {
            txtEndTime.setText(String.valueOf(TimeProcessing.normalizeHour(hour)) + ":" + TimeProcessing.getMinuteByMin(min) + " " + TimeProcessing.getAmPmByHour(hour));
            EndDate = TimeProcessing.setTime(EndDate, hour, min);
        }
        enableSend();
    }

    @Override
    public void DateSelected(int year, int month, int day, boolean isSettingStartDate) {
        if (isSettingStartDate) {
            txtStartDate.setText(new DateFormatSymbols().getMonths()[month] + " " + String.valueOf(day) + ", " + String.valueOf(year));
            // Copying the start date to the end date means that picking only a start date replaces
            // the end field's placeholder, so Send can become enabled.
            txtEndDate.setText(txtStartDate.getText());
            StartDate = TimeProcessing.setDate(StartDate, year, month, day);
            EndDate = TimeProcessing.setDate(EndDate, year, month, day);
        } else {
            txtEndDate.setText(new DateFormatSymbols().getMonths()[month] + " " + String.valueOf(day) + ", " + String.valueOf(year));
            EndDate = TimeProcessing.setDate(EndDate, year, month, day);
        }
        enableSend();
    }

    /**
     * The parameters have the same names as the fields, so the dates used here are the ones passed
     * in. The progress dialog stays up through both network calls. A failed save turns Send back
     * on and closes the dialog, and a successful save chains to the cloud function.
     */
    private void createParseJobRequest(String JobId, Date StartDate, Date EndDate, final List<String> cleanerIds, String note) {
        Log.d("OwnerFragment_Job_AssignJob", "createParseJobRequest");
        initProgressDialog();
        final ParseObject newJobRequest = new ParseObject("JobRequest");
        newJobRequest.put("jobId", JobId);
        newJobRequest.put("StartDate", StartDate);
        newJobRequest.put("EndDate", EndDate);
        newJobRequest.put("note", note);
        newJobRequest.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.d("createParseJobRequest", "newJobRequest saveInBackground");
                    // The email and phone flags are always sent as false from this screen.
                    createParseCleanerRequest(newJobRequest.getObjectId(), false, false, cleanerIds);
                } else {
                    Log.d("createParseJobRequest", "Error: " + e.toString());
                    enableSend();
                    dismissProgressDialog();
                }
            }
        });
    }

    private void createParseCleanerRequest(String jobRequestId, boolean shouldEmail, boolean shouldPhone, List<String> cleanerIds) {
        Log.d("OwnerFragment_Job_AssignJob", "createParseCleanerRequest");
        HashMap<String, Object> responseParams = new HashMap<>();
        responseParams.put("jobRequestId", jobRequestId);
        responseParams.put("email", shouldEmail);
        responseParams.put("phone", shouldPhone);
        responseParams.put("cleaners", cleanerIds);
        ParseCloud.callFunctionInBackground("requestCleaner", responseParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (e == null) {
                    // On success, the dialog's result comes back through done, which leaves this
                    // screen. The owner's requests are also reloaded.
                    StandardDialogHandler.setDialog("Assign Job Done", null, getResources().getString(R.string.your_request_has_been_sent_responses_will_appear_in_your_request_inbox), getResources().getString(R.string.Okay), null, OwnerFragment_Job_AssignJob.this);
                    ParseLoading_HostRequest.parseGetOwnerRequest();
                } else {
                    Log.d("createParseCleanerRequest", "Error: " + e.toString());
                    // A timeout is detected by searching the exception's text for the phrase, and
                    // it shows the session dialog instead of the generic toast.
                    if (e.toString().contains("Connection timed out")) {
                        SessionTimeOutDialog.setDialog(getActivity());
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.sorry_something_went_wrong_please_try_again_later), Toast.LENGTH_LONG).show();
                    }
                }
                // This runs after both success and failure, turning Send back on and closing the
                // progress dialog.
                enableSend();
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void done(String type, boolean isPositive) {
        backToPreviousFragment();
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // After this, the spinner cannot be closed with back or by touching outside it, only by
        // dismissProgressDialog.
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog() {
        // This needs initProgressDialog to have run first, because progressDialog is created only
        // there.
        progressDialog.dismiss();
    }

    private void hideKeyboard(EditText edtHide) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtHide.getWindowToken(), 0);
    }

    private void backToPreviousFragment() {
        // The activity's back handling pops the back stack, returning to the fragment that this
        // one was added over.
        getActivity().onBackPressed();
    }
}
