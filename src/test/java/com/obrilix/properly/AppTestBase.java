package com.obrilix.properly;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;

import com.obrilix.properly.MainActivity.LoginMain;
import com.parse.ParseReset;

import net.yazeed44.imagepicker.PickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the Parse Server stand-in (stubs/parse-server). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String SERVER = "http://localhost:1337/parse";
    static final String MASTER_KEY = System.getenv().getOrDefault("PARSE_MASTER_KEY", "properly-master-key");
    static final String PASSWORD = "secret123";

    private static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Lets the app's requests under way finish in this test, not in the next one, ends the
     * activities the test started, as the system would, then resets Parse.
     */
    @After
    public void tearDown() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 10 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            quiet = ParseReset.idle() ? quiet + 1 : 0;
        }
        for (int i = started.size() - 1; i >= 0; i--) {
            try { started.get(i).pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        started.clear();
        ParseReset.reset();
    }

    /** Destroys the activities that finished, as the system would. */
    static void destroyFinished() {
        for (ActivityController<?> c : started)
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
    }

    /** Whether a file that the stand-in wrote in its mail or push folder holds all these texts. */
    static boolean fileFor(String folder, String... needles) {
        for (File f : new File("stubs/parse-server/" + folder).listFiles()) {
            try {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                if (Arrays.stream(needles).allMatch(text::contains)) return true;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return false;
    }

    static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Runs the main looper until the condition holds: Parse answers on its own threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** A REST call to the stand-in with the master key, as data is made outside the app. */
    static JSONObject server(String method, String path, JSONObject body) throws Exception {
        return server(method, path, body, null);
    }

    /** With a session token, the call is that user's; without, the master key's. */
    static JSONObject server(String method, String path, JSONObject body, String session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        if (session == null) c.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        else {
            c.setRequestProperty("X-Parse-Client-Key", "YOUR_PARSE_CLIENT_KEY");
            c.setRequestProperty("X-Parse-Session-Token", session);
        }
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        }
        boolean ok = c.getResponseCode() < 400;
        try (Scanner s = new Scanner(ok ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A")) {
            String answer = s.hasNext() ? s.next() : "{}";
            if (!ok) throw new IllegalStateException(path + ": " + answer);
            return new JSONObject(answer);
        }
    }

    static String unique(String name) {
        return name + System.nanoTime();
    }

    /** An invited owner signed up through Cloud signUpOwner; returns the email. */
    static String newOwner() throws Exception {
        String email = unique("owner") + "@example.com";
        server("POST", "/classes/InvitedUser", new JSONObject().put("email", email));
        server("POST", "/functions/signUpOwner", new JSONObject().put("email", email).put("password", PASSWORD)
                .put("firstName", "Olive").put("lastName", "Owner").put("phone", unique("+1")));
        return email;
    }

    /** The username that usernameForAccess finds for this email and role. */
    static String username(String email, int role) throws Exception {
        return server("POST", "/functions/usernameForAccess", new JSONObject().put("value", email).put("role", role))
                .getJSONObject("result").getString("username");
    }

    /** The session token of a user, logged in by its email through usernameForAccess. */
    static String session(String email, int role) throws Exception {
        return server("POST", "/login", new JSONObject().put("username", username(email, role)).put("password", PASSWORD))
                .getString("sessionToken");
    }

    static JSONArray find(String className, JSONObject where) throws Exception {
        return server("GET", "/classes/" + className + "?where=" + URLEncoder.encode(where.toString(), "UTF-8"), null)
                .getJSONArray("results");
    }

    /** A Parse Date value. */
    static JSONObject date(long millis) throws Exception {
        return new JSONObject().put("__type", "Date").put("iso", Instant.ofEpochMilli(millis).toString());
    }

    /** A JPEG uploaded to the stand-in, as a Parse File value. */
    static JSONObject photo() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/files/photo.jpg").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        c.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        c.setRequestProperty("Content-Type", "image/jpeg");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next()).put("__type", "File");
        }
    }

    /** A cleaner that an owner added as a contact (Cloud addContact2); returns its username. */
    static String newContact(String ownerEmail, String cleanerEmail) throws Exception {
        return server("POST", "/functions/addContact2", new JSONObject().put("firstName", "Clara").put("lastName", "Cleaner")
                .put("email", cleanerEmail).put("sendInvite", false), session(ownerEmail, 1))
                .getJSONObject("result").getJSONObject("user").getString("username");
    }

    /** A cleaner added by a new owner and activated (Cloud activateCleaner); returns the email. */
    static String newCleaner() throws Exception {
        String email = unique("cleaner") + "@example.com";
        String username = newContact(newOwner(), email);
        server("POST", "/functions/activateCleaner", new JSONObject().put("username", username).put("password", PASSWORD)
                .put("firstName", "Clara").put("lastName", "Cleaner").put("email", email));
        return email;
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return launch(expected, intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Pulls to refresh: calls the listener that the app set on that SwipeRefreshLayout. */
    static void pull(Activity a, int id) {
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(a.findViewById(id), "mListener");
        listener.onRefresh();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("not enabled", v.isEnabled());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts count new photos in the public Pictures folder, picks them in the picker that the
     * activity started (PickerActivity) and hands its result back to the activity.
     */
    static String[] pickPhotos(Activity from, int count) throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (int i = 0; i < count; i++) {
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            image.getGraphics().fillRect(0, 0, 40 * (i + 1), 90);
            ImageIO.write(image, "jpg", new File(pictures, unique("photo") + ".jpg"));
        }
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertTrue("no picker started", request != null);
        PickerActivity picker = launch(PickerActivity.class, request.intent);
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        for (int i = 0; i < count; i++) grid.performItemClick(null, grid.getCount() - count + i, 0);
        root.getChildAt(0).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(from).receiveResult(request.intent, shadowOf(picker).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        return result.getStringArrayExtra("pickedImagesKey");
    }

    /** The login form: LoginMain as Splash opens it. */
    static LoginMain loginForm() {
        LoginMain login = launch(LoginMain.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Logs in through the login form and returns the main screen that opens. */
    static <T extends Activity> T logIn(String email, Class<T> main) {
        LoginMain login = loginForm();
        type(login, R.id.edt_input_email, email);
        type(login, R.id.edt_input_password, PASSWORD);
        click(login, R.id.btn_login);
        waitFor(() -> login.isFinishing());
        return next(login, main);
    }
}
