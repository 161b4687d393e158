/*
 * Robolectric tests for the sign-up and forgot-password flows of LoginMain, run against the server
 * that the server(...) calls reach. The register helper drives Login, Register, email and Next,
 * and returns once the detail form exists. The dialogText helper waits for the one-button dialog,
 * checks that no progress dialog is still showing, and returns the dialog's message. Each test
 * first seeds the server with an InvitedUser row, an owner's contact or an active cleaner. It then
 * fills the form and checks which activity opens next, which toast or dialog appears, and what the
 * server holds afterwards. The offline tests cut connectivity with OwnerPropertyTest.offline()
 * just before the action they check.
 */
package com.obrilix.properly;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.MainActivity.LoginMain;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Emails come from unique(...), so each test works on its own records on the shared server and a
 * rerun does not meet accounts left by earlier ones.
 */
public class SignupTest extends AppTestBase {

    /** Login → Register → the email → Next: the detail screen. */
    private static LoginMain register(String email) {
        LoginMain login = loginForm();
        click(login, R.id.txt_register);
        // The register and forgot-password screens share this email field, as the forgot-password
        // tests below also show.
        type(login, R.id.edtSignupForgetPassword_Email, email);
        click(login, R.id.txtSignupForgetPassword_Action);
        // The detail form appears only after the email has been looked up, as the unknown-email
        // test shows by getting a dialog instead, so the helper waits rather than returning right
        // after the click.
        waitFor(() -> login.findViewById(R.id.edtSignupDetail_First) != null);
        return login;
    }

    /** Destroys the finished activities, as the system soon would (LoginMain keeps its form in a static). */
    @SuppressWarnings("unchecked")
    private static String dialogText() {
        // The helper waits for the standard one-button dialog, not just any dialog, since a
        // progress dialog may be the latest one while the request runs.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtStandardDialog_1btn_Content) != null);
        // Every progress dialog shown so far must have been dismissed by the time the message
        // appears, so a spinner left over the message fails the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtStandardDialog_1btn_Content)).getText().toString();
    }

    private static void passwords(LoginMain login, String password, String retyped) {
        type(login, R.id.edtSignupDetail_Password, password);
        type(login, R.id.edtSignupDetail_RetypePassword, retyped);
    }

    @Test
    public void anInvitedOwnerRegistersWithAPhotoAndLogsInAgain() throws Exception {
        String email = unique("invited") + "@example.com";
        // The InvitedUser row is what lets Next find this email, and the detail screen then shows
        // the email already filled in.
        server("POST", "/classes/InvitedUser", new JSONObject().put("email", email));
        LoginMain login = register(email);
        assertEquals(email, text(login, R.id.edtSignupDetail_Email));
        type(login, R.id.edtSignupDetail_First, "Ida");
        type(login, R.id.edtSignupDetail_Last, "Invited");
        type(login, R.id.edtSignupDetail_Phone, unique("+1"));
        passwords(login, PASSWORD, PASSWORD);
        click(login, R.id.imgSignupDetail_Photo);
        // pickPhotos answers the picker that the photo click opened; the preview below changes
        // only once the picked file has been uploaded.
        pickPhotos(login, 1);
        ImageView photo = login.findViewById(R.id.imgSignupDetail_Photo);
        Drawable placeholder = photo.getDrawable(); // the preview replaces it once the upload is saved
        waitFor(() -> { // Picasso waits for a frame and batches its results: let time pass
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return photo.getDrawable() != null && photo.getDrawable() != placeholder;
        });
        // Done must finish LoginMain and hand over to OwnerMain; the server is then asked for the
        // new user to check its stored role and that its photo file has a non-empty URL.
        click(login, R.id.txtSignupDetail_Done);
        waitFor(login::isFinishing);
        next(login, OwnerMain.class);
        JSONObject user = server("GET", "/users/me", null, session(email, 1));
        assertEquals(1, user.getInt("role"));
        assertTrue(user.getJSONObject("photo").getString("url").length() > 0);

        // After logging out and destroying the finished activities, logIn opens a new login form
        // and must reach OwnerMain with the password chosen above.
        ParseUser.logOut();
        destroyFinished();
        logIn(email, OwnerMain.class);
    }

