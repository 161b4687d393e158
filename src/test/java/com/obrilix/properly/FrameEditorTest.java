/*
 * Tests the owner's frame editor for a job's Cleaning process, together with the note screen,
 * coordinate conversion, mark names and pin decoding behind it. newJob() stores a job whose
 * Cleaning has two frames, and openFrame() walks the UI to the editor. The tests then act on pager
 * pages found by tag, on pin views tagged with their pin object, and on drag events built by
 * reflection. They check both the in-memory model in CurrentProcessList.processList and the JSON
 * saved on the server. Another group of tests rebuilds the editor from SharedPreferences, as after
 * process death, and checks how it loads, saves and fails. The last tests call the conversion and
 * decoding helpers directly, setting CoordinateConversion's static screen size first.
 */
package com.obrilix.properly;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.style.ImageSpan;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.OwnerActivities.Owner_CleaningFrame_FullScreen;
import com.obrilix.properly.OwnerActivities.Owner_CleaningFrame_TaskNote;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningFrame;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningPin;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningPinAttachment;
import com.obrilix.properly.PinProcessing.NameConversionV1toV2;
import com.obrilix.properly.PinProcessing.PinMarkProcessing;
import com.obrilix.properly.PinProcessing.PinPositionProcessing;
import com.obrilix.properly.SingletonCache.CurrentProcessList;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.parse.ParseReset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FrameEditorTest extends AppTestBase {

    /** A job of the owner whose Cleaning process has two frames, the first with one vacuum pin; returns the job id. */
    static String newJob(String email) throws Exception {
        // Resolves the username that owns this email, which the Property and Job rows reference.
        String username = server("POST", "/functions/usernameForAccess", new JSONObject().put("value", email).put("role", 1))
                .getJSONObject("result").getString("username");
        String propertyId = server("POST", "/classes/Property", new JSONObject().put("OwnerId", username).put("Nickname", "Loft")
                .put("Address", new JSONObject().put("street", "1 Main St").put("apt", "").put("city", "Town"))).getString("objectId");
        JSONArray frames = new JSONArray();
        // Frame 0 gets a single vacuum pin at {284, 160} and frame 1 gets none, so the tests can
        // drop new marks on an empty frame.
        for (int i = 0; i < 2; i++) {
            JSONArray pins = new JSONArray();
            if (i == 0) pins.put(new JSONObject().put("Center", "{284, 160}").put("Done", false).put("DoneImageName", "")
                    .put("ImageName", "vacuum").put("Note", "").put("Verify", false));
            // The upload's response, tagged as a File, becomes the frame's ImageFile.
            frames.put(new JSONObject().put("ImageFile", server("POST", "/files/frame.jpg", new JSONObject()).put("__type", "File"))
                    .put("Title", "Room " + i).put("IsVerificationNeeded", false).put("ALAssetURL", "").put("Pins", pins));
        }
        return server("POST", "/classes/Job", new JSONObject().put("ownername", username).put("JobTitle", "Weekly").put("PropertyId", propertyId)
                .put("Access", new JSONArray()).put("Preparation", new JSONArray()).put("Cleaning", frames).put("Finish", new JSONArray()))
                .getString("objectId");
    }

    /** Jobs tab → the job → its Cleaning row → a frame of the grid. */
    static Owner_CleaningFrame_FullScreen openFrame(OwnerMain main, int frame) {
        // The job list is built only after both caches have loaded.
        waitFor(() -> SingletonCache_Owner.isJobRetrieved() && SingletonCache_Owner.isPropertyRetrieved());
        click(main, R.id.jobs_layout);
        ListView jobs = (ListView) main.findViewById(R.id.contentJob).findViewById(android.R.id.list);
        // The list is expected to hold two rows, and position 1 is the one that opens the job.
        waitFor(() -> jobs.getAdapter() != null && jobs.getAdapter().getCount() == 2);
        jobs.performItemClick(null, 1, 0);
        idle();
        ((LinearLayout) main.findViewById(R.id.llOwner_Jobs_JobDetail_Process)).getChildAt(2).performClick();
        idle();
        ((GridView) main.findViewById(R.id.grdOwner_Jobs_JobDetail_IndiProcess_GridView)).performItemClick(null, frame, 0);
        Owner_CleaningFrame_FullScreen fs = next(main, Owner_CleaningFrame_FullScreen.class);
        idle();
        return fs;
    }

    /**
     * Moves the main looper's clock on 250 ms and returns true, so it can lead a waitFor condition
     * with &&. Work that is timed on the clock then makes progress between checks.
     */
    static boolean later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return true;
    }

    /**
     * Pages are tagged with their frame index (boxed), and findViewWithTag compares tags with
     * equals. The result is null for a page the pager has not built.
     */
    static ViewGroup page(int frame) {
        return (ViewGroup) Owner_CleaningFrame_FullScreen.viewPager.findViewWithTag(frame);
    }

    /**
     * The shared static model the editor works on. Edits show up here before anything is saved.
     */
    static OwnerObject_CleaningFrame frame(int frame) {
        return CurrentProcessList.processList.get(frame);
    }

    /** The pin's image, which takes the taps and long-presses. */
    static View pinImage(OwnerObject_CleaningPin pin, int frame) {
        // Pin containers are tagged with their pin object. The image is the first child of the
        // container's first child.
        return ((ViewGroup) ((ViewGroup) page(frame).findViewWithTag(pin)).getChildAt(0)).getChildAt(0);
    }

    /** A drag event as the system hands it to the editor's drop area. */
    static void drag(Owner_CleaningFrame_FullScreen fs, int action, int x, int y) {
        // DragEvent has no public constructor, so one is made by reflection and its private action
        // and position fields are set. The drop area's callDragEventHandler then hands it to that
        // view's drag handling as the system would. Each call leaves the looper idle.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        ReflectionHelpers.setField(event, "mX", (float) x);
        ReflectionHelpers.setField(event, "mY", (float) y);
        ReflectionHelpers.callInstanceMethod(fs.findViewById(R.id.rlvOwner_NewJob_Background), "callDragEventHandler",
                ReflectionHelpers.ClassParameter.from(DragEvent.class, event));
        idle();
    }

    /** Presses the mop mark of the bar at (100, 300) and holds it, which starts its drag. */
    static void longPressMop(Owner_CleaningFrame_FullScreen fs) {
        // Child 3 of the marks bar is the mop mark.
        View mop = ((ViewGroup) fs.findViewById(R.id.lnyScrollView)).getChildAt(3);
        long now = SystemClock.uptimeMillis();
        // The ACTION_DOWN records where the press happened; the long click then starts the drag.
        mop.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        mop.performLongClick();
    }

    /**
     * Converts a screen point to the reference coordinates, in the same "{x, y}" form that pins
     * store in Center.
     */
    static String center(int x, int y) {
        Point p = PinPositionProcessing.convertLocalCoordinateToParseCoordinate(x, y);
        return "{" + p.x + ", " + p.y + "}";
    }

    @Test
    public void browseTheFrames() throws Exception {
        String email = newOwner();
        newJob(email);
        Owner_CleaningFrame_FullScreen fs = openFrame(logIn(email, OwnerMain.class), 0);
        assertEquals(0, Owner_CleaningFrame_FullScreen.viewPager.getCurrentItem());
        View photo = page(0).findViewById(R.id.imgOwner_SettingJob_Skin_BackgroundImage);
        assertEquals(CoordinateConversion.getDEVICE_WIDTH(), photo.getLayoutParams().width);
        // The photo is sized 16:9 to the device width. For example, a width of 1080 gives (int)
        // 607.5 = 607.
        assertEquals((int) (CoordinateConversion.getDEVICE_WIDTH() * 0.5625f), photo.getLayoutParams().height);
        assertEquals("Room 0", ((EditText) page(0).findViewWithTag("FRAME_TITLE")).getText().toString());
        assertFalse(((ToggleButton) page(0).findViewById(R.id.swtOwner_SettingJob_Skin_VerifySwitch)).isChecked());
        OwnerObject_CleaningPin pin = frame(0).getPins().get(0);
        Point at = PinPositionProcessing.convertParseCoordinateToLocalCoordinate(284, 160);
        View container = page(0).findViewWithTag(pin);
        // The pin container is placed so that the stored point sits at the pin's width and height
        // offsets, hence the subtraction. The tolerance of 0.5 allows for float positions.
        assertEquals(at.x - CoordinateConversion.getRLPinWidthWithOptionPx(), container.getX(), 0.5);
        assertEquals(at.y - CoordinateConversion.getRLPinHeightWithOptionPx(), container.getY(), 0.5);

        Owner_CleaningFrame_FullScreen.viewPager.setCurrentItem(1);
        idle();
        assertEquals("Room 1", ((EditText) page(1).findViewWithTag("FRAME_TITLE")).getText().toString());

        View bar = fs.findViewById(R.id.rlvOwner_NewJob_ScrollView);
        // A tap on the page hides the marks bar, leaving 1 pixel showing, and the next tap brings
        // it back. Two seconds of clock let each animation finish.
        page(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(-(bar.getHeight() - 1), ((RelativeLayout.LayoutParams) bar.getLayoutParams()).bottomMargin);
        page(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ((RelativeLayout.LayoutParams) bar.getLayoutParams()).bottomMargin);
    }

    @Test
    public void putAMarkOnThePhoto() throws Exception {
        String email = newOwner();
        newJob(email);
        Owner_CleaningFrame_FullScreen fs = openFrame(logIn(email, OwnerMain.class), 1);
        longPressMop(fs);
        idle();
        // A point at the left edge, halfway down the screen.
        int x = 5, y = CoordinateConversion.getDEVICE_HEIGHT() / 2;
        drag(fs, DragEvent.ACTION_DRAG_LOCATION, x, y);
        drag(fs, DragEvent.ACTION_DROP, x, y);
        assertEquals(1, frame(1).getPins().size());
        OwnerObject_CleaningPin pin = frame(1).getPins().get(0);
        assertEquals("mop", pin.getImageName());
        assertEquals(center(x, y), pin.getCenter());
        // A mark dropped at this spot is expected to be rotated 90 degrees.
        assertEquals(90f, page(1).findViewWithTag(pin).getRotation(), 0);
    }

    @Test
    public void moveAndDeleteAPin() throws Exception {
        String email = newOwner();
        newJob(email);
        Owner_CleaningFrame_FullScreen fs = openFrame(logIn(email, OwnerMain.class), 0);
        OwnerObject_CleaningPin pin = frame(0).getPins().get(0);
        pinImage(pin, 0).performLongClick();
        idle();
        // While a pin is dragged, its view is taken off the page.
        assertNull(page(0).findViewWithTag(pin));
        drag(fs, DragEvent.ACTION_DRAG_LOCATION, 200, 150);
        drag(fs, DragEvent.ACTION_DROP, 200, 150);
        assertEquals(center(200, 150), pin.getCenter());
        // The new x is the drop point minus the pin's width offset, as with the positions read
        // from storage.
        assertEquals(200 - CoordinateConversion.getRLPinWidthWithOptionPx(), page(0).findViewWithTag(pin).getX(), 0.5);

        pinImage(pin, 0).performClick();
        ViewGroup shown = (ViewGroup) ((ViewGroup) page(0).findViewWithTag(pin)).getChildAt(0);
        // A tap on the pin shows its options. Child 2 is the delete option, and btnCamera on the
        // dialog confirms the delete.
        assertEquals(View.VISIBLE, shown.getChildAt(2).getVisibility());
        shown.getChildAt(2).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnCamera).performClick();
        idle();
        assertTrue(frame(0).getPins().isEmpty());
        assertNull(page(0).findViewWithTag(pin));
    }

    @Test
    public void typeATitleAndSwitchVerification() throws Exception {
        String email = newOwner();
        newJob(email);
        openFrame(logIn(email, OwnerMain.class), 1);
        ((EditText) page(1).findViewWithTag("FRAME_TITLE")).setText("Bathroom");
        page(1).findViewById(R.id.swtOwner_SettingJob_Skin_VerifySwitch).performClick();
        // Title and switch changes go straight into the model without a save, and the other frame
        // is left as it was.
        assertEquals("Bathroom", frame(1).getTitle());
        assertTrue(frame(1).isVerificationNeeded());
        assertEquals("Room 0", frame(0).getTitle());
        assertFalse(frame(0).isVerificationNeeded());
    }

    /**
     * Wraps checked exceptions, so the server read can be used inside the waitFor lambdas.
     */
    static JSONArray cleaning(String jobId) {
        try {
            return server("GET", "/classes/Job/" + jobId, null).getJSONArray("Cleaning");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void saveWritesTheProcessAndEveryScreenShowsIt() throws Exception {
        String email = newOwner();
        String jobId = newJob(email);
        OwnerMain main = logIn(email, OwnerMain.class);
        Owner_CleaningFrame_FullScreen fs = openFrame(main, 1);
        View mop = ((ViewGroup) fs.findViewById(R.id.lnyScrollView)).getChildAt(3);
        // No ACTION_DOWN precedes this long click, unlike longPressMop; the drag is placed by its
        // own location and drop events.
        mop.performLongClick();
        drag(fs, DragEvent.ACTION_DRAG_LOCATION, 200, 150);
        drag(fs, DragEvent.ACTION_DROP, 200, 150);
        ((EditText) page(1).findViewWithTag("FRAME_TITLE")).setText("Bathroom");
        page(1).findViewById(R.id.swtOwner_SettingJob_Skin_VerifySwitch).performClick();
        click(fs, R.id.txtOwner_NewJob_Save);
        // The editor finishes at once and the upload continues in the background, hence the wait
        // below.
        assertTrue(fs.isFinishing());

        waitFor(() -> cleaning(jobId).optJSONObject(1).optJSONArray("Pins").length() == 1);
        JSONObject saved = cleaning(jobId).getJSONObject(1);
        assertEquals("Bathroom", saved.getString("Title"));
        assertTrue(saved.getBoolean("IsVerificationNeeded"));
        JSONObject pin = saved.getJSONArray("Pins").getJSONObject(0);
        assertEquals("mop", pin.getString("ImageName"));
        assertEquals(center(200, 150), pin.getString("Center"));
        assertEquals("", pin.getString("Note"));
        assertFalse(pin.getBoolean("Done"));
        // Saving frame 1 leaves frame 0's stored pin exactly as newJob wrote it.
        assertEquals("{284, 160}", cleaning(jobId).getJSONObject(0).getJSONArray("Pins").getJSONObject(0).getString("Center"));

        ListView jobs = (ListView) main.findViewById(R.id.contentJob).findViewById(android.R.id.list);
        idle();
        // The job's row is expected to read 2 tasks after the save, with one pin now in each
        // frame.
        assertEquals("2 " + main.getString(R.string.tasks), ((TextView) jobs.getChildAt(1).findViewById(R.id.txtOwner_Job_steps)).getText().toString());

        main.onBackPressed();
        idle();
        main.onBackPressed();
        idle();
        // Clearing the flag and pulling the job list makes the next openFrame wait for a fresh
        // load from the server rather than the cached jobs.
        SingletonCache_Owner.setJobRetrieved(false);
        pull(main, R.id.swipeContainer_OwnerJob);
        waitFor(SingletonCache_Owner::isJobRetrieved);
        openFrame(main, 1);
        assertEquals(1, frame(1).getPins().size());
        assertNotNull(page(1).findViewWithTag(frame(1).getPins().get(0)));
        assertEquals(1, frame(0).getPins().size());
    }

    /** The editor as it comes back after its process was killed: the frames of the job's Cleaning are loaded again from the server. */
    static Owner_CleaningFrame_FullScreen reloaded(String jobId) {
        // Empties the model and writes the preferences the editor reads to find its job and
        // process. commit() writes them synchronously, so they are in place before launch.
        CurrentProcessList.processList = new ArrayList<>();
        RuntimeEnvironment.getApplication().getSharedPreferences("OwnerJobProgress", 0).edit()
                .putString("jobId", jobId).putString("cleanType", "Cleaning").putInt("playerLevel", 0).commit();
        return launch(Owner_CleaningFrame_FullScreen.class, null);
    }

    static void settle() throws InterruptedException {
        // Loops until ParseReset.idle() has reported true on 10 checks in a row, about 20 ms
        // apart. Any busy check resets the count to zero.
        for (int quiet = 0; quiet < 10; Thread.sleep(20)) {
            idle();
            quiet = ParseReset.idle() ? quiet + 1 : 0;
        }
    }

    /**
     * Replaces the job's ACL. An empty object grants no public access, and {"*": {"read": true}}
     * grants read only.
     */
    static void acl(String jobId, JSONObject acl) throws Exception {
        server("PUT", "/classes/Job/" + jobId, new JSONObject().put("ACL", acl));
    }

    @Test
    public void aReloadedEditorWhoseJobDidNotLoadLeavesTheSavedFramesAlone() throws Exception {
        String email = newOwner();
        String jobId = newJob(email);
        logIn(email, OwnerMain.class);
        // With the job unreadable, the reloaded editor cannot load any frames.
        acl(jobId, new JSONObject());
        Owner_CleaningFrame_FullScreen fs = reloaded(jobId);
        settle();
        acl(jobId, new JSONObject().put("*", new JSONObject().put("read", true).put("write", true)));
        // The pause happens after access is restored, and the stored job is expected to keep its
        // two frames rather than be replaced by the editor's empty list.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(fs);
        settle();
        assertEquals(2, cleaning(jobId).length());
    }

    @Test
    public void aReloadedEditorUploadsOnItsTimerAndStaysOpen() throws Exception {
        String email = newOwner();
        String jobId = newJob(email);
        logIn(email, OwnerMain.class);
        Owner_CleaningFrame_FullScreen fs = reloaded(jobId);
        waitFor(() -> CurrentProcessList.processList.size() == 2 && page(0) != null);
        ((EditText) page(0).findViewWithTag("FRAME_TITLE")).setText("Hall");
        // Runs one tick of the editor's update task directly instead of waiting for its timer.
        fs.new TimerTask_UpdateProcess().run();
        waitFor(() -> "Hall".equals(cleaning(jobId).optJSONObject(0).optString("Title")));
        assertFalse(fs.isFinishing());
    }

    @Test
    public void aReloadedEditorWithAFrameWithoutPhotoEndsItsSpinnerOnSave() throws Exception {
        String email = newOwner();
        String jobId = newJob(email);
        JSONArray frames = cleaning(jobId);
        // Frame 1 loses its photo on the server before the editor reloads it.
        frames.getJSONObject(1).remove("ImageFile");
        server("PUT", "/classes/Job/" + jobId, new JSONObject().put("Cleaning", frames));
        logIn(email, OwnerMain.class);
        Owner_CleaningFrame_FullScreen fs = reloaded(jobId);
        waitFor(() -> CurrentProcessList.processList.size() == 2);
        click(fs, R.id.txtOwner_NewJob_Save);
        // The save's progress dialog is expected to close even though one frame has no photo.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aReloadedEditorWhoseSaveFailsSaysSoAndStaysOpen() throws Exception {
        String email = newOwner();
        String jobId = newJob(email);
        logIn(email, OwnerMain.class);
        Owner_CleaningFrame_FullScreen fs = reloaded(jobId);
        waitFor(() -> CurrentProcessList.processList.size() == 2);
        // First the job is neither readable nor writable, then it is read-only. In both cases the
        // save must fail, show the error toast, close its dialog and leave the editor open.
        for (JSONObject acl : new JSONObject[]{new JSONObject(), new JSONObject().put("*", new JSONObject().put("read", true))}) {
            acl(jobId, acl);
            // Clears earlier toasts, so the check below sees this attempt's toast.
            ShadowToast.reset();
            click(fs, R.id.txtOwner_NewJob_Save);
            ContactsTest.toast(fs, R.string.sorry_something_went_wrong_please_try_again_later);
            assertFalse(ShadowDialog.getLatestDialog().isShowing() || fs.isFinishing());
        }
        acl(jobId, new JSONObject().put("*", new JSONObject().put("read", true).put("write", true)));
        click(fs, R.id.txtOwner_NewJob_Save);
        // With full access restored, the same editor saves and finishes.
        waitFor(fs::isFinishing);
    }

    static Owner_CleaningFrame_TaskNote openNote(Owner_CleaningFrame_FullScreen fs, OwnerObject_CleaningPin pin) {
        pinImage(pin, 0).performClick();
        ((ViewGroup) ((ViewGroup) page(0).findViewWithTag(pin)).getChildAt(0)).getChildAt(3).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(fs);
        Owner_CleaningFrame_TaskNote note = next(fs, Owner_CleaningFrame_TaskNote.class);
        idle();
        return note;
    }

    /** For each photo shown in the note, in order: how many quarters of its width are white (the n-th picked photo has n). */
    static List<Integer> shownPhotos(EditText text) {
        List<Integer> photos = new ArrayList<>();
        for (ImageSpan span : text.getText().getSpans(0, text.length(), ImageSpan.class)) {
            Bitmap b = ((BitmapDrawable) span.getDrawable()).getBitmap();
            // Samples the middle row of each span's bitmap, keeping only the RGB bits.
            photos.add(whiteQuarters(x -> b.getPixel((int) (x * b.getWidth()), b.getHeight() / 2) & 0xffffff));
        }
        return photos;
    }

    static int whiteQuarters(java.util.function.DoubleToIntFunction rgbAt) {
        int white = 0;
        // Samples the centres of the four quarters, at x = 0.125, 0.375, 0.625 and 0.875, and
        // counts those whose lowest byte (blue) is above 128. For example, a photo white on its
        // left half gives 2.
        for (double x = 0.125; x < 1; x += 0.25) if ((rgbAt.applyAsInt(x) & 0xff) > 128) white++;
        return white;
    }

    /** The same count for each photo file that the pin's Attachment on the server names, in order. */
    static List<Integer> savedPhotos(String jobId) throws Exception {
        List<Integer> photos = new ArrayList<>();
        JSONArray images = cleaning(jobId).getJSONObject(0).getJSONArray("Pins").getJSONObject(0).getJSONObject("Attachment").getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
            // Reads each saved file over HTTP. getRGB includes alpha, but only the low byte is
            // tested.
            BufferedImage b = ImageIO.read(new URL(images.getJSONObject(i).getString("url")));
            photos.add(whiteQuarters(x -> b.getRGB((int) (x * b.getWidth()), b.getHeight() / 2)));
        }
        return photos;
    }

    static int placeholders(EditText text) {
        return text.getText().toString().split("\uFFFC", -1).length - 1;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPinsTaskNoteWithPhotos() throws Exception {
        String email = newOwner();
        String jobId = newJob(email);
        Owner_CleaningFrame_FullScreen fs = openFrame(logIn(email, OwnerMain.class), 0);
        OwnerObject_CleaningPin pin = frame(0).getPins().get(0);
        Owner_CleaningFrame_TaskNote note = openNote(fs, pin);
        EditText text = (EditText) note.findViewById(R.id.editText2);
        text.setText("Wipe the shelf");
        // Placing the cursor at the end puts the picked photos after the text.
        text.setSelection(text.length());
        click(note, R.id.imageView7);
        pickPhotos(note, 3);
        waitFor(() -> placeholders(text) == 3);
        assertEquals(Arrays.asList(1, 2, 3), shownPhotos(text));
        String written = text.getText().toString();
        click(note, R.id.textView15);
        assertTrue(note.isFinishing());
        waitFor(() -> cleaning(jobId).optJSONObject(0).optJSONArray("Pins").optJSONObject(0).has("Attachment"));
        JSONObject attachment = cleaning(jobId).getJSONObject(0).getJSONArray("Pins").getJSONObject(0).getJSONObject("Attachment");
        // The placeholders are saved inside the text, one per photo, in the same order as the
        // images.
        assertEquals(written, attachment.getString("string"));
        assertEquals(Arrays.asList(1, 2, 3), savedPhotos(jobId));
        // The third image keeps the name the model gave it.
        assertEquals(pin.getAttachment().getImgName().get(2), attachment.getJSONArray("images").getJSONObject(2).getString("name"));

        InstrumentationRegistry.getInstrumentation().callActivityOnResume(fs);
        idle();
        ImageView drawn = (ImageView) pinImage(pin, 0);
        // The pin now has a note, so its image is expected to switch to the pinwnote drawable.
        assertEquals(R.drawable.pinwnote, shadowOf(drawn.getDrawable()).getCreatedFromResId());

        Owner_CleaningFrame_TaskNote again = openNote(fs, pin);
        EditText shown = (EditText) again.findViewById(R.id.editText2);
        // Picasso hands its results over in batches 200 ms apart, so the clock must move on.
        waitFor(() -> later() && shown.getText().getSpans(0, shown.length(), ImageSpan.class).length == 3);
        assertEquals(written, shown.getText().toString());
        assertEquals(Arrays.asList(1, 2, 3), shownPhotos(shown));
        // Finds the second placeholder by searching again just past the first one.
        int second = written.indexOf('\uFFFC', written.indexOf('\uFFFC') + 1);
        // Deleting one placeholder is expected to drop the matching photo on save, leaving photos
        // 1 and 3.
        shown.getText().delete(second, second + 1);
        click(again, R.id.textView15);
        waitFor(() -> cleaning(jobId).optJSONObject(0).optJSONArray("Pins").optJSONObject(0).optJSONObject("Attachment").optJSONArray("images").length() == 2);
        assertEquals(Arrays.asList(1, 3), savedPhotos(jobId));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deletingTextWithTwoPhotosDropsBoth() throws Exception {
        String email = newOwner();
        String jobId = newJob(email);
        Owner_CleaningFrame_FullScreen fs = openFrame(logIn(email, OwnerMain.class), 0);
        Owner_CleaningFrame_TaskNote note = openNote(fs, frame(0).getPins().get(0));
        EditText text = (EditText) note.findViewById(R.id.editText2);
        click(note, R.id.imageView7);
        pickPhotos(note, 3);
        waitFor(() -> placeholders(text) == 3);
        String written = text.getText().toString();
        int first = written.indexOf('\uFFFC');
        // Deletes everything from the first placeholder through the second, so only photo 3
        // remains.
        text.getText().delete(first, written.indexOf('\uFFFC', first + 1) + 1);
        click(note, R.id.textView15);
        waitFor(() -> cleaning(jobId).optJSONObject(0).optJSONArray("Pins").optJSONObject(0).has("Attachment"));
        assertEquals(Arrays.asList(3), savedPhotos(jobId));
    }

    @Test
    public void aDropWithoutAMovePutsThePinWhereThePressWas() throws Exception {
        String email = newOwner();
        newJob(email);
        Owner_CleaningFrame_FullScreen fs = openFrame(logIn(email, OwnerMain.class), 1);
        longPressMop(fs);
        // The drop is sent without any location event, so only the press and the drop give the pin
        // a position.
        drag(fs, DragEvent.ACTION_DROP, 100, 300);
        assertEquals(center(100, 300), frame(1).getPins().get(0).getCenter());
    }

    @Test
    public void aMarkDraggedToTheTopEdgeStopsAtTheTopMargin() throws Exception {
        String email = newOwner();
        newJob(email);
        OwnerMain main = logIn(email, OwnerMain.class);
        RuntimeEnvironment.setQualifiers("+land"); // the editor runs in landscape, as the manifest asks
        Owner_CleaningFrame_FullScreen fs = openFrame(main, 1);
        longPressMop(fs);
        drag(fs, DragEvent.ACTION_DRAG_LOCATION, 200, 0);
        drag(fs, DragEvent.ACTION_DROP, 200, 0);
        // A drop at y = 0 is expected to land at 9.5% of the screen height. For example, a height
        // of 720 gives (int) 68.4 = 68.
        assertEquals(center(200, (int) (0.095 * CoordinateConversion.getDEVICE_HEIGHT())), frame(1).getPins().get(0).getCenter());
    }

    @Test
    public void cancelDiscardsTheNote() throws Exception {
        String email = newOwner();
        String jobId = newJob(email);
        Owner_CleaningFrame_FullScreen fs = openFrame(logIn(email, OwnerMain.class), 0);
        OwnerObject_CleaningPin pin = frame(0).getPins().get(0);
        Owner_CleaningFrame_TaskNote note = openNote(fs, pin);
        type(note, R.id.editText2, "Dust the lamp");
        // Cancel closes the note and leaves no attachment in the model or on the server.
        click(note, R.id.textView2);
        assertTrue(note.isFinishing());
        assertNull(pin.getAttachment());
        assertFalse(cleaning(jobId).getJSONObject(0).getJSONArray("Pins").getJSONObject(0).has("Attachment"));
    }

    @Test
    public void aNoteWhosePhotoFailsToLoadStillOpens() throws Exception {
        String email = newOwner();
        String jobId = newJob(email);
        JSONArray frames = cleaning(jobId);
        // The attachment points at a file that was never uploaded.
        frames.getJSONObject(0).getJSONArray("Pins").getJSONObject(0).put("Attachment", new JSONObject().put("string", "Mind \uFFFC")
                .put("images", new JSONArray().put(new JSONObject().put("__type", "File").put("name", "gone.jpg").put("url", SERVER + "/files/gone.jpg"))));
        server("PUT", "/classes/Job/" + jobId, new JSONObject().put("Cleaning", frames));
        Owner_CleaningFrame_FullScreen fs = openFrame(logIn(email, OwnerMain.class), 0);
        Owner_CleaningFrame_TaskNote note = openNote(fs, frame(0).getPins().get(0));
        // The note's loading dialog must still close, and the text must be shown unchanged.
        waitFor(() -> later() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Mind \uFFFC", ((EditText) note.findViewById(R.id.editText2)).getText().toString());
    }

    @Test
    public void pinPositionsUseThe568x320ReferenceSpace() {
        // These static sizes are set directly, and the conversions below read them.
        CoordinateConversion.DEVICE_WIDTH = 1136;
        CoordinateConversion.DEVICE_HEIGHT = 640;
        assertEquals(new Point(568, 374), PinPositionProcessing.convertParseCoordinateToLocalCoordinate(284, 177));
        assertEquals(56, PinPositionProcessing.convertParseCoordinateToLocalCoordinate(10, 177).x);
        for (int[] at : new int[][]{{10, 177}, {560, 177}, {284, 40}, {284, 177}}) {
            Point local = PinPositionProcessing.convertParseCoordinateToLocalCoordinate(at[0], at[1]);
            Point back = PinPositionProcessing.convertLocalCoordinateToParseCoordinate(local.x, local.y);
            // Converting out and back may drift by up to 2 units from rounding.
            assertEquals(at[0], back.x, 2);
            assertEquals(at[1], back.y, 2);
        }
    }

    @Test
    public void aPinReadBackOnA16x10TabletLandsWithinOneUnit() {
        // A 16:10 screen keeps the round trip within 1 unit.
        CoordinateConversion.DEVICE_WIDTH = 1920;
        CoordinateConversion.DEVICE_HEIGHT = 1200;
        for (int[] at : new int[][]{{100, 100}, {284, 177}, {450, 280}}) {
            Point local = PinPositionProcessing.convertParseCoordinateToLocalCoordinate(at[0], at[1]);
            Point back = PinPositionProcessing.convertLocalCoordinateToParseCoordinate(local.x, local.y);
            assertEquals(at[0], back.x, 1);
            assertEquals(at[1], back.y, 1);
        }
    }

    @Test
    public void markNamesAreNormalizedAndConverted() {
        Context c = RuntimeEnvironment.getApplication();
        // The expected names drop any path, the @2x scale and the extension, and are lower case.
        assertEquals("vacuum", PinMarkProcessing.normalizeMarkName("Vacuum@2x.png"));
        assertEquals("lock", PinMarkProcessing.normalizeMarkName("res/drawable-xhdpi/lock.png"));
        assertEquals("look", NameConversionV1toV2.nameConversion("readoff"));
        // "Off" variants resolve to the plain mark, and the last argument selects the checked
        // drawable. An unknown name gets ic_launcher.
        assertEquals(R.drawable.lock, PinMarkProcessing.setMark("LockOff@2x.png", c, false));
        assertEquals(R.drawable.lockchecked, PinMarkProcessing.setMark("lock", c, true));
        assertEquals(R.drawable.ic_launcher, PinMarkProcessing.setMark("nosuchmark", c, false));
    }

    @Test
    public void pinsReadBackWithAndWithoutNoteOrAttachment() throws Exception {
        JSONObject file = new JSONObject().put("__type", "File").put("name", "a.jpg").put("url", "http://localhost/a.jpg");
        // Pin 0 has no Note, pin 1 has a JSON null Note and an attachment, and pin 2 has a real
        // note.
        JSONArray pins = new JSONArray()
                .put(new JSONObject().put("Center", "{10, 20}").put("DoneImageName", "").put("ImageName", "lock").put("Verify", true))
                .put(new JSONObject().put("Center", "{30, 40}").put("DoneImageName", "").put("ImageName", "mop").put("Note", JSONObject.NULL)
                        .put("Verify", false).put("Attachment", new JSONObject().put("string", "Scrub \uFFFC").put("images", new JSONArray().put(file))))
                .put(new JSONObject().put("Center", "{50, 60}").put("DoneImageName", "").put("ImageName", "dust").put("Note", "Gently").put("Verify", false));
        // ParseDecoder is reached by reflection, as the test class lives outside com.parse. It
        // turns the File JSON into the objects the frame constructor reads.
        Object decoder = ReflectionHelpers.callStaticMethod(Class.forName("com.parse.ParseDecoder"), "get");
        OwnerObject_CleaningFrame read = new OwnerObject_CleaningFrame(ReflectionHelpers.callInstanceMethod(decoder, "decode",
                ReflectionHelpers.ClassParameter.from(Object.class, new JSONObject().put("Pins", pins))));
        assertEquals(3, read.getPins().size());
        // A missing Note and a JSON null Note both read back as "". A pin without an Attachment
        // reads back as null.
        assertEquals("", read.getPins().get(0).getNote());
        assertNull(read.getPins().get(0).getAttachment());
        assertTrue(read.getPins().get(0).isVerify());
        OwnerObject_CleaningPinAttachment attachment = read.getPins().get(1).getAttachment();
        assertEquals("", read.getPins().get(1).getNote());
        assertEquals("Scrub \uFFFC", attachment.getString());
        assertEquals(Arrays.asList("http://localhost/a.jpg"), attachment.getImgURL());
        assertEquals(Arrays.asList("a.jpg"), attachment.getImgName());
        assertEquals("Gently", read.getPins().get(2).getNote());
    }
}
