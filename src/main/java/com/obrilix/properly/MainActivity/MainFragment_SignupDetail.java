/*
 * Collects a new user's sign-up details (names, email, phone, password, optional photo), registers
 * them through a Parse cloud function, then logs in and opens the main screen for the user's role.
 * isHost picks the path: hosts must give both email and phone and go through "signUpOwner", while
 * others need only email or phone, send the passed-in username and go through "activateCleaner".
 * After a successful cloud call, "usernameForAccess" resolves the account's username, the password
 * captured at Done logs it in, SingletonCache_UserInfo is filled and the role's main activity
 * starts. Typed fields go to a private shared-preferences file on every pause and come back on the
 * next creation when the stored entered value matches, until Done marks them discarded.
 */
package com.obrilix.properly.MainActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.ImageProcessing.BitmapProcessing;
import com.obrilix.properly.ImageProcessing.PhotoPicker;
import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.Misc.StandardDialogHandler;
import com.obrilix.properly.Misc.StandardDialogListener;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements StandardDialogListener so promptErrorDialog can pass the fragment itself as the
 * dialog listener; its done callback takes no action.
 */
public class MainFragment_SignupDetail extends Fragment implements StandardDialogListener {

    private ImageView imgBack, imgPhoto;
    private TextView txtDone;
    private EditText edtFirstName, edtLastName, edtEmail, edtPhone, edtPassword, edtRetypePassword;
    /**
     * firstName, lastName, email and phone come from the arguments or from restored preferences;
     * the user* fields are copied from the logged-in ParseUser and then handed to the singleton
     * cache.
     */
    private String firstName, lastName, username, email, phone, userFirstName, userLastName,
            userName, userEmail, userPhone, userLanguage, userPassword;
    /**
     * isPhotoChanged turns true when the picker returns RESULT_OK and back to false if decoding or
     * uploading fails; Done adds "photo" to the sign-up parameters only while it is true.
     */
    private boolean isHost, isPhotoChanged;
    private Typeface fontRegular;
    private ProgressDialog progressDialog;
    private int userRole;
    /**
     * The uploaded ParseFile, sent with the sign-up parameters and later stored in the singleton
     * cache.
     */
    private ParseFile userPhoto;
    private SharedPreferences mPrefs;

    //sharedpreferences
    private String userEnteredValue;
    /**
     * All keys live in one private preferences file; a DISCARD value of true means the saved
     * fields must not be restored.
     */
    private static final String SIGNUP_SHAREDPREFERENCE = "signup_sharedpreference";
    private static final String FIRSTNAME = "firstname";
    private static final String LASTNAME = "lastname";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";
    private static final String USER_ENTERED = "user_entered";
    private static final String DISCARD = "discard";

    /**
     * Request code handed to the photo picker when the user taps the photo.
     */
    public static int SIGNUP_REQUEST_CODE = 222;

    public MainFragment_SignupDetail() {
    }

    /**
     * Carries no names or phone, so for a non-host initVar reads null names and the name fields
     * stay empty unless preferences restore them.
     */
    public static MainFragment_SignupDetail newInstance(boolean isHost, String username, String email, String userEnteredValue) {
        MainFragment_SignupDetail f = new MainFragment_SignupDetail();
        Bundle bundle = new Bundle(3);
        bundle.putBoolean("isHost", isHost);
        bundle.putString("username", username);
        bundle.putString("email", email);
        bundle.putString("user_entered", userEnteredValue);

        f.setArguments(bundle);
        return f;
    }