    @Test
    public void aCleanerActivatesTheAccountAnOwnerMadeAndOpensOnRequests() throws Exception {
        String email = unique("contact") + "@example.com";
        // An owner adds the email as a contact, so register finds it and the detail form shows the
        // names that newContact stored.
        newContact(newOwner(), email);
        LoginMain login = register(email);
        assertEquals("Clara", text(login, R.id.edtSignupDetail_First));
        assertEquals("Cleaner", text(login, R.id.edtSignupDetail_Last));
        // Unlike the invited path, this test types the email itself instead of asserting a
        // prefilled value.
        type(login, R.id.edtSignupDetail_Email, email);
        passwords(login, PASSWORD, PASSWORD);
        click(login, R.id.txtSignupDetail_Done);
        waitFor(login::isFinishing);
        CleanerMain main = next(login, CleanerMain.class);
        // The cleaner lands on its requests content, and the server's user record must now have
        // active set to true.
        assertTrue(main.findViewById(R.id.contentRequest).isShown());
        assertEquals(true, server("GET", "/users/me", null, session(email, 2)).getBoolean("active"));
    }

    @Test
    public void activatingAnActiveCleanerIsRefusedWithItsMessage() throws Exception {
        // newCleaner gives an account that is already active, so Done must be refused with a
        // dialog and LoginMain must stay open.
        String email = newCleaner();
        LoginMain login = register(email);
        type(login, R.id.edtSignupDetail_Email, email);
        passwords(login, PASSWORD, PASSWORD);
        click(login, R.id.txtSignupDetail_Done);
        assertTrue(dialogText().contains("already active"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordMailsAWorkingResetLinkAndReturnsToTheLoginForm() throws Exception {
        String email = newOwner();
        LoginMain login = loginForm();
        click(login, R.id.txt_forgot_password);
        // The email is typed in upper case, so the lookup must not depend on case; the mail is
        // still matched against the address as created.
        type(login, R.id.edtSignupForgetPassword_Email, email.toUpperCase());
        click(login, R.id.txtSignupForgetPassword_Action);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.please_check_your_email_and_follow_the_instructions_to_reset_your_password),
                ShadowToast.getTextOfLatestToast());
        // After the toast, the forgot-password form is gone and the screen is back at the login
        // form.
        assertNull(login.findViewById(R.id.edtSignupForgetPassword_Email));
        // The mail files are read from the folder the local server writes to; when several are
        // addressed to this email, the last one listed wins.
        File[] mails = new File("stubs/parse-server/mail").listFiles();
        JSONObject mail = null;
        for (File f : mails) {
            JSONObject m = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            if (email.equals(m.getString("to"))) mail = m;
        }
        assertTrue("no mail to " + email, mail != null);
        // The first http or https URL in the mail text is taken as the reset link, and opening it
        // must give 200 and a page that mentions a password.
        Matcher link = Pattern.compile("https?://\\S+").matcher(mail.getString("text"));
        assertTrue(link.find());
        HttpURLConnection page = (HttpURLConnection) new URL(link.group()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("password"));
    }

    @Test
    public void offlineTheActionSaysSoAndFreesTheScreen() {
        LoginMain login = loginForm();
        click(login, R.id.txt_forgot_password);
        type(login, R.id.edtSignupForgetPassword_Email, "someone@example.com");
        OwnerPropertyTest.offline();
        click(login, R.id.txtSignupForgetPassword_Action);
        // The toast is read right after the click without waiting, so the connectivity check must
        // answer before any request starts.
        assertEquals(login.getString(R.string.nointernetconnection), ShadowToast.getTextOfLatestToast());
        // The latest dialog, the one shown for the action, must already be closed, so the screen
        // is free to use again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theEmailFieldsTakeText() throws Exception {
        String email = unique("invited") + "@example.com";
        server("POST", "/classes/InvitedUser", new JSONObject().put("email", email));
        LoginMain login = register(email);
        for (int id : new int[]{R.id.edt_input_email, R.id.edtSignupForgetPassword_Email, R.id.edtSignupDetail_Email})
            assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) login.findViewById(id)).getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void anUnknownEmailIsNotFoundAndNextNeedsText() throws Exception {
        LoginMain login = loginForm();
        click(login, R.id.txt_register);
        // Next starts disabled while the email field is empty.
        assertFalse(login.findViewById(R.id.txtSignupForgetPassword_Action).isEnabled());
        type(login, R.id.edtSignupForgetPassword_Email, unique("nobody") + "@example.com");
        click(login, R.id.txtSignupForgetPassword_Action);
        assertEquals(login.getString(R.string.we_cannot_find_your_account), dialogText());
        // For an unknown email, the dialog shows and the detail form never appears.
        assertNull(login.findViewById(R.id.edtSignupDetail_First));
    }

