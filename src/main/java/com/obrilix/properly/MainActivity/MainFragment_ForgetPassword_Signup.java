/*
 * Drives one screen that serves two flows, picked by a boolean argument: signing up with the email
 * an invite was sent to, or asking Parse for a password-reset email. onActivityCreated runs setup
 * in a fixed order: it reads the argument, binds the views, applies the font, sets the texts and
 * attaches the listeners. Tapping the action shows a blocking progress dialog, checks the network,
 * and then either requests a reset or looks the email up as an invited host. If that lookup fails,
 * it falls back to a cleaner lookup through a cloud function. A successful signup lookup pushes
 * the signup-detail fragment. The progressDialog field is shared by all of these asynchronous
 * paths, and each completion branch closes it.
 */
package com.obrilix.properly.MainActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.Misc.StandardDialogHandler;
import com.obrilix.properly.Misc.StandardDialogListener;
import com.obrilix.properly.R;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * StandardDialogListener is implemented so this fragment can be handed to StandardDialogHandler as
 * the listener; its done callback is empty, so dialog buttons only close the dialog.
 */
public class MainFragment_ForgetPassword_Signup extends Fragment implements StandardDialogListener {

    private TextView txtCancel, txtAction, txtTitle, txtDescription;
    private EditText edtEmail;
    private Typeface fontRegular;
    private ProgressDialog progressDialog;

    /**
     * Sent as the "role" parameter to the usernameForAccess cloud function in parseSignupCleaner.
     */
    private final int CLEANER_CODE = 2;
    /**
     * Passed as the IsHost flag to proceedToSignupDetail: true after an InvitedUser match, false
     * after a cloud-function match.
     */
    private final boolean SIGNUP_CLEANER = false, SIGNUP_OWNER = true;

    private boolean isSignup;

