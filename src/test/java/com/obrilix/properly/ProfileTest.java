/*
 * Robolectric tests of the profile tab that owners and cleaners share. They cover page content,
 * editing names, email, phone and photo, notification toggles, language change and restart, the
 * password reset mail, help and sign-out. profile logs in and opens the tab. view and text look
 * views up by fragment tag, so assertions can reach sub-screens such as notificationFragment.
 * Results are checked against /users/me, read with a session for the email and role, and against
 * UserAccess records. Because SingletonCache_UserInfo holds the logged-in user statically, a test
 * that switches users logs out before the next profile call.
 */
package com.obrilix.properly;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import android.support.v4.app.FragmentActivity;

import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.MainActivity.LoginMain;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.MainActivity.Splash;
import com.obrilix.properly.Misc.LanguageCodeConversion;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /** Logs in and opens the profile tab. */
    private static <T extends FragmentActivity> T profile(String email, Class<T> main) throws Exception {
        destroyFinished();
        // Every caller gets the activity with the Profile fragment in front, because the tab is
        // clicked right after logIn.
        T activity = logIn(email, main);
        click(activity, R.id.profile_layout);
        return activity;
    }

    /** A view of the fragment with that tag. */
    private static View view(FragmentActivity a, String tag, int id) {
        // The fragment with that tag must be added; otherwise findFragmentByTag yields null and
        // getView throws a NullPointerException.
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    private static String text(FragmentActivity a, int id) {
        return ((TextView) view(a, "Profile", id)).getText().toString();
    }

    private static void tap(View v) {
        // Checked first because performClick does not itself refuse a disabled view, so without it
        // a test could press controls a user cannot.
        assertTrue("not enabled", v.isEnabled());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject user(String email, int role) throws Exception {
        // Role 1 is used for owners and 2 for cleaners throughout these tests.
        return server("GET", "/users/me", null, session(email, role));
    }

    private static String access(String username, int type) throws Exception {
        String where = new JSONObject().put("username", username).put("type", type).toString();
        // Only the first matching record's value is returned. When none exists yet,
        // getJSONObject(0) throws, and the waitFor lambdas catch that as "not yet". Type 1 is
        // compared with the phone and type 2 with the email.
        return server("GET", "/classes/UserAccess?where=" + URLEncoder.encode(where, "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0).getString("value");
    }

    @Test
    public void theProfileShowsTheOwnerAsSettingsAndTheCleanerAsProfile() throws Exception {
        String owner = newOwner();
        OwnerMain main = profile(owner, OwnerMain.class);
        // An owner's page title is Settings and a cleaner's is Profile. The names are those the
        // newOwner and newCleaner fixtures create.
        assertEquals(main.getString(R.string.Settings), text(main, R.id.txtProfile_page));
        assertEquals("Olive", text(main, R.id.edtProfile_firstname));
        assertEquals("Owner", text(main, R.id.edtProfile_lastname));
        assertEquals(owner, text(main, R.id.edtProfile_email));
        assertEquals(user(owner, 1).getString("phone"), text(main, R.id.edtProfile_phone));
        assertEquals("English", text(main, R.id.txtProfile_language));
        assertEquals("v. 1.0", text(main, R.id.txtProfile_Version));
        assertTrue(((ImageView) view(main, "Profile", R.id.imgProfile_userphoto)).getDrawable() != null);

        ParseUser.logOut();
        String cleaner = newCleaner();
        CleanerMain cleanerMain = profile(cleaner, CleanerMain.class);
        assertEquals(main.getString(R.string.Profile), text(cleanerMain, R.id.txtProfile_page));
        assertEquals("Clara", text(cleanerMain, R.id.edtProfile_firstname));
        assertEquals(cleaner, text(cleanerMain, R.id.edtProfile_email));
    }

    @Test
    public void aCleanerEditsNamesEmailAndANewPhoneAndLogsInWithTheNewEmail() throws Exception {
        CleanerMain main = profile(newCleaner(), CleanerMain.class);
        tap(view(main, "Profile", R.id.txtEdit));
        ((EditText) view(main, "Profile", R.id.edtProfile_firstname)).setText("Cora");
        // Cancel must restore the stored first name and lock the field again.
        tap(view(main, "Profile", R.id.txtCancel));
        assertEquals("Clara", text(main, R.id.edtProfile_firstname));
        assertFalse(view(main, "Profile", R.id.edtProfile_firstname).isEnabled());

        // The email is typed upper-cased, but the wait below expects UserAccess to hold email as
        // built. Logging in later with that spelling must also work.
        String email = unique("moved") + "@example.com", phone = unique("+1");
        tap(view(main, "Profile", R.id.txtEdit));
        assertTrue(view(main, "Profile", R.id.edtProfile_firstname).isEnabled());
        ((EditText) view(main, "Profile", R.id.edtProfile_firstname)).setText("Cora");
        ((EditText) view(main, "Profile", R.id.edtProfile_email)).setText(email.toUpperCase());
        ((EditText) view(main, "Profile", R.id.edtProfile_phone)).setText(phone);
        // A second tap on the Edit label saves, and the label must read Edit again afterwards.
        tap(view(main, "Profile", R.id.txtEdit));
        String username = SingletonCache_UserInfo.getUsername();
        waitFor(() -> { try { return phone.equals(access(username, 1)) && email.equals(access(username, 2)); }
            catch (Exception e) { return false; } });
        // Reading /users/me with the new email as credentials shows the login email itself
        // changed.
        JSONObject user = user(email, 2);
        assertEquals("Cora", user.getString("firstName"));
        assertEquals(phone, user.getString("phone"));
        assertEquals(main.getString(R.string.Edit), text(main, R.id.txtEdit));

        ParseUser.logOut();
        profile(email, CleanerMain.class);
    }

    @Test
    public void anOwnerChangesThePhotoThroughThePicker() throws Exception {
        String owner = newOwner();
        OwnerMain main = profile(owner, OwnerMain.class);
        ImageView photo = (ImageView) view(main, "Profile", R.id.imgProfile_userphoto);
        // The generic drawable is kept so the wait can tell when the picked image has replaced it.
        Drawable generic = photo.getDrawable();
        tap(view(main, "Profile", R.id.txtEdit));
        tap(photo);
        pickPhotos(main, 1);
        waitFor(() -> { // Picasso waits for a frame and batches its results: let time pass
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return photo.getDrawable() != generic;
        });
        // Tapping Edit again saves the photo. The cached ParseFile's URL must equal the one stored
        // on the user.
        tap(view(main, "Profile", R.id.txtEdit));
        waitFor(() -> SingletonCache_UserInfo.getUserphoto() != null);
        assertEquals(user(owner, 1).getJSONObject("photo").getString("url"), SingletonCache_UserInfo.getUserphoto().getUrl());
    }

    @Test
    public void anOwnerTogglesANotificationAndSeesItOnReopening() throws Exception {
        String owner = newOwner();
        OwnerMain main = profile(owner, OwnerMain.class);
        tap(view(main, "Profile", R.id.rlv_notification));
        // Two switches are turned on. The test waits until the server's notification string equals
        // the full expected code, then reopens the screen to check the toggles were read back from
        // it.
        tap(view(main, "notificationFragment", R.id.sw_email_requestAccepted));
        tap(view(main, "notificationFragment", R.id.sw_textmessage_cleanerFinishes));
        waitFor(() -> { try { return "511137".equals(user(owner, 1).getString("notification")); }
            catch (Exception e) { return false; } });
        tap(view(main, "notificationFragment", R.id.imgBack));
        tap(view(main, "Profile", R.id.rlv_notification));
        assertTrue(((ToggleButton) view(main, "notificationFragment", R.id.sw_email_requestAccepted)).isChecked());
        assertFalse(((ToggleButton) view(main, "notificationFragment", R.id.sw_textmessage_requestAccepted)).isChecked());
        assertTrue(((ToggleButton) view(main, "notificationFragment", R.id.sw_textmessage_cleanerFinishes)).isChecked());
    }

    @Test
    public void aCleanersNotificationCodeIsReadIntoTheTogglesAndBuiltBackKeepingTheLastDigit() throws Exception {
        String cleaner = newCleaner();
        // The code is set on the server before login, so the toggles start from "537" rather than
        // any default.
        server("PUT", "/users/" + user(cleaner, 2).getString("objectId"), new JSONObject().put("notification", "537"));
        CleanerMain main = profile(cleaner, CleanerMain.class);
        tap(view(main, "Profile", R.id.rlv_notification));
        assertTrue(((ToggleButton) view(main, "notificationFragment", R.id.swt_email_new_request)).isChecked());
        assertFalse(((ToggleButton) view(main, "notificationFragment", R.id.swt_textmessage_new_request)).isChecked());
        assertFalse(((ToggleButton) view(main, "notificationFragment", R.id.swt_email_request_not_available)).isChecked());
        assertTrue(((ToggleButton) view(main, "notificationFragment", R.id.swt_textmessage_request_not_available)).isChecked());
        tap(view(main, "notificationFragment", R.id.swt_email_request_not_available));
        // The first tap is checked in the cache at once. It must change only the middle digit, 537
        // to 577, with the other digits kept.
        assertEquals("577", SingletonCache_UserInfo.getCleanerNotification());
        tap(view(main, "notificationFragment", R.id.swt_email_new_request));
        tap(view(main, "notificationFragment", R.id.swt_textmessage_request_not_available));
        // The two further taps must end in "157" on the server; the last digit stays 7 through
        // every change.
        waitFor(() -> { try { return "157".equals(user(cleaner, 2).getString("notification")); }
            catch (Exception e) { return false; } });
    }

    @Test
    public void anOwnerPicksGermanAndTheAppRestartsInIt() throws Exception {
        String owner = newOwner();
        OwnerMain main = profile(owner, OwnerMain.class);
        tap(view(main, "Profile", R.id.txtProfile_language));
        ListView list = (ListView) view(main, "changeLanguageFragment", android.R.id.list);
        // getView builds a row for position 5 because performItemClick needs a view and the list
        // has not been laid out. The test expects position 5 to be German. Choosing it must finish
        // the activity, and LoginMain then starts a new OwnerMain.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
        assertTrue(main.isFinishing());
        destroyFinished();
        LoginMain login = next(main, LoginMain.class);
        shadowOf(Looper.getMainLooper()).idle();
        OwnerMain restarted = next(login, OwnerMain.class);
        click(restarted, R.id.profile_layout);
        assertEquals("German", text(restarted, R.id.txtProfile_language));
        // German must be applied in four places: the app configuration, the Language preference,
        // the cached Parse code and the server user.
        assertEquals("de", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        assertEquals("de", RuntimeEnvironment.getApplication().getSharedPreferences("Language", 0).getString("LANGUAGE", null));
        assertEquals("de", LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(), restarted));
        waitFor(() -> { try { return "de".equals(user(owner, 1).getString("language")); } catch (Exception e) { return false; } });
        tap(view(restarted, "Profile", R.id.txtProfile_language));
        list = (ListView) view(restarted, "changeLanguageFragment", android.R.id.list);
        // Only the chosen row shows the check mark; row 1 is the sample of an unchosen one.
        assertEquals(View.VISIBLE, list.getAdapter().getView(5, null, list)
                .findViewById(R.id.imgOwner_Jobs_JobDetail_ChangeLocation_Listview_Check).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list)
                .findViewById(R.id.imgOwner_Jobs_JobDetail_ChangeLocation_Listview_Check).getVisibility());
    }

    @Test
    public void languageCodesMapBetweenParseAndroidAndNames() {
        // The login form is used only as a Context. The cases show that "zh-Hant" maps to Chinese,
        // "pt-BR" to "pt", "default" to "en", and an unknown "XX" to "xx".
        Activity a = loginForm();
        assertEquals("Chinese", LanguageCodeConversion.ParseCodeToName("zh-Hant", a));
        assertEquals("Portuguese", LanguageCodeConversion.ParseCodeToName("pt", a));
        assertEquals("pt", LanguageCodeConversion.ParseCodeToAndroidCode("pt-BR", a));
        assertEquals("en", LanguageCodeConversion.ParseCodeToAndroidCode("default", a));
        assertEquals("xx", LanguageCodeConversion.ParseCodeToAndroidCode("XX", a));
    }

    @Test
    public void aCleanerAsksForAPasswordResetMail() throws Exception {
        String cleaner = newCleaner();
        CleanerMain main = profile(cleaner, CleanerMain.class);
        tap(view(main, "Profile", R.id.rlv_change_password));
        // The reset screen is prefilled with the cleaner's email. Send must show the toast, remove
        // the fragment and leave a mail addressed to that email.
        assertEquals(cleaner, ((TextView) view(main, "changePasswordFragment", R.id.edtEnterEmail)).getText().toString());
        tap(view(main, "changePasswordFragment", R.id.txtSend));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.we_will_send_you_an_email_with_further_instructions_to_reset_your_password),
                ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("changePasswordFragment"));
        assertTrue(fileFor("mail", "\"to\": \"" + cleaner + "\""));
    }

    @Test
    public void helpOpensTheBrowserAtTheHelpUrl() throws Exception {
        OwnerMain main = profile(newOwner(), OwnerMain.class);
        tap(view(main, "Profile", R.id.rlvProfile_Help));
        // Help must start an ACTION_VIEW intent whose data is the HelpURL string.
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(main.getString(R.string.HelpURL), browser.getDataString());
    }

    @Test
    public void signingOutClearsTheUserAndTheOtherRoleLogsInAfresh() throws Exception {
        String owner = newOwner();
        OwnerMain main = profile(owner, OwnerMain.class);
        // The flag is awaited so that seeing it false after sign-out proves sign-out reset it.
        waitFor(SingletonCache_Owner::isPropertyRetrieved);
        tap(view(main, "Profile", R.id.btn_signout));
        assertNull(ParseUser.getCurrentUser());
        assertNull(ParseInstallation.getCurrentInstallation().get("user"));
        assertFalse(SingletonCache_Owner.isPropertyRetrieved());
        // After sign-out the stored language is expected to be the text "null", not a missing
        // value.
        assertEquals("null", main.getSharedPreferences("Language", 0).getString("LANGUAGE", null));
        assertTrue(main.isFinishing());
        destroyFinished();
        Splash splash = next(main, Splash.class);
        // Time is advanced so Splash's delayed start of LoginMain runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        LoginMain login = next(splash, LoginMain.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.findViewById(R.id.btn_login).isShown());

        String cleaner = newCleaner();
        type(login, R.id.edt_input_email, cleaner);
        type(login, R.id.edt_input_password, PASSWORD);
        click(login, R.id.btn_login);
        // The login completes asynchronously. Only after LoginMain finishes is CleanerMain
        // started, with role 2 cached for the cleaner.
        waitFor(login::isFinishing);
        CleanerMain cleanerMain = next(login, CleanerMain.class);
        click(cleanerMain, R.id.profile_layout);
        assertEquals(cleaner, text(cleanerMain, R.id.edtProfile_email));
        assertEquals(2, SingletonCache_UserInfo.getRole());
    }
}