    @Test
    public void doneNeedsEveryFieldAndMatchingPasswords() throws Exception {
        String email = unique("invited") + "@example.com";
        server("POST", "/classes/InvitedUser", new JSONObject().put("email", email));
        LoginMain login = register(email);
        View done = login.findViewById(R.id.txtSignupDetail_Done);
        type(login, R.id.edtSignupDetail_First, "Ida");
        type(login, R.id.edtSignupDetail_Last, "Invited");
        // With the phone still empty and the passwords different, Done stays disabled; once the
        // phone is filled it is enabled, and clicking it gives the mismatch toast.
        passwords(login, PASSWORD, "other");
        assertFalse(done.isEnabled());
        type(login, R.id.edtSignupDetail_Phone, unique("+1"));
        click(login, R.id.txtSignupDetail_Done);
        assertEquals(login.getString(R.string.passwords_do_not_match), ShadowToast.getTextOfLatestToast());
        // The where clause is the JSON {"email": email}, URL-encoded; an empty results array
        // proves that no user was created.
        assertEquals(0, server("GET", "/classes/_User?where=" + URLEncoder.encode(
                new JSONObject().put("email", email).toString(), "UTF-8"), null).getJSONArray("results").length());
    }

    @Test
    public void offlineDoneSaysSoAndFreesTheScreen() throws Exception {
        String email = unique("invited") + "@example.com";
        server("POST", "/classes/InvitedUser", new JSONObject().put("email", email));
        LoginMain login = register(email);
        type(login, R.id.edtSignupDetail_First, "Ida");
        type(login, R.id.edtSignupDetail_Last, "Invited");
        type(login, R.id.edtSignupDetail_Phone, unique("+1"));
        passwords(login, PASSWORD, PASSWORD);
        // Every field is valid here, so the only reason for the offline toast is the connectivity
        // cut made just before Done.
        OwnerPropertyTest.offline();
        click(login, R.id.txtSignupDetail_Done);
        assertEquals(login.getString(R.string.nointernetconnection), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDraftSurvivesLeavingTheDetailScreenAndCancelReturnsToLogin() throws Exception {
        String email = unique("invited") + "@example.com";
        server("POST", "/classes/InvitedUser", new JSONObject().put("email", email));
        LoginMain login = register(email);
        type(login, R.id.edtSignupDetail_First, "Ida");
        type(login, R.id.edtSignupDetail_Phone, "+15550100");
        // Back from the detail screen keeps the typed email, and Next again shows the first name
        // and phone as left, without the test retyping them.
        click(login, R.id.imgSignupDetail_Back);
        assertEquals(email, text(login, R.id.edtSignupForgetPassword_Email));
        click(login, R.id.txtSignupForgetPassword_Action);
        waitFor(() -> login.findViewById(R.id.edtSignupDetail_First) != null);
        assertEquals("Ida", text(login, R.id.edtSignupDetail_First));
        assertEquals("+15550100", text(login, R.id.edtSignupDetail_Phone));
        click(login, R.id.imgSignupDetail_Back);
        // Back and then Cancel close the sign-up screens entirely and show the login button again.
        click(login, R.id.txtSignupForgetPassword_Cancel);
        assertNull(login.findViewById(R.id.edtSignupForgetPassword_Email));
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }
}