    /**
     * The framework recreates fragments through this no-argument constructor, so the mode flag
     * travels in the arguments bundle rather than in a constructor parameter.
     */
    public MainFragment_ForgetPassword_Signup(){}
    /**
     * Storing the flag in the arguments bundle lets initVar read it back even after the fragment
     * has been recreated.
     */
    public static MainFragment_ForgetPassword_Signup newInstance(boolean isSignup){
        MainFragment_ForgetPassword_Signup f = new MainFragment_ForgetPassword_Signup();
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("isSignup",isSignup);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; initViews reads through getView(), so the lookups wait until
        // onActivityCreated.
        View view = inflater.inflate(R.layout.mainactivity_signup, container, false);

        Log.d("Login","onCreateView");

        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Log.d("Login", "onCreate");

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: setViews needs isSignup from initVar and the views from initViews,
        // and setFonts needs both the views and fontRegular.
        initVar();
        initViews();
        initFonts();
        setFonts();
        setViews();
        initListeners();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initVar() {
        // Expects the arguments bundle set by newInstance; the flag picks both the texts and the
        // branch taken on the action tap.
        isSignup = getArguments().getBoolean("isSignup");
    }

    private void initViews() {
        txtCancel = (TextView) getView().findViewById(R.id.txtSignupForgetPassword_Cancel);
        txtAction = (TextView) getView().findViewById(R.id.txtSignupForgetPassword_Action);
        txtTitle = (TextView) getView().findViewById(R.id.txtSignupForgetPassword_Title);
        txtDescription = (TextView) getView().findViewById(R.id.txtSignupForgetPassword_Description);
        edtEmail = (EditText) getView().findViewById(R.id.edtSignupForgetPassword_Email);

        // Email keyboard variation with suggestions switched off.
        edtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    private void initFonts() {
        // Reuses the typeface held in LoginMain's static field instead of loading one here.
        fontRegular = LoginMain.fontRegular;
    }

    private void setFonts() {
        txtCancel.setTypeface(fontRegular);
        txtAction.setTypeface(fontRegular);
        edtEmail.setTypeface(fontRegular);
    }

    private void setViews() {
        if (isSignup) {
            txtTitle.setText(getResources().getString(R.string.sign_up));
            txtAction.setText(getResources().getString(R.string.Next));
            txtDescription.setText(getResources().getString(R.string.enter_the_email_that_your_invite_was_sent_to));
        } else {
            txtTitle.setText(getResources().getString(R.string.forgot_password));
            txtAction.setText(getResources().getString(R.string.Send));
            txtDescription.setText(getResources().getString(R.string.we_will_send_you_an_email_with_further_instructions_to_reset_your_password));
        }

        // "discard" defaults to true, so with nothing saved the field starts empty and the action
        // stays disabled; otherwise the saved entry is restored and the action is enabled.
        if (!isSharedPrefsDiscard()) {
            edtEmail.setText(getSharedPrefsValue());
            enableNext();
        } else {
            disableNext();
        }

    }

    private void initListeners() {
        txtCancel.setOnClickListener(Cancel);
        txtAction.setOnClickListener(Action);
        this.edtEmailListener();
    }

    private View.OnClickListener Cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backToPreviousFragment();
        }
    };
    private View.OnClickListener Action = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is shown before the network check, which is why the offline branch has to
            // dismiss it itself.
            initProgressDialog();
            hideKeyboard(edtEmail);
            //if username is an email, lower it
            if (CheckNetwork.CheckInternet(getActivity())) {
                if(isSignup){
                    // The address is lowercased here, and likewise in the reset request and the
                    // cleaner fallback, so capitals the user typed never reach the server.
                    parseSignupHost(edtEmail.getText().toString().toLowerCase());
                }else{
                    parseChangePassword();
                }

            } else {
                dismissProgressDialog();
                Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void enableNext() {
        txtAction.setEnabled(true);
        txtAction.setTextColor(getResources().getColor(R.color.ProperlyOrange));
    }

    private void disableNext() {
        txtAction.setEnabled(false);
        txtAction.setTextColor(getResources().getColor(R.color.Text_LightGray));
    }

    /*
     *  Parse related
     */
    private void parseChangePassword() {
        // The callback dismisses the dialog first. On success it shows a toast and pops back; a
        // timeout opens the session dialog, and any other error ends with no message.
        ParseUser.requestPasswordResetInBackground(edtEmail.getText().toString().toLowerCase(), new RequestPasswordResetCallback() {
            public void done(ParseException e) {
                dismissProgressDialog();
                if (e == null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_check_your_email_and_follow_the_instructions_to_reset_your_password), Toast.LENGTH_LONG).show();
                    backToPreviousFragment();
                } else {
                    if (e.toString().contains("Connection timed out")) {
                        SessionTimeOutDialog.setDialog(getActivity());
                    }
                }
            }
        });
    }
/**
 * getFirstInBackground reports "no match" as a ParseException, so the cleaner fallback sits in the
 * error branch. Errors are routed by message text: "user already exists" shows the exists dialog,
 * "Connection timed out" shows the session dialog, and anything else tries the cleaner lookup.
 */
private void parseSignupHost(final String email) {
    ParseQuery<ParseObject> query = ParseQuery.getQuery("InvitedUser");
    query.whereEqualTo("email", email);
    query.getFirstInBackground(new GetCallback<ParseObject>() {
        @Override
        public void done(ParseObject returnObject, ParseException e) {
            if (e == null) {
                Log.d("parseSignupHost", "Success");
                // The InvitedUser object id is passed as the username. The progress dialog stays
                // open until proceedToSignupDetail closes it.
                proceedToSignupDetail(SIGNUP_OWNER, returnObject.getObjectId(), null, null,email);
            } else {
                Log.d("parseSignupHost Error: ",e.toString());
                if(e.toString().contains("user already exists")){
                    dismissProgressDialog();
                    promptUserExistedDialog();//promp user that account is existed already
                }else{
                    if(e.toString().contains("Connection timed out")){
                        dismissProgressDialog();
                        SessionTimeOutDialog.setDialog(getActivity());
                    }else{
                        // The dialog is left open across the second lookup. The address is read
                        // again from the field, lowercased as before.
                        parseSignupCleaner(edtEmail.getText().toString().toLowerCase());
                    }
                }
            }
        }
    });
}

/**
 * Calls usernameForAccess with value=email and role=2. On success it reads username, firstName and
 * lastName from the result map for a cleaner signup. On error it dismisses the dialog, then shows
 * the exists dialog, the session dialog or the invalid-account dialog, matched by message text.
 */
