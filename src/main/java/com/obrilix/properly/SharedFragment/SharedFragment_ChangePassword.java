/*
 * Asks Parse to send a password reset email to the signed-in user's address and returns to the
 * previous screen when the request succeeds. onActivityCreated looks up the views, loads and
 * applies the fonts, wires Cancel and Send, then shows the cached email in a disabled field. Send
 * opens a blocking spinner dialog, and the Parse callback closes it before either showing a toast
 * and going back or simply staying on the screen.
 */
package com.obrilix.properly.SharedFragment;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

public class SharedFragment_ChangePassword extends Fragment {

    private String userEmail;

    private TextView txtCancel;
    private TextView txtSend;
    private EditText edtEmail;
    private ProgressDialog progressDialog;

    private Typeface fontRegular;
    private Typeface fontMedium;

    public static SharedFragment_ChangePassword newInstance(){
        SharedFragment_ChangePassword f = new SharedFragment_ChangePassword();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sharedfragment_changepassword, container, false);
        Log.d("SharedFragment_ChangePassword", "onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initFonts();
        // setFonts must follow both initViews and initFonts, since it uses the views and the
        // typefaces those create.
        setFonts();
        initListeners();
        setViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(){
        txtCancel = (TextView)getView().findViewById(R.id.txtCancel);
        txtSend = (TextView)getView().findViewById(R.id.txtSend);
        edtEmail = (EditText)getView().findViewById(R.id.edtEnterEmail);
    }

    private void initFonts(){
        fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/graphikapp_regular.ttf");
        fontMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/graphikapp_medium.ttf");
    }

    private void setFonts(){
        txtCancel.setTypeface(fontMedium);
        txtSend.setTypeface(fontMedium);
        edtEmail.setTypeface(fontRegular);
    }

    private void initListeners(){
        txtCancel.setOnClickListener(Cancel);
        txtSend.setOnClickListener(Send);
    }

    private void setViews(){
        // The field is filled from the cache and disabled, so it only shows the address;
        // parseChangePassword reads the same cached email, not the field.
        edtEmail.setText(SingletonCache_UserInfo.getEmail());
        edtEmail.setEnabled(false);
    }

    private android.view.View.OnClickListener Cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backToPreviousFragment();
        }
    };

    private android.view.View.OnClickListener Send = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            parseChangePassword();
        }
    };

    private void backToPreviousFragment() {
        // Leaves the screen through the activity's back handling, used by Cancel and after a
        // successful request.
        getActivity().onBackPressed();
    }

    private void showTab() {
        if (SingletonCache_UserInfo.getRole() == 1) {
            OwnerMain.showTab();
        } else {
            CleanerMain.showTab();
        }
    }

    /**
     * Creates a new dialog on each call and keeps it in progressDialog, which
     * dismissProgressDialog closes; the dialog cannot be cancelled by back or an outside touch, so
     * it stays up until the reset callback runs.
     */
    private void initProgressDialog(){
        Log.d("SharedFragment_ChangePassword", "initProgressDialog");
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    private void dismissProgressDialog(){
        Log.d("SharedFragment_ChangePassword", "dismissProgressDialog");
        // Needs initProgressDialog to have run first, or progressDialog is null.
        progressDialog.dismiss();
    }

    /**
     * Shows the dialog before the request so the screen is blocked until done runs.
     */
    public void parseChangePassword() {

        initProgressDialog();

        ParseUser.requestPasswordResetInBackground(SingletonCache_UserInfo.getEmail(),
                new RequestPasswordResetCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Both branches close the dialog; on success a long toast confirms and the
                        // screen goes back, while on failure the user stays here with no message
                        // and the exception is dropped.
                        if (e == null) {
                            dismissProgressDialog();
                            // An email was successfully sent with reset instructions.
                            Toast.makeText(getActivity(), getResources().getString(R.string.we_will_send_you_an_email_with_further_instructions_to_reset_your_password), Toast.LENGTH_LONG).show();
                            backToPreviousFragment();
                        } else {
                            // Something went wrong. Look at the ParseException to see what's up.
                            dismissProgressDialog();
                        }
                    }
                });
    }

}