    /**
     * Also carries names and phone; initVar reads the names only when isHost is false.
     */
    public static MainFragment_SignupDetail newInstance(boolean isHost, String username, String firstName, String lastName, String email, String phone, String userEnteredValue) {
        MainFragment_SignupDetail f = new MainFragment_SignupDetail();
        Bundle bundle = new Bundle(6);
        bundle.putBoolean("isHost", isHost);
        bundle.putString("username", username);
        bundle.putString("firstName", firstName);
        bundle.putString("lastName", lastName);
        bundle.putString("email", email);
        bundle.putString("phone", phone);
        bundle.putString("user_entered", userEnteredValue);

        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mainactivity_signup_detail, container, false);
        Log.d("Login", "onCreateView");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Login", "onCreate");
    }

    /**
     * Order matters: fonts and arguments are loaded before the views use them, and the text
     * watchers are attached only after setViews fills the fields, so restoring text triggers no
     * checks and Done starts disabled until the next edit.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFonts();
        initVar();
        initViews();
        setFonts();
        setViews();
        initListeners();
        disableDone();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initVar() {
        isPhotoChanged = false;
        // getArguments must be non-null, so the fragment has to be created through one of the
        // newInstance methods.
        isHost = getArguments().getBoolean("isHost");
        username = getArguments().getString("username");
        email = getArguments().getString("email");
        userEnteredValue = getArguments().getString("user_entered");

        if (!isHost) {
            firstName = getArguments().getString("firstName");
            lastName = getArguments().getString("lastName");
        }
    }

    private void initViews() {
        txtDone = (TextView) getView().findViewById(R.id.txtSignupDetail_Done);
        imgBack = (ImageView) getView().findViewById(R.id.imgSignupDetail_Back);
        imgPhoto = (ImageView) getView().findViewById(R.id.imgSignupDetail_Photo);

        edtFirstName = (EditText) getView().findViewById(R.id.edtSignupDetail_First);
        // Suggestions are turned off for the name fields; the email field also gets the
        // email-address variation and the phone field a phone keypad.
        edtFirstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edtLastName = (EditText) getView().findViewById(R.id.edtSignupDetail_Last);
        edtLastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edtEmail = (EditText) getView().findViewById(R.id.edtSignupDetail_Email);
        edtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        edtPhone = (EditText) getView().findViewById(R.id.edtSignupDetail_Phone);
        edtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        edtPassword = (EditText) getView().findViewById(R.id.edtSignupDetail_Password);
        edtRetypePassword = (EditText) getView().findViewById(R.id.edtSignupDetail_RetypePassword);
    }

    private void initFonts() {
        // Reuses the typeface held statically by LoginMain, which must already be loaded before
        // this fragment is shown.
        fontRegular = LoginMain.fontRegular;
    }

    private void setFonts() {
        txtDone.setTypeface(fontRegular);
        edtFirstName.setTypeface(fontRegular);
        edtLastName.setTypeface(fontRegular);
        edtEmail.setTypeface(fontRegular);
        edtPhone.setTypeface(fontRegular);
        edtRetypePassword.setTypeface(fontRegular);
        edtPassword.setTypeface(fontRegular);
    }

    /**
     * Argument values are shown first, and restored preferences then overwrite all four fields,
     * including the email taken from the arguments.
     */
    private void setViews() {
        if (!isHost) {
            edtFirstName.setText(firstName);
            edtLastName.setText(lastName);
        }
        edtEmail.setText(email);

        //restore from sharedpreferences
        if (shouldRetrieveSharedPrefs(userEnteredValue) && !isSharedPrefsDiscard()) {
            getSignupDetailSharedPrefs();
            edtFirstName.setText(firstName);
            edtLastName.setText(lastName);
            edtEmail.setText(email);
            edtPhone.setText(phone);
        }
    }

    private void initListeners() {
        txtDone.setOnClickListener(Done);
        imgBack.setOnClickListener(Back);
        imgPhoto.setOnClickListener(ChangePhoto);
        edtListener();
    }

    private void enableDone() {
        //if all data are entered then show DONE
        txtDone.setEnabled(true);
        txtDone.setTextColor(getResources().getColor(R.color.ProperlyOrange));
    }

    private void disableDone() {
        //if required fields are not entered then do not show DONE
        txtDone.setEnabled(false);
        txtDone.setTextColor(getResources().getColor(R.color.Text_LightGray));
    }

    /**
     * Runs on every text change in any of the six fields, keeping Done enabled only while the
     * required set is filled.
     */
    private void checkAllFieldsEntered() {
        //check when all fields are entered
        if (edtFirstName.getText().length() != 0 && edtLastName.getText().length() != 0
                && edtPassword.getText().length() != 0 && edtRetypePassword.getText().length() != 0) {

            // Hosts need both contact fields: with email filled and phone empty, a host falls to
            // the else branch and Done stays disabled.
            if (isHost && edtEmail.getText().length() != 0
                    && edtPhone.getText().length() != 0) {
                enableDone();
            } else if (!isHost && (edtEmail.getText().length() != 0
                    || edtPhone.getText().length() != 0)) {
                enableDone();
            } else {
                //either email or phone number is not entered
                disableDone();
            }

        } else {
            //either first/lastname, password or retype pw is not entered
            disableDone();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not compared, so any RESULT_OK result is taken as a picked photo; the
        // flag is raised before processing so that failures below can clear it.
        if (resultCode == Activity.RESULT_OK) {
            isPhotoChanged = true;
            String[] pickedImages;
            // Only the first path in the "pickedImagesKey" array is used.
            pickedImages = data.getStringArrayExtra("pickedImagesKey");
            processImageURI(pickedImages[0]);
        }
    }

    private void processImageURI(final String selectedImageUriList) {
        //upload the picked photo to Parse
        try {
            InputStream pictureInputStream = getActivity().getContentResolver().openInputStream(Uri.parse("file://" + selectedImageUriList));
            byte[] byteArrayBitmapStream = BitmapProcessing.readBytes(pictureInputStream);
            pictureInputStream.close();

            final Bitmap bmp = BitmapProcessing.getBitmap(byteArrayBitmapStream, selectedImageUriList, 0);

            // A null bitmap means decoding failed, so the photo is treated as unchanged and
            // nothing is uploaded.
            if (bmp == null) {
                isPhotoChanged = false;
                return;
            }

            byte[] byteParse = BitmapProcessing.getByteArrayForParse(bmp, 60);

            userPhoto = new ParseFile("image.jpg", byteParse);
            // The preview is loaded into imgPhoto only after the upload succeeds; an upload error
            // clears isPhotoChanged so Done will not send the file.
            userPhoto.saveInBackground(new SaveCallback() {
                public void done(ParseException e) {
                    if (e == null) {
                        File f = new File(selectedImageUriList);
                        Picasso.with(getActivity())
                                .load(f)
                                .fit()
                                .centerCrop()
                                .into(imgPhoto);
                        Log.d("OwnerFragment_Job_JobDetail_IndividualProcess", "thread saveInBackground success: ");
                    } else {
                        isPhotoChanged = false;
                        Log.d("OwnerFragment_Job_JobDetail_IndividualProcess", "thread saveInBackground error: " + e.toString());
                    }
                }
            });

        } catch (Exception e) {
            Log.d("OwnerFragment_Job_JobDetail_IndividualProcess thread exception", e.toString());
            AppTryCatchCallBack.parseCallBack("MainFragment_SignupDetail", "processImageURI", e.toString());
        }
    }

    /**
     * On success the new host is logged in straight away via attemptHost; on failure the spinner
     * is dismissed and the server's message appears in an error dialog.
     */
    private void parseSignupHost(Map responseParams) {
        ParseCloud.callFunctionInBackground("signUpOwner", responseParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object user, ParseException e) {
                if (e == null) {
                    attemptHost();
                } else {
                    dismissProgressDialog();
                    promptErrorDialog(e.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as parseSignupHost, but activates a cleaner account and then logs in through
     * attemptCleaner.
     */
    private void parseSignupCleaner(Map responseParams) {
        ParseCloud.callFunctionInBackground("activateCleaner", responseParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object user, ParseException e) {
                if (e == null) {
                    attemptCleaner();
                } else {
                    dismissProgressDialog();
                    promptErrorDialog(e.getMessage());
                }
            }
        });
    }

    /**
     * firstName, lastName and username are read with toString, so the user object must contain
     * them; email is lowercased and trimmed, and email or phone become null when absent.
     */
    private void setUserInfo(ParseUser user) {
        userFirstName = user.get("firstName").toString();
        userLastName = user.get("lastName").toString();
        userName = user.get("username").toString();
        if (user.containsKey("email") && user.getString("email") != null) {
            userEmail = user.get("email").toString().toLowerCase().trim();
        } else
            userEmail = null;
        if (user.containsKey("phone") && user.getString("phone") != null) {
            userPhone = user.get("phone").toString().trim();
        } else
            userPhone = null;
        userRole = user.getInt("role");

        //first time never shown any language -> default
        userLanguage = "default";
        mLocale.saveLanguagePref(getActivity(), userLanguage);
    }

    private void initSingleton() {
        Log.d("Login", "initSingleton");
        SingletonCache_UserInfo userInfo = SingletonCache_UserInfo.getInstance();
        // The last argument depends only on the role: one string for role 1 and another for every
        // other role.
        userInfo.Singleton_UserInfo(userRole, userName, userFirstName, userLastName, userEmail, userPhone, userPhoto,
                userLanguage, (userRole == 1 ? "7777777" : "777"));

        startMainActivity();
    }

    /**
     * Role 1 opens OwnerMain; any other role opens CleanerMain with "isNewSignup" set to true.
     */
    private void startMainActivity() {
        //start main activity
        Intent mainactivity;
        if (userRole == 1) {
            mainactivity = new Intent(getActivity(), OwnerMain.class);
        } else {
            mainactivity = new Intent(getActivity(), CleanerMain.class);
            Bundle bd = new Bundle();
            bd.putBoolean("isNewSignup", true);
            mainactivity.putExtras(bd);
        }

        startActivity(mainactivity);
        // The spinner is dismissed before finish so the dialog does not outlive the window it was
        // shown in, and finishing keeps Back from returning to the sign-up screen.
        dismissProgressDialog();
        getActivity().finish();
    }

    /**
     * Not cancelable, so the user cannot interrupt the sign-up and login chain; every exit from
     * that chain has to call dismissProgressDialog itself.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Assumes initProgressDialog has already run; otherwise progressDialog is null.
     */
    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Email wins over phone: a non-empty email field is sent lowercased and trimmed as "value",
     * otherwise the trimmed phone is sent, together with the numeric role.
     */
    private HashMap getLoginParams(int userRole) {
        HashMap<String, Object> loginParams = new HashMap<>();
        if (edtEmail.getText().length() != 0)
            loginParams.put("value", edtEmail.getText().toString().toLowerCase().trim());
        else
            loginParams.put("value", edtPhone.getText().toString().trim());

        loginParams.put("role", userRole);

        return loginParams;
    }

    /**
     * userRole is set to 1 before the login call so that startMainActivity and initSingleton later
     * pick the owner screen and values.
     */
    private void attemptHost() {
        if (CheckNetwork.CheckInternet(getActivity())) {
            Log.d("Login", "attemptHost");
            userRole = 1;
            parseLogin(getLoginParams(1), userPassword);

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.network_unavailable),
                    Toast.LENGTH_LONG).show();
            dismissProgressDialog();
        }
    }

    /**
     * Sets role 2 and logs in as a cleaner; parseLogin also calls this as a fallback after an
     * owner lookup fails with an "Owner" error.
     */
    private void attemptCleaner() {
        if (CheckNetwork.CheckInternet(getActivity())) {
            Log.d("Login", "attemptCleaner");
            userRole = 2;
            parseLogin(getLoginParams(2), userPassword);

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.network_unavailable),
                    Toast.LENGTH_LONG).show();
            dismissProgressDialog();
        }
    }

    /**
     * Two steps: the cloud function maps the email or phone plus role to a username, and
     * ParseUser.logInInBackground then checks that username against the password.
     */
    public void parseLogin(HashMap<String, Object> Login_Params, final String password) {


        ParseCloud.callFunctionInBackground("usernameForAccess", Login_Params, new FunctionCallback<Map<String, Object>>() {
            public void done(Map<String, Object> mapObject, ParseException e) {
                if (e == null) {
                    //call back successful then access parse successful
                    //login the username
                    ParseUser.logInInBackground((String) mapObject.get("username"), password, new LogInCallback() {
                        public void done(ParseUser user, ParseException e1) {
                            if (e1 == null) {
                                setUserInfo(user);
                                checkLoginStatus("Logged In");
                            } else {
                                // A timeout is recognized by the exception text and shows the
                                // session time-out dialog instead of a toast.
                                if (e1.toString().contains("Connection timed out")) {
                                    dismissProgressDialog();
                                    SessionTimeOutDialog.setDialog(getActivity());
                                } else
                                    checkLoginStatus("account / password not match");
                            }
                        }
                    });

                } else {
                    Log.d("UserAccess error ", e.toString());
                    // An error whose text contains "Owner" retries the lookup as a cleaner with
                    // role 2; any other error except a timeout ends with a "no user found" toast.
                    if (e.toString().contains("Owner")) {
                        attemptCleaner();
                    } else if (e.toString().contains("Connection timed out")) {
                        dismissProgressDialog();
                        SessionTimeOutDialog.setDialog(getActivity());
                    } else
                        checkLoginStatus("no user found");
                }
            }
        });
    }

    /**
     * String.matches treats its argument as a regular expression, but "Logged In" has no special
     * characters, so this works as an exact comparison; any other status is shown verbatim in a
     * toast.
     */
    public void checkLoginStatus(final String status) {

        if (status.matches("Logged In")) {
            initSingleton();
        } else {
            Toast.makeText(getActivity(), status,
                    Toast.LENGTH_LONG).show();

            //dismiss progress dialog
            dismissProgressDialog();

        }
    }

    /**
     * Each of the six fields gets an identical watcher that re-runs checkAllFieldsEntered on every
     * text change; the other two callbacks stay empty.
     */
    private void edtListener() {
        edtFirstName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                checkAllFieldsEntered();
            }
        });

        edtLastName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                checkAllFieldsEntered();
            }
        });

        edtEmail.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                checkAllFieldsEntered();
            }
        });

        edtPhone.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                checkAllFieldsEntered();
            }
        });

        edtPassword.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkAllFieldsEntered();

            }
        });

        edtRetypePassword.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkAllFieldsEntered();

            }
        });
    }

    /**
     * Pops this fragment off the back stack; onPause still runs and saves the typed fields.
     */
    private View.OnClickListener Back = new View.OnClickListener() {
        public void onClick(View v) {
            backToPreviousFragment();
        }
    };

    private View.OnClickListener Done = new View.OnClickListener() {
        public void onClick(View v) {
            // The keyboard is hidden through the email field's window token, which belongs to the
            // same window as the other fields.
            hideKeyboard(edtEmail);
            // The saved fields are marked discarded before the passwords are compared, so a
            // mismatch also clears the restore flag.
            discardSignupSharedPrefs();

            // The comparison is exact and case-sensitive, with no trimming on either field.
            if (edtRetypePassword.getText().toString().equals(edtPassword.getText().toString())) {
                //password matches start activation of individual role

                //show progress
                initProgressDialog();

                // Password and names are sent untrimmed; phone and email are added only when
                // non-empty, and the photo only when isPhotoChanged is true.
                Map newUserParams = new HashMap();
                newUserParams.put("password", edtPassword.getText().toString());
                newUserParams.put("firstName", edtFirstName.getText().toString());
                newUserParams.put("lastName", edtLastName.getText().toString());

                if (edtPhone.getText().length() != 0)
                    newUserParams.put("phone", edtPhone.getText().toString().trim());
                if (edtEmail.getText().length() != 0)
                    newUserParams.put("email", edtEmail.getText().toString().toLowerCase().trim());
                if (isPhotoChanged)
                    newUserParams.put("photo", userPhoto);

                // Kept in a field so the login step after sign-up uses the same password that was
                // sent to the server.
                userPassword = edtPassword.getText().toString();
                if (isHost) {
                    if (CheckNetwork.CheckInternet(getActivity())) {
                        Log.d("Login", "attemptCleaner");
                        parseSignupHost(newUserParams);
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Only the non-host path sends the username received in the arguments.
                    newUserParams.put("username", username);

                    if (CheckNetwork.CheckInternet(getActivity())) {
                        Log.d("Login", "attemptCleaner");
                        parseSignupCleaner(newUserParams);
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(getActivity(), getResources().getString(R.string.nointernetconnection),
                                Toast.LENGTH_LONG).show();
                    }
                }

            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.passwords_do_not_match),
                        Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Launches the photo picker with SIGNUP_REQUEST_CODE; the chosen path is handled in
     * onActivityResult.
     */
    private View.OnClickListener ChangePhoto = new View.OnClickListener() {
        public void onClick(View v) {
            PhotoPicker.startImagePickerActivity(getActivity(), 1,
                    SIGNUP_REQUEST_CODE);
        }
    };

    /**
     * The dialog has a single Okay button and passes this fragment as its listener.
     */
    private void promptErrorDialog(String error) {
        StandardDialogHandler.setDialog(getResources().getString(R.string.oops_sorry), null, error,
                getResources().getString(R.string.Okay), null, this);
    }

    @Override
    public void done(String type, boolean isPositive) {

    }

    private void backToPreviousFragment() {
        getFragmentManager().popBackStack();
    }

    private void hideKeyboard(EditText edtHide) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtHide.getWindowToken(), 0);
    }

    /**
     * Saved on every pause with DISCARD reset to false; email and phone are trimmed, names are
     * stored as typed, and passwords are never written. commit writes synchronously.
     */
    private void saveSignupDetailSharedPrefs() {
        mPrefs = getActivity().getApplicationContext().getSharedPreferences(SIGNUP_SHAREDPREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        prefsEditor.putBoolean(DISCARD, false);
        prefsEditor.putString(FIRSTNAME, edtFirstName.getText().toString());
        prefsEditor.putString(LASTNAME, edtLastName.getText().toString());
        prefsEditor.putString(EMAIL, edtEmail.getText().toString().trim());
        prefsEditor.putString(PHONE, edtPhone.getText().toString().trim());
        prefsEditor.putString(USER_ENTERED, userEnteredValue);

        prefsEditor.commit();
    }

    /**
     * Missing keys return null, which the EditText shows as empty text.
     */
    private void getSignupDetailSharedPrefs() {
        mPrefs = getActivity().getApplicationContext().getSharedPreferences(SIGNUP_SHAREDPREFERENCE, Context.MODE_PRIVATE);

        firstName = mPrefs.getString(FIRSTNAME, null);
        lastName = mPrefs.getString(LASTNAME, null);
        email = mPrefs.getString(EMAIL, null);
        phone = mPrefs.getString(PHONE, null);
    }

    /**
     * Only the DISCARD flag changes; the saved values stay in the file but are no longer restored.
     */
    public void discardSignupSharedPrefs() {
        mPrefs = getActivity().getApplicationContext().getSharedPreferences(SIGNUP_SHAREDPREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();

        prefsEditor.putBoolean(DISCARD, true);

        prefsEditor.commit();
    }

    private boolean isSharedPrefsDiscard() {
        SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences(SIGNUP_SHAREDPREFERENCE, Context.MODE_PRIVATE);
        // Defaults to true, so a preferences file that was never written counts as discarded.
        boolean discard = prefs.getBoolean(DISCARD, true);

        return discard;
    }

    //saved fields are restored only when they were saved for the same entered value
    private boolean shouldRetrieveSharedPrefs(String value) {
        // value must be non-null because equals is called on it; a saved entered value "abc"
        // matches only an argument of "abc".
        mPrefs = getActivity().getApplicationContext().getSharedPreferences(SIGNUP_SHAREDPREFERENCE, Context.MODE_PRIVATE);

        System.out.println("Value: " + value + "; mPrefs: " + mPrefs.getString(USER_ENTERED, ""));

        return value.equals(mPrefs.getString(USER_ENTERED, ""));
    }

    /**
     * Runs on every pause, including when the photo picker or the main activity covers this
     * screen, so the last typed values are always persisted.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveSignupDetailSharedPrefs();
    }
}