private void parseSignupCleaner(final String email) {

    Map<String, Object> responseParams = new HashMap<String, Object>();
    responseParams.put("value", email);
    responseParams.put("role", CLEANER_CODE);

    ParseCloud.callFunctionInBackground("usernameForAccess", responseParams, new FunctionCallback<HashMap>() {
        public void done(HashMap result, ParseException e) {
            if (e == null) {
                Log.d("parseSignupCleaner", "Success");
                proceedToSignupDetail(SIGNUP_CLEANER, result.get("username").toString(), result.get("firstName").toString(), result.get("lastName").toString(),null);
            } else {
                Log.d("parseSignupCleaner Error: ",e.toString());
                dismissProgressDialog();
                if(e.toString().contains("user already exists")){
                    promptUserExistedDialog();//promp user that account is existed already
                }else{
                    if(e.toString().contains("Connection timed out")){
                        SessionTimeOutDialog.setDialog(getActivity());
                    }else{
                        promptInvalidDialog();//promp user that the account is invalid
                    }
                }
            }
        }
    });

}

    /**
     * Hosts get the object id, the lowercased email and the raw field text. Cleaners get the
     * username and names plus three empty strings. add rather than replace keeps this fragment
     * beneath the new one, and the back-stack entry lets Back return here with the reverse
     * animations.
     */
    private void proceedToSignupDetail(boolean IsHost, String username, String firstName, String lastName, String email) {
      dismissProgressDialog();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        MainFragment_SignupDetail signupDetailFragment;
        if (IsHost) {
            signupDetailFragment = MainFragment_SignupDetail.newInstance(IsHost, username, email, edtEmail.getText().toString());
        } else {
            signupDetailFragment = MainFragment_SignupDetail.newInstance(IsHost, username, firstName, lastName, "", "", "");
        }
        ft.add(R.id.MainContent, signupDetailFragment, "signupDetailFragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    private void edtEmailListener() {
        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only checks that the field is non-empty; whether the text is a valid address is
                // left to the server lookups.
                if (edtEmail.getText().length() != 0) {
                    enableNext();
                } else {
                    disableNext();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void initProgressDialog() {
        // A new dialog is built on each tap and overwrites the field. Because it is
        // non-cancelable, the screen stays blocked until a callback dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Acts on the dialog created by the most recent initProgressDialog call.
        progressDialog.dismiss();
    }

    private void backToPreviousFragment() {
        // Pops the top back-stack entry, returning to whatever fragment lay beneath this screen.
        getFragmentManager().popBackStack();
    }

    private void hideKeyboard(EditText edtHide) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flags value of 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(edtHide.getWindowToken(), 0);
    }

    /**
     * Standard dialog
     */
    private void promptUserExistedDialog(){
        // Passes this fragment as the listener, whose done method does nothing, so Okay just
        // closes the dialog.
        StandardDialogHandler.setDialog(getResources().getString(R.string.oops_sorry), null, getResources().getString(R.string.this_account_exists_please_sign_in_with_your_email_address_or_phone_number), getResources().getString(R.string.Okay), null, this);
    }
    private void promptInvalidDialog(){
        StandardDialogHandler.setDialog(getResources().getString(R.string.sign_out), null, getResources().getString(R.string.we_cannot_find_your_account), getResources().getString(R.string.Okay), null, this);
    }
    /**
     * Left empty, so no dialog result changes this screen.
     */
    @Override
    public void done(String type, boolean isPositive) {

    }

    /**
     * Shared Preference to keep the state of this page
     */
    private boolean isSharedPrefsDiscard() {
        // Reads the app-private "signup_sharedpreference" file. A missing "discard" key counts as
        // true, so the field starts blank.
        return getActivity().getApplicationContext().getSharedPreferences("signup_sharedpreference", Activity.MODE_PRIVATE).getBoolean("discard", true);
    }
    private String getSharedPrefsValue() {
        // Returns null when "user_entered" is absent. setViews calls it only when "discard" is
        // false.
        return getActivity().getApplicationContext().getSharedPreferences("signup_sharedpreference", Activity.MODE_PRIVATE).getString("user_entered", null);
    }

}
