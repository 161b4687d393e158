/*
 * Runs the login screen and sends the user on to the owner or cleaner main activity. If Parse
 * already has a cached user, the form is skipped and the next activity starts at once. Otherwise
 * the fields, fonts, listeners and flags are set up, and the login button is enabled only while
 * both fields hold text. Login first calls the cloud function "usernameForAccess" with the email
 * and role 1. An error mentioning "Owner" repeats the call with role 2, and a returned username is
 * then used with the password for a Parse login. The static ParseUser_Login.userRole is shared
 * across these steps and also picks which activity startMainActivity opens.
 */
package com.obrilix.properly.MainActivity;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.Misc.CheckNetwork;
import com.obrilix.properly.Misc.SessionTimeOutDialog;
import com.obrilix.properly.R;
import com.obrilix.properly.SelfdefinedLinearLayout.KeyboardListener;
import com.obrilix.properly.SelfdefinedLinearLayout.KeyboardListenerLinearLayout;
import com.obrilix.properly.SingletonCache.ScreenDimension;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.FunctionCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Its fields are shared by the text watchers, the keyboard listener and the Parse callbacks, which
 * all run on the fragment's state rather than taking parameters.
 */
public class MainFragment_Login extends Fragment {
	// Log in btn that click to start login 
	private Button btnLogin;
	// register, forgot password and help links
	private TextView txtRegister, txtForgotPassword, txtHelp ;
	// log in user input
	private EditText edtEmail, edtPassword;
	// current text of the inputs
	private String userEmail, userPassword;
	// check the email enter correctly to enable login or not
	private boolean emailEntered, passwordEntered;
	// show the loading during login
	private ProgressDialog progressDialog;
	// the logo on the top of the screen
	private ImageView imgLogo;
    // fonts
    private Typeface fontMedium, fontRegular;

	/**
	 * Root layout whose KeyboardListener callback reports keyboard show and hide; on phones this
	 * drives the logo fade and the upward move.
	 */
	private KeyboardListenerLinearLayout llRootView;
	private LinearLayout llUpwardView;
	
