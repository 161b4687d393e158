/*
 * Robolectric tests for app start and login. The splash hands over to LoginMain once main-looper
 * time passes, and the login button becomes enabled only when both fields are filled. Recreating
 * LoginMain must leave exactly one MainFragment_Login. Wi-Fi disconnected with no mobile network
 * counts as offline. Owners and cleaners each reach their own main screen, and a wrong password
 * shows an error toast.
 */
package com.obrilix.properly;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.MainActivity.LoginMain;
import com.obrilix.properly.MainActivity.MainFragment_Login;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.MainActivity.Splash;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndLoginTest extends AppTestBase {

    @Test
    public void splashOpensTheLoginFormWhoseButtonNeedsBothFields() {
        Splash splash = launch(Splash.class, null);
        // The splash finishes only after a delay, so the test advances the main looper by 800 ms
        // before checking it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        assertTrue(splash.isFinishing());
        LoginMain login = next(splash, LoginMain.class);
        // Idling lets the login form get attached before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        View button = login.findViewById(R.id.btn_login);
        // The button stays disabled with neither field filled and with only the email filled, and
        // becomes enabled only once the password is typed too.
        assertFalse(button.isEnabled());
        type(login, R.id.edt_input_email, "someone@example.com");
        assertFalse(button.isEnabled());
        type(login, R.id.edt_input_password, PASSWORD);
        assertTrue(button.isEnabled());
    }

    @Test
    public void aRecreatedLoginScreenKeepsOneForm() {
        // setup runs the activity up to resumed, and recreate rebuilds it as a configuration
        // change would; any fragment restored next to a freshly added one would count twice.
        ActivityController<LoginMain> controller = Robolectric.buildActivity(LoginMain.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int forms = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) if (f instanceof MainFragment_Login) forms++;
        // The activity is torn down before the assert, so a failing count still leaves nothing
        // running for later tests.
        controller.pause().stop().destroy();
        assertEquals(1, forms);
    }

    @Test
    public void aTabletWithNoMobileRadioAndWifiOffIsToldItIsOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi reports DISCONNECTED and there is no mobile network info at all, as on a tablet
        // without a radio; both together must read as offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        LoginMain login = loginForm();
        type(login, R.id.edt_input_email, "someone@example.com");
        type(login, R.id.edt_input_password, PASSWORD);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.nointernetconnection), ShadowToast.getTextOfLatestToast());
        // The offline toast is read at once, and LoginMain must stay open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void anOwnerLogsInToOwnerMain() throws Exception {
        // logIn returns the activity that follows the login; its tab bar must be visible.
        OwnerMain main = logIn(newOwner(), OwnerMain.class);
        assertTrue(main.findViewById(R.id.lny_tab).isShown());
    }

    @Test
    public void aCleanerLogsInToCleanerMain() throws Exception {
        CleanerMain main = logIn(newCleaner(), CleanerMain.class);
        assertTrue(main.findViewById(R.id.lny_tab).isShown());
    }

    @Test
    public void aWrongPasswordShowsTheErrorToast() throws Exception {
        String email = newOwner();
        LoginMain login = loginForm();
        type(login, R.id.edt_input_email, email);
        type(login, R.id.edt_input_password, "wrong-password");
        click(login, R.id.btn_login);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // A wrong password must show the credentials toast and leave the login screen open.
        assertEquals(login.getString(R.string.please_check_your_username_and_password), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
