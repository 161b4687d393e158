package com.obrilix.properly;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilix.properly.CleanerActivities.Cleaner_Cleaning_FullScreen;
import com.obrilix.properly.CleanerActivities.Cleaner_Cleaning_ReportProblem;
import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.SingletonCache.SingletonCache_Cleaner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.List;

import static com.obrilix.properly.CleanerJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CleanerCleaningTest extends AppTestBase {
    /**
     * The PLACE character splits the note's two texts, and the note's one photo is shown at that
     * point, between them.
     */
    static final String NOTE = "Limpie debajo del fregadero" + (char) 65532 + "y vacíe la basura, por favor";

    String cleaner, owner, jobRequest;
    JSONObject job;
    CleanerMain main;

    @Before
    public void freshProcess() throws Exception {
        // A fresh process: no cached requests and no job left open in the full-screen pager.
        SingletonCache_Cleaner.setFullJobRequestRetrieved(false);
        // The full-screen screen and the cleaner cache keep static state that outlives a test. It
        // is reset here so nothing from an earlier test's job shows up.
        Cleaner_Cleaning_FullScreen.jobProgressId = null;
        // The frame list is a private static field, so it is reached through reflection and
        // emptied in place.
        java.lang.reflect.Field frames = Cleaner_Cleaning_FullScreen.class.getDeclaredField("Preparation_Access_Cleaning_Finish");
        frames.setAccessible(true);
        ((List<?>) frames.get(null)).clear();
        cleaner = newCleaner();
        owner = newOwner();
        String name = newContact(owner, cleaner);
        // The note pin carries text and one uploaded photo as its attachment.
        JSONObject note = pin("look", null).put("Attachment", new JSONObject().put("string", NOTE).put("images", new JSONArray().put(photo())));
        // The true flag on Kitchen is the frame that the verification test expects to need a
        // photo.
        job = new JSONObject().put("Access", new JSONArray().put(frame("Front door", false, pin("lock", null))))
                .put("Preparation", new JSONArray())
                .put("Cleaning", new JSONArray().put(frame("Kitchen", true, note, pin("refill", null)))).put("Finish", new JSONArray());
        // The job is requested a day ahead and then accepted, so it appears on the cleaner's Jobs
        // schedule.
        jobRequest = requestJob(owner, "Turnover", System.currentTimeMillis() + DAY, job, name);
        accept(cleaner, jobRequest, true);
    }

    /** Logs in, opens the job from the schedule and taps View job. */
    Cleaner_Cleaning_FullScreen openJob() {
        main = logIn(cleaner, CleanerMain.class);
        // The schedule is only tapped once the cache reports its full job requests are in. Row 1
        // is then the job.
        waitFor(() -> SingletonCache_Cleaner.isFullJobRequestRetrieved());
        idle();
        tapRow(list(main, "Jobs"), 1);
        // Waits for the loading dialog to close before View job is pressed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return viewJob();
    }

    /** Taps View job on the job's screen. */
    Cleaner_Cleaning_FullScreen viewJob() {
        click(main, R.id.btnViewJob);
        Cleaner_Cleaning_FullScreen job = next(main, Cleaner_Cleaning_FullScreen.class);
        // Pages are tagged with their frame index, so page 1 existing means both frames have been
        // built.
        waitFor(() -> pager(job).getAdapter() != null && page(job, 1) != null);
        return job;
    }

    static ViewPager pager(Cleaner_Cleaning_FullScreen job) {
        return (ViewPager) job.findViewById(R.id.viewpager);
    }

    static ViewGroup page(Cleaner_Cleaning_FullScreen job, int frame) {
        return (ViewGroup) pager(job).findViewWithTag(frame);
    }

    /** The pin image of a page: the page holds its skin, then one container per pin, then the camera overlay. */
    static ImageView pinOf(Cleaner_Cleaning_FullScreen job, int frame, int pin) {
        // Child 0 of a page is its skin, so pin n sits at child 1 + n. Inside that container, the
        // image is the first child of the first child.
        return (ImageView) ((ViewGroup) ((ViewGroup) page(job, frame).getChildAt(1 + pin)).getChildAt(0)).getChildAt(0);
    }

    /**
     * The sleep holds real time between down and up. The tests use 0 and 300 ms as taps and 600 ms
     * as a long press.
     */
    static void press(ImageView pin, long millis) throws Exception {
        long down = SystemClock.uptimeMillis();
        pin.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        if (millis > 0) Thread.sleep(millis);
        pin.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    static int drawable(ImageView image) {
        // Pins are compared by the resource id their drawable was made from, for example
        // R.drawable.pinchecked.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    JSONObject progress(String session) throws Exception {
        // Reads JobProgress rows for this request with the given session, so the same query also
        // checks whether the owner can read the row. It returns the first row, or null if none
        // exists yet.
        JSONArray rows = server("GET", "/classes/JobProgress?where=" + URLEncoder.encode(
                new JSONObject().put("JobRequestId", jobRequest).toString(), "UTF-8"), null, session).getJSONArray("results");
        return rows.length() == 0 ? null : rows.getJSONObject(0);
    }

    boolean pinDoneOnServer(String category, int pin) {
        try {
            // Role 2 is the cleaner role. Only the first frame of each category is checked, and
            // exceptions are wrapped so the method can be used inside waitFor lambdas.
            JSONObject row = progress(session(cleaner, 2));
            return row != null && row.getJSONArray(category).getJSONObject(0).getJSONArray("Pins").getJSONObject(pin).getBoolean("Done");
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void viewJobOpensTheFramesInProcessOrderWithTheirPinsAndStartJob() throws Exception {
        Cleaner_Cleaning_FullScreen job = openJob();
        // Only Access and Cleaning have frames; the empty Preparation and Finish lists add no
        // pages.
        assertEquals(2, pager(job).getAdapter().getCount());
        assertEquals("Front door", ((TextView) page(job, 0).findViewById(R.id.txtCleaner_FullScreen_SkinTitle)).getText().toString());
        assertEquals("Kitchen", ((TextView) page(job, 1).findViewById(R.id.txtCleaner_FullScreen_SkinTitle)).getText().toString());
        View photo = page(job, 0).findViewById(R.id.imgCleaner_FullScreen_SkinBackground);
        // The photo keeps a 16:9 shape within one pixel: a width of 1080 needs a height of 607 or
        // 608.
        assertEquals(photo.getLayoutParams().width * 9 / 16, photo.getLayoutParams().height, 1);
        assertEquals(R.drawable.pin, drawable(pinOf(job, 0, 0)));
        assertEquals(R.drawable.pinwnote, drawable(pinOf(job, 1, 0)));
        assertEquals(job.getString(R.string.start_job), ((TextView) job.findViewById(R.id.txtCleaner_StartResumeJob)).getText().toString());
        assertEquals("Olive Owner", ((TextView) job.findViewById(R.id.txtOwnerName)).getText().toString());
        // Before Start job, a tap leaves the pin unticked.
        press(pinOf(job, 0, 0), 0);
        assertEquals(R.drawable.pin, drawable(pinOf(job, 0, 0)));
    }

    @Test
    public void startingTheJobRecordsItsProgressAndTappedPinsAreDoneOnTheServer() throws Exception {
        Cleaner_Cleaning_FullScreen job = openJob();
        click(job, R.id.rlvCleaner_StartResumeJob);
        press(pinOf(job, 0, 0), 0);
        assertEquals(R.drawable.pinchecked, drawable(pinOf(job, 0, 0)));
        waitFor(() -> pinDoneOnServer("Access", 0));
        // The owner's session can read the same row.
        JSONObject row = progress(session(owner, 1));
        assertTrue(row.getBoolean("IsJobStarted"));
        assertFalse(row.getBoolean("IsJobDone"));
        assertTrue(row.has("StartTime"));
        // The progress row mirrors the job's frame lists: one Cleaning frame and no Preparation
        // frames.
        assertEquals(1, row.getJSONArray("Cleaning").length());
        assertEquals(0, row.getJSONArray("Preparation").length());
        assertEquals(server("GET", "/classes/JobRequest/" + jobRequest, null).getString("jobId"), row.getString("JobId"));
        // Ticking the only Access pin moves the pager on to the Kitchen page.
        waitFor(() -> pager(job).getCurrentItem() == 1);
    }

    /** A started job. */
    Cleaner_Cleaning_FullScreen startJob() throws Exception {
        Cleaner_Cleaning_FullScreen job = openJob();
        click(job, R.id.rlvCleaner_StartResumeJob);
        // jobProgressId is only set once the app has its progress row, so later presses can be
        // saved.
        waitFor(() -> Cleaner_Cleaning_FullScreen.jobProgressId != null);
        return job;
    }

    /** Ticks the Kitchen frame's two pins: the one with the note through its dialog, then the other. */
    static void tickKitchen(Cleaner_Cleaning_FullScreen job) throws Exception {
        // The note pin opens a dialog instead of ticking at once; its Done button ticks it. The
        // refill pin ticks on a plain tap.
        press(pinOf(job, 1, 0), 0);
        tapInDialog(R.id.btnCleaner_LongClick_Done);
        press(pinOf(job, 1, 1), 0);
    }

    @Test
    public void aLongPressShowsTheMarksDescriptionAndItsDoneTicksThePin() throws Exception {
        Cleaner_Cleaning_FullScreen job = startJob();
        ImageView refill = pinOf(job, 1, 1);
        // A 300 ms press counts as a tap and toggles the pin; a second one unticks it.
        press(refill, 300);
        assertEquals(R.drawable.pinchecked, drawable(refill));
        press(refill, 300);
        assertEquals(R.drawable.pin, drawable(refill));
        // At 600 ms the press opens the description dialog instead. The loop passes if any
        // TextView child reads R.string.Refill.
        press(refill, 600);
        ViewGroup content = (ViewGroup) dialog().findViewById(R.id.lny_cleaner_click_dialog);
        boolean described = false;
        for (int i = 0; i < content.getChildCount(); i++) {
            described |= content.getChildAt(i) instanceof TextView
                    && ((TextView) content.getChildAt(i)).getText().toString().equals(job.getString(R.string.Refill));
        }
        assertTrue(described);
        // Done ticks the pin again, since the second press had unticked it.
        tapInDialog(R.id.btnCleaner_LongClick_Done);
        assertEquals(R.drawable.pinchecked, drawable(refill));
        waitFor(() -> pinDoneOnServer("Cleaning", 1));
    }

    @Test
    public void aPressThatThePagerTakesOverLeavesTheNextTapAShortOne() throws Exception {
        Cleaner_Cleaning_FullScreen job = startJob();
        ImageView lock = pinOf(job, 0, 0);
        long down = SystemClock.uptimeMillis();
        // The pager can take a gesture over with a CANCEL. The 600 ms wait checks that the
        // cancelled press is not later treated as a long one, so the next tap still ticks the pin.
        lock.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        Thread.sleep(600);
        press(lock, 0);
        assertEquals(R.drawable.pinchecked, drawable(lock));
    }

    @Test
    public void theOwnersNoteShowsWithItsPhotoInPlaceAndATranslateBarForAnotherLanguage() throws Exception {
        Cleaner_Cleaning_FullScreen job = startJob();
        press(pinOf(job, 1, 0), 0);
        android.app.Dialog note = dialog();
        ViewGroup content = (ViewGroup) note.findViewById(R.id.lny_cleaner_click_dialog);
        View bar = note.findViewById(R.id.linearLayout4);
        // The bar only shows once the translation check has answered, which here means the note's
        // language differs from the cleaner's.
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // The note's text is split at PLACE into a TextView, the photo's ImageView and a second
        // TextView.
        assertEquals(3, content.getChildCount());
        assertEquals("Limpie debajo del fregadero", ((TextView) content.getChildAt(0)).getText().toString());
        assertTrue(content.getChildAt(1) instanceof ImageView);
        assertEquals("y vacíe la basura, por favor", ((TextView) content.getChildAt(2)).getText().toString());
        TextView translated = (TextView) note.findViewById(R.id.btnCleaner_LongClick_Translate);
        TextView original = (TextView) note.findViewById(R.id.btnCleaner_LongClick_Language);
        // On opening, the Translate button is orange and the Language button is not.
        assertEquals(job.getResources().getColor(R.color.ProperlyOrange), translated.getCurrentTextColor());
        // Choosing the original language recolours its button and keeps the Spanish text.
        tapInDialog(R.id.btnCleaner_LongClick_Language);
        assertEquals(job.getResources().getColor(R.color.request_contact), original.getCurrentTextColor());
        assertEquals("Limpie debajo del fregadero", ((TextView) content.getChildAt(0)).getText().toString());
        tapInDialog(R.id.btnCleaner_LongClick_Translate);
        assertEquals(job.getResources().getColor(R.color.request_contact), translated.getCurrentTextColor());
        tapInDialog(R.id.btnCleaner_LongClick_Done);
        // Done on a note pin gives its own checked drawable, pinwnotechecked.
        assertEquals(R.drawable.pinwnotechecked, drawable(pinOf(job, 1, 0)));
    }

    @Test
    public void aNoteOfTextAndThenOnePhotoShowsThePhoto() throws Exception {
        JSONArray cleaning = job.getJSONArray("Cleaning");
        // The job's note becomes one text followed by PLACE. The stored Job is updated before the
        // app loads it, so the dialog shows only a TextView and the photo.
        cleaning.getJSONObject(0).getJSONArray("Pins").getJSONObject(0).getJSONObject("Attachment").put("string", "Wipe the mirror" + PLACE);
        server("PUT", "/classes/Job/" + server("GET", "/classes/JobRequest/" + jobRequest, null).getString("jobId"),
                new JSONObject().put("Cleaning", cleaning));
        Cleaner_Cleaning_FullScreen job = startJob();
        press(pinOf(job, 1, 0), 0);
        ViewGroup content = (ViewGroup) dialog().findViewById(R.id.lny_cleaner_click_dialog);
        assertEquals(2, content.getChildCount());
        assertEquals("Wipe the mirror", ((TextView) content.getChildAt(0)).getText().toString());
        assertTrue(content.getChildAt(1) instanceof ImageView);
    }

    @Test
    public void aNoteInTheCleanersOwnLanguageHasNoTranslateBar() throws Exception {
        String id = user(cleaner).getString("objectId");
        // Sets the cleaner's language to es, the same language as the Spanish note.
        server("PUT", "/users/" + id, new JSONObject().put("language", "es"));
        Cleaner_Cleaning_FullScreen job = startJob();
        press(pinOf(job, 1, 0), 0);
        View bar = dialog().findViewById(R.id.linearLayout4);
        // The translation task hides the bar while it asks; only its answer of the same language sets it GONE.
        waitFor(() -> bar.getVisibility() == View.GONE);
    }

    @Test
    public void aDutchNoteForAGermanSpeakingCleanerHasATranslateBar() throws Exception {
        // A German-speaking cleaner with the note rewritten in Dutch, with PLACE again between the
        // two texts.
        server("PUT", "/users/" + user(cleaner).getString("objectId"), new JSONObject().put("language", "de"));
        String jobId = server("GET", "/classes/JobRequest/" + jobRequest, null).getString("jobId");
        JSONArray cleaning = server("GET", "/classes/Job/" + jobId, null).getJSONArray("Cleaning");
        cleaning.getJSONObject(0).getJSONArray("Pins").getJSONObject(0).getJSONObject("Attachment")
                .put("string", "Veeg onder de gootsteen" + (char) 65532 + "en leeg de vuilnisbak, alsjeblieft");
        server("PUT", "/classes/Job/" + jobId, new JSONObject().put("Cleaning", cleaning));
        Cleaner_Cleaning_FullScreen job = startJob();
        press(pinOf(job, 1, 0), 0);
        View bar = dialog().findViewById(R.id.linearLayout4);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFrameNeedingVerificationTakesAPhotoOnceItsPinsAreDoneAndTheLastPinFinishesTheJob() throws Exception {
        Cleaner_Cleaning_FullScreen job = startJob();
        click(job, R.id.imgTimeline);
        org.robolectric.shadows.ShadowActivity.IntentForResult timeline = shadowOf(job).getNextStartedActivityForResult();
        // Hands back the timeline's result directly: result code 2 with ViewPagerPosition 1 moves
        // the pager to Kitchen.
        shadowOf(job).receiveResult(timeline.intent, 2, new android.content.Intent().putExtra("ViewPagerPosition", 1));
        idle();
        // The camera overlay is found by its "CAMERA" tag. It stays hidden until all of the
        // frame's pins are done.
        View camera = page(job, 1).findViewWithTag("CAMERA");
        assertEquals(View.GONE, camera.getVisibility());
        tickKitchen(job);
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(1, pager(job).getCurrentItem());
        camera.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(job).getNextStartedActivityForResult();
        // The photo chooser is started for result with request code 39.
        assertEquals(39, chooser.requestCode);
        // A real JPEG file is handed back as the result's data URI, standing for the photo just
        // taken.
        java.io.File taken = java.io.File.createTempFile("taken", ".jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(320, 180, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", taken);
        shadowOf(job).receiveResult(chooser.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(taken)));
        // Once the photo is taken the overlay hides, and the image is stored as VerificationImage
        // on the Cleaning frame.
        assertEquals(View.GONE, camera.getVisibility());
        waitFor(() -> {
            try {
                return progress(session(cleaner, 2)).getJSONArray("Cleaning").getJSONObject(0).has("VerificationImage");
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        pager(job).setCurrentItem(0);
        // With Kitchen verified, ticking the last open pin in Access ends the job with the
        // congratulations dialog. Its button finishes the screen and marks IsJobDone.
        press(pinOf(job, 0, 0), 0);
        assertEquals(job.getString(R.string.congratulations), ((TextView) dialog().findViewById(R.id.txtStandardDialog_1btn_Title)).getText().toString());
        tapInDialog(R.id.btnStandardDialog_1btn);
        assertTrue(job.isFinishing());
        waitFor(() -> progress().optBoolean("IsJobDone"));
    }

    /**
     * Marks each photo's place in a note's text. In the report tests, the number of PLACE
     * characters equals the number of image spans.
     */
    static final char PLACE = (char) 65532;

    /** Opens the report screen of the current frame. */
    static Cleaner_Cleaning_ReportProblem report(Cleaner_Cleaning_FullScreen job) {
        // The report screen is opened for the frame the pager currently shows.
        click(job, R.id.imgReportProblem);
        return next(job, Cleaner_Cleaning_ReportProblem.class);
    }

    static int photosIn(EditText note) {
        // Each picked photo appears in the note as an ImageSpan, so counting spans counts photos.
        return note.getText().getSpans(0, note.length(), android.text.style.ImageSpan.class).length;
    }

    /** Types the note, puts the cursor at its end and picks photos there. */
    static EditText write(Cleaner_Cleaning_ReportProblem report, String text, int photos) throws Exception {
        EditText note = (EditText) report.findViewById(R.id.editText2);
        note.setText(text);
        // With the cursor at the end, the picked photos go after the typed text.
        note.setSelection(note.length());
        click(report, R.id.imageView7);
        pickPhotos(report, photos);
        // Waits for the photos to be decoded and set into the note as spans.
        waitFor(() -> photosIn(note) == photos);
        return note;
    }

    JSONObject reported(String category) {
        try {
            // optJSONObject gives null while the frame has no ReportProblems.
            return progress(session(cleaner, 2)).getJSONArray(category).getJSONObject(0).optJSONObject("ReportProblems");
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** The owner's phone: an installation of the owner's account, as the app registers at login. */
    String ownersDevice() throws Exception {
        String id = user(owner).getString("objectId");
        // The installation is on the global channel and points to the owner. The owner's objectId
        // is returned because the push file is matched against it.
        server("POST", "/installations", new JSONObject().put("deviceType", "android").put("installationId", java.util.UUID.randomUUID().toString())
                .put("channels", new JSONArray().put("global")).put("user", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", id)));
        return id;
    }

    @Test
    public void aReportedProblemWithPhotosIsSavedPushedToTheOwnerAndShownAgain() throws Exception {
        String ownerId = ownersDevice();
        Cleaner_Cleaning_FullScreen job = startJob();
        Cleaner_Cleaning_ReportProblem report = report(job);
        EditText note = write(report, "The tap drips", 2);
        // The text is captured with its PLACE characters so the stored string can be compared
        // exactly.
        String text = note.getText().toString();
        click(report, R.id.textView15);
        assertEquals(report.getString(R.string.problems_reported), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
        // The two photos must be uploaded and listed under the Access frame's ReportProblems.
        waitFor(() -> reported("Access") != null && reported("Access").optJSONArray("images").length() == 2);
        assertEquals(text, reported("Access").getString("string"));
        assertTrue(reported("Access").has("timestamp"));
        // The push file must name the owner and carry the cleaner's report message.
        waitFor(() -> fileFor("push", ownerId, "Clara Cleaner reported a problem at Beach house"));

        Cleaner_Cleaning_ReportProblem again = report(job);
        EditText shown = (EditText) again.findViewById(R.id.editText2);
        // Picasso hands its results over in batches, 200 ms apart on the clock.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250)); return photosIn(shown) == 2; });
        assertEquals(text, shown.getText().toString());
        again.onBackPressed();
        // Back on a shown report asks for confirmation: the positive button keeps the screen open,
        // and the negative one closes it.
        tapInDialog(R.id.btnCleaner_JobDone_Positive);
        assertFalse(again.isFinishing());
        again.onBackPressed();
        tapInDialog(R.id.btnCleaner_JobDone_Negative);
        assertTrue(again.isFinishing());
    }

    /** Whether the saved photo is the i-th of pickPhotos' photos (the i-th is white over its first 40 * (i + 1) columns). */
    static int whichPhoto(JSONObject file) throws Exception {
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.net.URL(file.getString("url")));
        // Counts the leading columns of the middle row whose low byte (the blue channel) is above
        // 128, which marks the white part.
        int white = 0;
        while (white < image.getWidth() && (image.getRGB(white, image.getHeight() / 2) & 0xff) > 128) white++;
        // The ratio does not depend on the saved width. For photo 1, 160 px wide, 80 white columns
        // give 80 * 4 / 160 = 2, minus 1 gives 1. Rounding absorbs JPEG blur at the edge.
        return Math.round(white * 4f / image.getWidth()) - 1;
    }

    @Test
    public void photosPickedTogetherArePlacedInOrderAndADeletedOneLeavesTheReport() throws Exception {
        Cleaner_Cleaning_FullScreen job = startJob();
        Cleaner_Cleaning_ReportProblem report = report(job);
        EditText note = write(report, "Stains", 3);
        int first = note.getText().toString().indexOf(PLACE);
        // Deleting the first PLACE character removes photo 0 from the note.
        note.getText().delete(first, first + 1);
        String text = note.getText().toString();
        click(report, R.id.textView15);
        waitFor(() -> reported("Access") != null && reported("Access").optString("string").equals(text));
        JSONArray images = reported("Access").getJSONArray("images");
        assertEquals(2, images.length());
        // Two PLACE characters remain, matching the two saved images.
        assertEquals(2, text.length() - text.replace(String.valueOf(PLACE), "").length());
        // The remaining photos are saved in note order: photo 1, then photo 2.
        assertEquals(1, whichPhoto(images.getJSONObject(0)));
        assertEquals(2, whichPhoto(images.getJSONObject(1)));
    }

    @Test
    public void deletingTextThatHoldsTwoPhotosLeavesBothOutOfTheReport() throws Exception {
        Cleaner_Cleaning_FullScreen job = startJob();
        Cleaner_Cleaning_ReportProblem report = report(job);
        EditText note = write(report, "Stains", 3);
        String before = note.getText().toString();
        // The deletion runs from the first PLACE up to, but not including, the last. It removes
        // photos 0 and 1 and leaves only photo 2.
        note.getText().delete(before.indexOf(PLACE), before.lastIndexOf(PLACE));
        String text = note.getText().toString();
        click(report, R.id.textView15);
        waitFor(() -> reported("Access") != null && reported("Access").optString("string").equals(text));
        JSONArray images = reported("Access").getJSONArray("images");
        assertEquals(1, images.length());
        assertEquals(2, whichPhoto(images.getJSONObject(0)));
    }

    @Test
    public void aPickedPhotoThatCannotBeReadIsLeftOutOfTheNote() throws Exception {
        Cleaner_Cleaning_FullScreen job = startJob();
        Cleaner_Cleaning_ReportProblem report = report(job);
        EditText note = (EditText) report.findViewById(R.id.editText2);
        note.setText("Broken lamp");
        note.setSelection(note.length());
        click(report, R.id.imageView7);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(report).getNextStartedActivityForResult();
        // The picker's result is handed back without launching it, and it names a file that does
        // not exist.
        shadowOf(report).receiveResult(picker.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("pickedImagesKey", new String[]{"/sdcard/Pictures/gone.jpg"}));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The unreadable photo adds nothing, so the note keeps only its text.
        assertEquals("Broken lamp", note.getText().toString());
    }

    @Test
    public void aStoredReportWhosePhotoCannotBeLoadedStillShowsItsNote() throws Exception {
        // The Access frames are copied through a string so the job field is left unchanged for
        // building the Cleaning part.
        JSONArray access = new JSONArray(job.getJSONArray("Access").toString());
        // The stored photo's URL points to a file that was never uploaded.
        access.getJSONObject(0).put("ReportProblems", new JSONObject().put("string", "Door sticks" + PLACE)
                .put("images", new JSONArray().put(new JSONObject().put("__type", "File").put("name", "gone.jpg")
                        .put("url", SERVER + "/files/YOUR_PARSE_APPLICATION_ID/gone.jpg"))));
        // A JobProgress row is made outside the app as an already started job carrying that
        // report.
        server("POST", "/classes/JobProgress", new JSONObject().put("JobRequestId", jobRequest)
                .put("JobId", server("GET", "/classes/JobRequest/" + jobRequest, null).getString("jobId"))
                .put("IsJobStarted", true).put("IsJobDone", false).put("StartTime", date(System.currentTimeMillis()))
                .put("Access", access).put("Preparation", new JSONArray()).put("Cleaning", job.getJSONArray("Cleaning")).put("Finish", new JSONArray()));
        Cleaner_Cleaning_FullScreen job = openJob();
        click(job, R.id.rlvCleaner_StartResumeJob);
        Cleaner_Cleaning_ReportProblem report = report(job);
        EditText shown = (EditText) report.findViewById(R.id.editText2);
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250)); return shown.length() > 0; });
        // The note still shows its text with the PLACE character even though its photo never
        // loads, and no dialog is left open.
        assertEquals("Door sticks" + PLACE, shown.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Done, then a choice of the menu, then its confirmation; the system then ends the finished screen. */
    static void done(Cleaner_Cleaning_FullScreen job, int choice) throws Exception {
        click(job, R.id.txtCleaner_IndividualStep_Done);
        tapInDialog(choice);
        tapInDialog(R.id.btnCleaner_JobDone_Positive);
        assertTrue(job.isFinishing());
        // The finished screen is destroyed so that main can open the job again through viewJob.
        destroyFinished();
    }

    JSONObject progress() {
        // The cleaner's progress row, with exceptions wrapped for use in lambdas.
        try { return progress(session(cleaner, 2)); } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void theTimelineChecksFinishedFramesMarksTheCurrentOneAndJumpsToATappedFrame() throws Exception {
        Cleaner_Cleaning_FullScreen job = startJob();
        press(pinOf(job, 0, 0), 0);
        waitFor(() -> pager(job).getCurrentItem() == 1);
        tickKitchen(job);
        click(job, R.id.imgTimeline);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(job).getNextStartedActivityForResult();
        com.obrilix.properly.CleanerActivities.Cleaner_Cleaning_Timeline timeline =
                launch(com.obrilix.properly.CleanerActivities.Cleaner_Cleaning_Timeline.class, request.intent);
        android.widget.GridView grid = (android.widget.GridView) timeline.findViewById(R.id.grdCleaner_Timeline);
        // The adapter builds the views for Access (row 0) and Kitchen (row 1).
        View access = grid.getAdapter().getView(0, null, grid), kitchen = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, access.findViewById(R.id.imgCleaner_Timeline_Grid_Check).getVisibility());
        // Kitchen's pins are ticked but its verification photo is missing, so it gets no check.
        assertEquals(View.GONE, kitchen.findViewById(R.id.imgCleaner_Timeline_Grid_Check).getVisibility());
        // The current frame is orange, and other frames are dark gray.
        assertEquals(job.getResources().getColor(R.color.ProperlyOrange), ((android.graphics.drawable.ColorDrawable)
                kitchen.findViewById(R.id.rlvCleaner_Timeline_Grid_Background).getBackground()).getColor());
        assertEquals(job.getResources().getColor(R.color.darkgray), ((android.graphics.drawable.ColorDrawable)
                access.findViewById(R.id.rlvCleaner_Timeline_Grid_Background).getBackground()).getColor());
        grid.performItemClick(access, 0, 0);
        assertTrue(timeline.isFinishing());
        // The timeline's result is handed back to the job screen by hand, so the tap on Access
        // moves the pager back to page 0.
        shadowOf(job).receiveResult(request.intent, shadowOf(timeline).getResultCode(), shadowOf(timeline).getResultIntent());
        idle();
        assertEquals(0, pager(job).getCurrentItem());
    }

    @Test
    public void pausingKeepsTheProgressToResumeAndFinishingRecordsTheEnd() throws Exception {
        Cleaner_Cleaning_FullScreen job = startJob();
        press(pinOf(job, 0, 0), 0);
        waitFor(() -> pinDoneOnServer("Access", 0));
        done(job, R.id.btnPauseJob);
        // Pausing keeps the row unfinished.
        assertFalse(progress().getBoolean("IsJobDone"));

        Cleaner_Cleaning_FullScreen resumed = viewJob();
        assertEquals(resumed.getString(R.string.resume_job), text(resumed, R.id.txtCleaner_StartResumeJob));
        // On resume the ticked pin comes back checked from the saved progress.
        assertEquals(R.drawable.pinchecked, drawable(pinOf(resumed, 0, 0)));
        click(resumed, R.id.rlvCleaner_StartResumeJob);
        done(resumed, R.id.btnFinishJob);
        waitFor(() -> progress().optBoolean("IsJobDone"));
        assertTrue(progress().has("FinishTime"));
        // A finished job is opened again for review.
        assertEquals(resumed.getString(R.string.review_finished_job), text(viewJob(), R.id.txtCleaner_StartResumeJob));
    }

    @Test
    public void aJobThatCouldNotBeLoadedCanStillBeLeft() throws Exception {
        // Clears the static adapter so that no pages from an earlier test can show.
        Cleaner_Cleaning_FullScreen.adapter = null;
        main = logIn(cleaner, CleanerMain.class);
        waitFor(() -> SingletonCache_Cleaner.isFullJobRequestRetrieved());
        idle();
        tapRow(list(main, "Jobs"), 1);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The job is deleted after it was selected but before View job, so the screen cannot load
        // it.
        server("DELETE", "/classes/Job/" + server("GET", "/classes/JobRequest/" + jobRequest, null).getString("jobId"), null);
        click(main, R.id.btnViewJob);
        Cleaner_Cleaning_FullScreen job = next(main, Cleaner_Cleaning_FullScreen.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Back still closes the screen that could not load its job.
        job.onBackPressed();
        assertTrue(job.isFinishing());
    }

    @Test
    public void restartingClearsEveryPinAndProblemAndTheStart() throws Exception {
        Cleaner_Cleaning_FullScreen job = startJob();
        press(pinOf(job, 0, 0), 0);
        // Ticking the only Access pin moves the pager to Kitchen. It is moved back so the report
        // is filed on Access.
        pager(job).setCurrentItem(0);
        Cleaner_Cleaning_ReportProblem report = report(job);
        ((EditText) report.findViewById(R.id.editText2)).setText("Door sticks");
        click(report, R.id.textView15);
        waitFor(() -> pinDoneOnServer("Access", 0) && reported("Access") != null);
        done(job, R.id.btnRestartJob);
        // Restart must clear the start flag, the ticked pin and the report on the server.
        waitFor(() -> !progress().optBoolean("IsJobStarted") && !pinDoneOnServer("Access", 0) && reported("Access") == null);
        Cleaner_Cleaning_FullScreen again = viewJob();
        assertEquals(again.getString(R.string.start_job), text(again, R.id.txtCleaner_StartResumeJob));
        assertEquals(R.drawable.pin, drawable(pinOf(again, 0, 0)));
    }

    @Test
    public void theContactPanelShowsTheOwnerAndStartsTextCallAndMail() throws Exception {
        Cleaner_Cleaning_FullScreen job = startJob();
        click(job, R.id.imgContact);
        // Idling two seconds of clock lets the panel's animation finish; a bottom margin of 0
        // means the panel is fully shown.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(0, ((ViewGroup.MarginLayoutParams) job.findViewById(R.id.rlvContact).getLayoutParams()).bottomMargin);
        assertEquals("Olive Owner", text(job, R.id.txtOwnerName));
        String phone = user(owner).getString("phone");
        click(job, R.id.imgSMS);
        // Text, call and mail each start an intent whose data is built from the owner's phone or
        // email.
        assertEquals("smsto:" + phone, shadowOf(job).getNextStartedActivity().getData().toString());
        click(job, R.id.imgDial);
        assertEquals("tel:" + phone, shadowOf(job).getNextStartedActivity().getData().toString());
        click(job, R.id.imgEmail);
        assertEquals("mailto:" + owner, shadowOf(job).getNextStartedActivity().getData().toString());
    }

    @Test
    public void withNoMailAppTheMailButtonSaysSo() throws Exception {
        Cleaner_Cleaning_FullScreen job = startJob();
        click(job, R.id.imgContact);
        // With checkActivities on, Robolectric only starts intents that some activity can handle,
        // so the mail intent fails.
        shadowOf(job.getApplication()).checkActivities(true);
        click(job, R.id.imgEmail);
        assertEquals("Sorry! your device does not support email", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewingARequestWhoseJobIsGoneDropsTheSpinner() throws Exception {
        // A second request, two days ahead, is left unaccepted so it shows on the Requests tab as
        // row 0.
        String request = requestJob(owner, "Preview me", System.currentTimeMillis() + 2 * DAY, job, username(cleaner, 2));
        main = logIn(cleaner, CleanerMain.class);
        waitFor(() -> SingletonCache_Cleaner.isFullJobRequestRetrieved());
        click(main, R.id.requests_layout);
        tapRow(list(main, "Requests"), 0);
        // The job is deleted after the request is selected, so the preview cannot load it.
        server("DELETE", "/classes/Job/" + server("GET", "/classes/JobRequest/" + request, null).getString("jobId"), null);
        click(main, R.id.txtCleaner_RequestStatus_Preview);
        com.obrilix.properly.CleanerActivities.Cleaner_Preview_FullScreen preview =
                next(main, com.obrilix.properly.CleanerActivities.Cleaner_Preview_FullScreen.class);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Done still closes the preview once the spinner is gone.
        click(preview, R.id.txtCleaner_IndividualStep_Done);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aRequestIsPreviewedReadOnlyWithItsTimelineUntilDone() throws Exception {
        requestJob(owner, "Preview me", System.currentTimeMillis() + 2 * DAY, job, username(cleaner, 2));
        main = logIn(cleaner, CleanerMain.class);
        waitFor(() -> SingletonCache_Cleaner.isFullJobRequestRetrieved());
        click(main, R.id.requests_layout);
        tapRow(list(main, "Requests"), 0);
        click(main, R.id.txtCleaner_RequestStatus_Preview);
        com.obrilix.properly.CleanerActivities.Cleaner_Preview_FullScreen preview =
                next(main, com.obrilix.properly.CleanerActivities.Cleaner_Preview_FullScreen.class);
        ViewPager pager = (ViewPager) preview.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null && pager.findViewWithTag(1) != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(preview.getString(R.string.previewing_job), text(preview, R.id.txtCleaner_StartResumeJob));
        ViewGroup kitchen = (ViewGroup) pager.findViewWithTag(1);
        assertEquals("Kitchen", ((TextView) kitchen.findViewById(R.id.txtCleaner_FullScreen_SkinTitle)).getText().toString());
        ImageView pin = (ImageView) ((ViewGroup) ((ViewGroup) kitchen.getChildAt(1)).getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.pinwnote, drawable(pin));
        // performClick returns false because the preview sets no click listener on its pins.
        assertFalse(pin.performClick());
        click(preview, R.id.imgTimeline);
        // The timeline is still started for result from the preview.
        assertEquals(com.obrilix.properly.CleanerActivities.Cleaner_Cleaning_Timeline.class.getName(),
                shadowOf(preview).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(preview, R.id.txtCleaner_IndividualStep_Done);
        assertTrue(preview.isFinishing());
    }
}