	/**
	 * Holds the last keyboard state that was acted on, so repeated callbacks with the same value
	 * don't replay the animations; initVar sets it to false.
	 */
	private boolean isShowingKeyboard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mainactivity_login, container,
				false);
		Log.i("MainFragment_Login", "onCreateView");

		return view;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A non-null cached user skips the form, so none of the views or listeners below get
		// initialised on that path.
		ParseUser currentUser = ParseUser.getCurrentUser();
		if (currentUser != null) {
			Log.i("MainFragment_Login", "already logged");
			ParseUser_Login.setUserInfo(currentUser, getActivity());
			// get all singleton resources
			ParseUser_Login.initSingleton();
			startMainActivity();

		} else {
			Log.i("MainFragment_Login", "perform login");
			// initViews must run first, because setFonts, initListeners and initVar all
			// dereference the view fields it assigns.
			initViews();
			initFonts();
			setFonts();
			initListeners();
			initVar();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		// get email input
		edtEmail = (EditText) getView().findViewById(R.id.edt_input_email);
        // Asks for an email-style keyboard with suggestions off, so the IME does not change the
        // address.
        edtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// get pass input
		edtPassword = (EditText) getView().findViewById(R.id.edt_input_password);
		// get button log in
		btnLogin = (Button) getView().findViewById(R.id.btn_login);
		// get logo
		imgLogo = (ImageView) getView().findViewById(R.id.imgLogin_logo);
		// get view layout that need to move up/back when keyboard shows/hides
        llUpwardView = (LinearLayout) getView().findViewById(R.id.llLogin_upwordView);
		// get view layout that detect keyboard
		llRootView = (KeyboardListenerLinearLayout) getView().findViewById(R.id.llLogin_rootView);
		// register, forgot password and help
		txtRegister = (TextView) getView().findViewById(R.id.txt_register);
		txtForgotPassword = (TextView) getView().findViewById(R.id.txt_forgot_password);
		txtHelp = (TextView) getView().findViewById(R.id.txtLogin_Help);
	}

	private void initFonts(){
		fontMedium = LoginMain.fontMedium;
		fontRegular = LoginMain.fontRegular;
	}

	private void setFonts(){
		btnLogin.setTypeface(fontMedium);
		
		edtEmail.setTypeface(fontRegular);
		edtPassword.setTypeface(fontRegular);
	}


	private void initListeners(){
		btnLogin.setOnClickListener(Login);
		edtPasswordListener();
		edtEmailListener();
		llRootView.setKeyboardListener(MKeyboardListener);
		txtRegister.setOnClickListener(onClick);
		txtForgotPassword.setOnClickListener(onClick);
		txtHelp.setOnClickListener(Help);
	}

	private void initVar(){
		progressDialog = new ProgressDialog(getActivity());
		emailEntered = false;
		passwordEntered = false;
		// The button starts disabled, and only the text watchers can enable it.
		btnLogin.setEnabled(false);
		isShowingKeyboard = false;
	}

    public boolean isTablet() {
        // Masks out the screen size bucket; large and xlarge both count as tablet, which turns off
        // the keyboard animations.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

	private void hideView(View view){
		// Fades from opaque to transparent over 400 ms; fillAfter keeps the view transparent once
		// the animation ends.
		Animation aAnim = new AlphaAnimation(1, 0);
		aAnim.setDuration(400);
		aAnim.setFillAfter(true);
		view.startAnimation(aAnim);
	}

	private void showView(View view){
		Animation aAnim = new AlphaAnimation(0, 1);
		aAnim.setDuration(400);
		aAnim.setFillAfter(true);
		view.startAnimation(aAnim);
	}

	private void moveView(View view){

		// Slides the view from 0 up by 30% of the screen height, truncated to int. For a 1920 px
		// screen it ends at -576.
		ObjectAnimator transAnimation = ObjectAnimator.ofFloat(
				view,
				"translationY",
				0, (int) (-ScreenDimension.getSCREEN_HEIGHT() * 0.30));
		transAnimation.setDuration(400);

		transAnimation.start();
	}

	private void moveViewBack(View view){

		// Runs the exact reverse of moveView's offset, so the view ends back at translation 0.
		ObjectAnimator transAnimation = ObjectAnimator.ofFloat(
				view,
				"translationY",
				(int) (-ScreenDimension.getSCREEN_HEIGHT() * 0.30), 0);
		transAnimation.setDuration(400);
		transAnimation.start();
	}


	// password listener
	private void edtPasswordListener() {
		edtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Runs on every edit; the password is stored as typed, without the trimming
				// applied to the email.
				if (edtPassword.getText().length() != 0) {
					passwordEntered = true;
					userPassword = edtPassword.getText().toString();
				} else {
					passwordEntered = false;
					userPassword = edtPassword.getText().toString();
				}
				if (passwordEntered && emailEntered)
					enableLogin();
				else
					disableLogin();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	// email listener
	private void edtEmailListener() {
		edtEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Input that is only whitespace has non-zero length, so emailEntered becomes true
				// even though userEmail trims down to "".
				if (edtEmail.getText() == null || edtEmail.getText().length() == 0) {
					emailEntered = false;
					userEmail = "";
				} else if (edtEmail.getText().length() != 0) {
					emailEntered = true;
					userEmail = edtEmail.getText().toString().trim().toLowerCase();
				}

				// The button follows both flags, so clearing either field disables it again.
				if (passwordEntered && emailEntered)
					enableLogin();
				else
					disableLogin();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	// enable login btn
	private void enableLogin() {
		btnLogin.setEnabled(true);
		// Only the enabled state is toggled on API 16 and below; the background drawable is
		// swapped only when SDK_INT is 17 or higher.
		if (Build.VERSION.SDK_INT > 16)
			btnLogin.setBackground(getResources().getDrawable(
					R.drawable.btn_login_enable));
	}

	// disable login btn
	private void disableLogin() {
		btnLogin.setEnabled(false);
		if (Build.VERSION.SDK_INT > 16)
			btnLogin.setBackground(getResources().getDrawable(
					R.drawable.btn_login_disable));
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's token identifies the same window, so this hides the keyboard whichever field
		// has focus.
		imm.hideSoftInputFromWindow(edtPassword.getWindowToken(), 0);
	}

	// start login host
	private void attemptHost() {
		if (CheckNetwork.CheckInternet(getActivity())) {
			Log.i("MainFragment_Login", "attemptHost");
			// Set before getLoginParams reads it; startMainActivity reads it again after a
			// successful login to choose the activity.
			ParseUser_Login.userRole = 1;
			parseLogin(getLoginParams(), userPassword);
		}
		else {
			Toast.makeText(
					getActivity(),
					getResources()
							.getString(R.string.nointernetconnection),
					Toast.LENGTH_LONG).show();
			// The progress dialog was already shown by the Login click, so it must be dismissed
			// here when there is no network.
			dismissProgressDialog();
		}
	}

	// start login cleaner
	private void attemptCleaner() {
		if (CheckNetwork.CheckInternet(getActivity())) {
			Log.i("MainFragment_Login", "attemptCleaner");
			// Reached only from the error branch of parseLogin, as the second attempt after the
			// host lookup fails.
			ParseUser_Login.userRole = 2;
			parseLogin(getLoginParams(), userPassword);
		}
		else {
			Toast.makeText(
					getActivity(),
					getResources()
							.getString(R.string.nointernetconnection),
					Toast.LENGTH_LONG).show();
			dismissProgressDialog();
		}
	}

	private HashMap getLoginParams(){
		HashMap<String, Object> loginParams = new HashMap<String, Object>();
		// The email is sent already trimmed and lowercased by the email watcher.
		loginParams.put("value", userEmail);
		loginParams.put("role", ParseUser_Login.userRole);
		return loginParams;
	}

	
	// check log in status and act according to status
	public void checkLoginStatus(String status) {
		// login success
		if (status.matches("Logged In")) {
			// get all singleton resources
			ParseUser_Login.initSingleton();
			// start next activity
			startMainActivity();
			getActivity().finish();
		}
		// login fail
		else {
			Toast.makeText(
					getActivity(),
					getResources().getString(
							R.string.please_check_your_username_and_password),
					Toast.LENGTH_LONG).show();
		}
		// Runs on both success and failure, so the non-cancelable dialog is always closed on these
		// paths.
		dismissProgressDialog();
	}

	// starting the next activity when log in successfully
	private void startMainActivity() {
		// get all information of the current user
		SingletonCache_UserInfo.getInstance();

		// start a different activity according to user role
		Intent mainactivity;
		// Role 1 opens OwnerMain. Any other value opens CleanerMain with isNewSignup set to false.
		if (ParseUser_Login.userRole == 1) {
			mainactivity = new Intent(getActivity(), OwnerMain.class);
		} else {
			//for cleaner
			mainactivity = new Intent(getActivity(), CleanerMain.class);
			Bundle bd = new Bundle();
			bd.putBoolean("isNewSignup", false);
			mainactivity.putExtras(bd);
		}
		// start next activity and finish current activity
		startActivity(mainactivity);
		getActivity().finish();
	}

	private void initProgressDialog() {
		// show is called before the cancel flags are set; once set, neither back nor an outside
		// touch can close it, so only dismissProgressDialog does.
		progressDialog.setMessage(getResources().getString(R.string.loading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
	}

	private void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	// on phones: hide the logo and move the upward view up while the keyboard shows, undo when it hides
	private KeyboardListener MKeyboardListener = new KeyboardListener() {

		@Override
		public void keyboardCallback(View mView, boolean show) {
			// Each branch fires only on a real change of state. For example, show=true while the
			// flag is false hides the logo, moves the view up and sets the flag; a second
			// show=true then does nothing.
			if (!isTablet()) {
				if (!show && isShowingKeyboard) {
					showView(imgLogo);
					moveViewBack(llUpwardView);
					isShowingKeyboard = false;
				}
				if (!isShowingKeyboard && show){
					hideView(imgLogo);
					moveView(llUpwardView);
					isShowingKeyboard = true;
				}
			}
		}
	};

	// link to properly help page
	private OnClickListener Help = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A scheme is added when it is missing, so Uri.parse gives an http URL that
			// ACTION_VIEW can hand to a browser.
			String url = getResources().getString(R.string.HelpURL);
			if (!url.startsWith("http://") && !url.startsWith("https://"))
				url = "http://" + url;
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			startActivity(browserIntent);
		}
	};

	// login for both role
	private OnClickListener Login = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			hideKeyboard();
			initProgressDialog();
			// Every login starts as host (role 1); the cleaner role is tried only through the
			// retry in parseLogin.
			attemptHost();
		}
	};

	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// The four animations are enter, exit, pop-enter and pop-exit, so pressing back slides
			// the pushed screen out to the right.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left, R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);

			Fragment victimFragment;
			// The forgot-password link opens the shared fragment with false; register and any
			// other id open it with true.
			switch (v.getId()) {

				case R.id.txt_forgot_password:
					victimFragment = MainFragment_ForgetPassword_Signup
							.newInstance(false); //forget password

					break;
				case R.id.txt_register:
					victimFragment = MainFragment_ForgetPassword_Signup //signup
							.newInstance(true);
					break;
				default:
					victimFragment = MainFragment_ForgetPassword_Signup //signup
							.newInstance(true);
					break;
			}

			// add, rather than replace, leaves the login fragment underneath, and the back stack
			// entry lets back remove the added one.
			ft.add(R.id.MainContent, victimFragment, "signupFragment");
			ft.addToBackStack(null);

			ft.commit();
		}
	};

	public void parseLogin(HashMap<String, Object> Login_Params, final String password) {

		// The login has two steps. The cloud function turns the email and role into a username,
		// and then a standard Parse login uses that username with the password.
		ParseCloud.callFunctionInBackground("usernameForAccess", Login_Params,
				new FunctionCallback<Map<String, Object>>() {
					public void done(Map<String, Object> mapObject, ParseException e) {

						if (e == null) {
							// The "username" entry of the function result is cast to String and
							// passed straight to logInInBackground.
							ParseUser.logInInBackground((String) mapObject.get("username"), password,
									new LogInCallback() {
										@Override
										public void done(ParseUser user, ParseException e) {
											if (user != null) {
												ParseUser_Login.setUserInfo(user,
														getActivity());
												registerParseUserToPush(user);
												checkLoginStatus("Logged In");
											} else {
												checkLoginStatus("account / password not match");
											}
										}
									});
						} else {
							Log.d("UserAccess error ", e.toString());
							// The error class is told apart by its message text. A message
							// containing "Owner" starts the cleaner attempt, and the dialog stays
							// visible during that attempt.
							if (e.toString().contains("Owner")) {
								// not found as host, retry as cleaner
								attemptCleaner();
							} else if (e.toString().contains("Connection timed out")) {
								// On a timeout, only the session-timeout dialog is shown; no toast
								// is shown and checkLoginStatus is not called.
								dismissProgressDialog();
								SessionTimeOutDialog.setDialog(getActivity());
							} else {
								// Every other lookup error gives the same toast as a wrong
								// password.
								checkLoginStatus("no user found");
							}
						}
					}
				});
	}

	private void registerParseUserToPush(ParseUser parseUser){
		Log.d("MainFragment_Login", "registerParseUserToPush: " + parseUser.getUsername());

		ParseInstallation.getCurrentInstallation().getInstallationId();

		// prepare for install save
		if(ParseUser.getCurrentUser() != null) {
			// The installation's "user" field is set only when Parse reports a current user.
			ParseInstallation.getCurrentInstallation().put("user", parseUser);
		}

		ParseInstallation.getCurrentInstallation().saveInBackground();

		// Subscribes this installation to the "global" push channel; the result is only logged and
		// does not affect the login flow.
		ParsePush.subscribeInBackground("global", new SaveCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					Log.d("com.parse.push", "successfully subscribed to the broadcast channel.");
				} else {
					Log.e("com.parse.push", "failed to subscribe for push", e);
				}
			}
		});

	}
}
