package com.obrilix.properly;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilix.properly.CleanerActivities.Cleaner_Cleaning_FullScreen;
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
    static final String NOTE = "Limpie debajo del fregadero" + (char) 65532 + "y vacíe la basura, por favor";

    String cleaner, owner, jobRequest;

    @Before
    public void freshProcess() throws Exception {
        // A fresh process: no cached requests and no job left open in the full-screen pager.
        SingletonCache_Cleaner.setFullJobRequestRetrieved(false);
        java.lang.reflect.Field frames = Cleaner_Cleaning_FullScreen.class.getDeclaredField("Preparation_Access_Cleaning_Finish");
        frames.setAccessible(true);
        ((List<?>) frames.get(null)).clear();
        cleaner = newCleaner();
        owner = newOwner();
        String name = newContact(owner, cleaner);
        JSONObject note = pin("look", null).put("Attachment", new JSONObject().put("string", NOTE).put("images", new JSONArray().put(photo())));
        JSONObject job = new JSONObject().put("Access", new JSONArray().put(frame("Front door", false, pin("lock", null))))
                .put("Preparation", new JSONArray())
                .put("Cleaning", new JSONArray().put(frame("Kitchen", true, note, pin("refill", null)))).put("Finish", new JSONArray());
        jobRequest = requestJob(owner, "Turnover", System.currentTimeMillis() + DAY, job, name);
        accept(cleaner, jobRequest, true);
    }

    /** Logs in, opens the job from the schedule and taps View job. */
    Cleaner_Cleaning_FullScreen openJob() {
        CleanerMain main = logIn(cleaner, CleanerMain.class);
        waitFor(() -> SingletonCache_Cleaner.isFullJobRequestRetrieved());
        idle();
        tapRow(list(main, "Jobs"), 1);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(main, R.id.btnViewJob);
        Cleaner_Cleaning_FullScreen job = next(main, Cleaner_Cleaning_FullScreen.class);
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
        return (ImageView) ((ViewGroup) ((ViewGroup) page(job, frame).getChildAt(1 + pin)).getChildAt(0)).getChildAt(0);
    }

    static void press(ImageView pin, long millis) throws Exception {
        long down = SystemClock.uptimeMillis();
        pin.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        if (millis > 0) Thread.sleep(millis);
        pin.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    static int drawable(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    JSONObject progress(String session) throws Exception {
        JSONArray rows = server("GET", "/classes/JobProgress?where=" + URLEncoder.encode(
                new JSONObject().put("JobRequestId", jobRequest).toString(), "UTF-8"), null, session).getJSONArray("results");
        return rows.length() == 0 ? null : rows.getJSONObject(0);
    }

    boolean pinDoneOnServer(String category, int pin) {
        try {
            JSONObject row = progress(session(cleaner, 2));
            return row != null && row.getJSONArray(category).getJSONObject(0).getJSONArray("Pins").getJSONObject(pin).getBoolean("Done");
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void viewJobOpensTheFramesInProcessOrderWithTheirPinsAndStartJob() throws Exception {
        Cleaner_Cleaning_FullScreen job = openJob();
        assertEquals(2, pager(job).getAdapter().getCount());
        assertEquals("Front door", ((TextView) page(job, 0).findViewById(R.id.txtCleaner_FullScreen_SkinTitle)).getText().toString());
        assertEquals("Kitchen", ((TextView) page(job, 1).findViewById(R.id.txtCleaner_FullScreen_SkinTitle)).getText().toString());
        View photo = page(job, 0).findViewById(R.id.imgCleaner_FullScreen_SkinBackground);
        assertEquals(photo.getLayoutParams().width * 9 / 16, photo.getLayoutParams().height, 1);
        assertEquals(R.drawable.pin, drawable(pinOf(job, 0, 0)));
        assertEquals(R.drawable.pinwnote, drawable(pinOf(job, 1, 0)));
        assertEquals(job.getString(R.string.start_job), ((TextView) job.findViewById(R.id.txtCleaner_StartResumeJob)).getText().toString());
        assertEquals("Olive Owner", ((TextView) job.findViewById(R.id.txtOwnerName)).getText().toString());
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
        JSONObject row = progress(session(owner, 1));
        assertTrue(row.getBoolean("IsJobStarted"));
        assertFalse(row.getBoolean("IsJobDone"));
        assertTrue(row.has("StartTime"));
        assertEquals(1, row.getJSONArray("Cleaning").length());
        assertEquals(0, row.getJSONArray("Preparation").length());
        assertEquals(server("GET", "/classes/JobRequest/" + jobRequest, null).getString("jobId"), row.getString("JobId"));
        waitFor(() -> pager(job).getCurrentItem() == 1);
    }
}
