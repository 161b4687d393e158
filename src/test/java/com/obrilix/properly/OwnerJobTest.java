/*
 * Robolectric tests of an owner's jobs: each test seeds an owner, properties and jobs through
 * server(), drives OwnerMain through its tabs, fragments, lists and dialogs, and then checks both
 * the screen and the stored Job record. Helpers read lists and grids as plain text, with section
 * headers prefixed by "# ", jobs by title and frames by title, tap rows by that text, and poll the
 * backend until a process holds the expected frame titles. The fields email and owner must be set,
 * by owner() or directly, before job() or jobsTab() run, because job() stamps owner on the record
 * and jobsTab() logs in with email.
 */
package com.obrilix.properly;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.OwnerActivities.Owner_CleaningFrame_FullScreen;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningFrame;
import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.obrilix.properly.OwnerPropertyTest.back;
import static com.obrilix.properly.OwnerPropertyTest.home;
import static com.obrilix.properly.OwnerPropertyTest.newProperty;
import static com.obrilix.properly.OwnerPropertyTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OwnerJobTest extends AppTestBase {
    /**
     * Set per test; alpha and beta hold the ids that newProperty returns for the two properties,
     * and job() writes owner into each job's ownername.
     */
    String email, owner, alpha, beta;

    /** An owner with the properties Alpha and Beta. */
    void owner() throws Exception {
        email = newOwner();
        // owner is derived from the new email and is the name that both newProperty and job()
        // store as the owner.
        owner = username(email, 1);
        alpha = newProperty(owner, "Alpha", "1 A St");
        beta = newProperty(owner, "Beta", "2 B St");
    }

    /**
     * Creates a job for a property on the server and returns its objectId. Each named frame gets
     * its own uploaded image and becomes one Access entry with that title, Done false and one pin
     * whose note is "Wipe " plus the title; the other three processes start empty. For example,
     * job(alpha, "Weekly", "A", "B") stores Access titles [A, B] with the notes "Wipe A" and "Wipe
     * B".
     */
    String job(String propertyId, String title, String... frames) throws Exception {
        JSONArray access = new JSONArray();
        for (String frame : frames) {
            // The upload's returned name and url are copied into the frame's ImageFile, so each
            // frame refers to its own stored file.
            JSONObject file = server("POST", "/files/image.jpg", new JSONObject().put("frame", frame));
            access.put(new JSONObject().put("ALAssetURL", "").put("IsVerificationNeeded", false).put("FullScreenImage", "").put("Thumbnail", "")
                    .put("ImageFile", new JSONObject().put("__type", "File").put("name", file.getString("name")).put("url", file.getString("url")))
                    .put("Title", frame).put("Done", false).put("Pins", new JSONArray().put(new JSONObject().put("Center", "10,10")
                            .put("DoneImageName", "").put("Note", "Wipe " + frame).put("ImageName", "mark1").put("Verify", false))));
        }
        // Preparation, Cleaning and Finish are sent as empty arrays so that every process key
        // exists on the stored record.
        return server("POST", "/classes/Job", new JSONObject().put("PropertyId", propertyId).put("JobTitle", title).put("ownername", owner)
                .put("Access", access).put("Preparation", new JSONArray()).put("Cleaning", new JSONArray()).put("Finish", new JSONArray())).getString("objectId");
    }

    /** The rows of a list as the user reads them: "# title" for a section header, else the job's title. */
    static List<String> rows(ListView list) {
        ListAdapter a = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            // Job items are read straight from the model. Any other item is taken to be a header,
            // and its text is read from a freshly built row view, so the list does not need to be
            // laid out.
            if (a.getItem(i) instanceof OwnerObject_Jobs) rows.add(((OwnerObject_Jobs) a.getItem(i)).getJobTitle());
            else rows.add("# " + ((TextView) a.getView(i, null, list).findViewById(R.id.txtCleaner_jobs_header_listview_date)).getText());
        }
        return rows;
    }

    static ListView list(OwnerMain main, String tag) {
        // The fragment is looked up by tag, so a tag that is not present, or a fragment without a
        // view, fails here with a NullPointerException.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(android.R.id.list);
    }

    static void tapRow(OwnerMain main, String tag, String text) {
        ListView list = list(main, tag);
        List<String> rows = rows(list);
        int i = rows.indexOf(text);
        // The failure message lists every row, which shows what was on screen when the text was
        // missing.
        assertTrue(text + " in " + rows, i >= 0);
        // Clicks through the adapter's view at that position and passes the position as the id
        // too; idle() then lets the resulting fragment change run.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    static GridView grid(OwnerMain main) {
        GridView grid = main.findViewById(R.id.grdOwner_Jobs_JobDetail_IndiProcess_GridView);
        // A fixed 900x1200 measure and layout makes the grid create child views; the callers'
        // getChildAt and performItemClick calls rely on them.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 900, 1200);
        return grid;
    }

    static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        // Every grid item is cast to a cleaning frame, so any other item type fails here.
        for (int i = 0; i < grid.getCount(); i++) titles.add(((OwnerObject_CleaningFrame) grid.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    static List<String> saved(String jobId, String process) throws Exception {
        // Reads the process array from the server record, so it reflects what was saved rather
        // than what the screen shows.
        JSONArray frames = server("GET", "/classes/Job/" + jobId, null).getJSONArray(process);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < frames.length(); i++) titles.add(frames.getJSONObject(i).getString("Title"));
        return titles;
    }

    static boolean savedAs(String jobId, String process, List<String> titles) {
        // Checked exceptions are rethrown unchecked so that this can be used inside waitFor
        // lambdas.
        try { return saved(jobId, process).equals(titles); } catch (Exception e) { throw new RuntimeException(e); }
    }

    /** Opens a job's Access process from its JobDetail. */
    static void openAccess(OwnerMain main) {
        ((LinearLayout) main.findViewById(R.id.llOwner_Jobs_JobDetail_Process)).getChildAt(0).performClick();
        // The click above targets child 0, which is the Access row, and idle() lets its fragment
        // open before callers read the process grid.
        idle();
    }

    OwnerMain jobsTab() {
        // Logs in as email, which must already be set, and then switches to the Jobs tab.
        OwnerMain main = home(email);
        click(main, R.id.jobs_layout);
        return main;
    }

    /** Jobs tab → the job "Weekly" → its Access process. */
    OwnerMain weeklyAccess() {
        OwnerMain main = jobsTab();
        tapRow(main, "Job", "Weekly");
        openAccess(main);
        return main;
    }

    @Test
    public void theJobsTabGroupsJobsUnderTheirPropertyAndKeepsThemOnRefresh() throws Exception {
        owner();
        job(beta, "Deep clean");
        job(alpha, "Weekly");
        job(alpha, "Airbnb turnover");
        OwnerMain main = jobsTab();
        // Properties come in name order with their jobs sorted by title beneath them: Beta's job
        // was created first, yet Alpha heads the list.
        assertEquals(Arrays.asList("# Alpha", "Airbnb turnover", "Weekly", "# Beta", "Deep clean"), rows(list(main, "Job")));
        job(alpha, "Checkout");
        job(beta, "Annual");
        // The two new jobs appear only after the swipe refresh; 7 rows are 2 headers plus 5 jobs.
        pull(main, R.id.swipeContainer_OwnerJob);
        waitFor(() -> list(main, "Job").getAdapter().getCount() == 7);
        assertEquals(Arrays.asList("# Alpha", "Airbnb turnover", "Checkout", "Weekly", "# Beta", "Annual", "Deep clean"), rows(list(main, "Job")));
    }

    @Test
    public void jobsWhosePropertyIsGoneLeaveTheJobsTabWithoutRows() throws Exception {
        owner();
        job("gone", "Orphan");
        // A job whose PropertyId matches no property produces neither a header nor a row.
        assertEquals(Arrays.asList(), rows(list(jobsTab(), "Job")));
    }

    @Test
    public void everyPropertyWithoutANameIsHeadedByItsAddress() throws Exception {
        email = newOwner();
        owner = username(email, 1);
        // Both properties have an empty nickname and address, and each still gets its own header
        // row above its job.
        job(newProperty(owner, "", ""), "Airbnb turnover");
        job(newProperty(owner, "", ""), "Weekly");
        assertEquals(Arrays.asList("#  2B", "Airbnb turnover", "#  2B", "Weekly"), rows(list(jobsTab(), "Job")));
    }

    @Test
    public void anOwnerCreatesAJobOnceItHasATitleAndAProperty() throws Exception {
        owner();
        OwnerMain main = jobsTab();
        // With no jobs yet, the empty background is shown.
        assertTrue(main.findViewById(R.id.rlOwner_Jobs_EmptyBackground).isShown());
        click(main, R.id.imgAdd);
        View save = main.findViewById(R.id.txtOwner_Jobs_JobDetail_NewEditJob_Save);
        type(main, R.id.edtOwner_Jobs_JobDetail_NewEditJob_JobTitle, "Spring clean");
        // A title alone is not enough: Save stays disabled until a property is chosen, and
        // clearing the title later disables it again.
        assertFalse(save.isEnabled());
        click(main, R.id.rlOwner_Jobs_JobDetail_NewEditJob_Address);
        ListView places = list(main, "jobDetailChangeAddressFragment");
        // The picker lists both properties, and position 1 is Beta, whose address then fills the
        // address field.
        assertEquals(2, places.getAdapter().getCount());
        places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
        idle();
        assertTrue(text(main, R.id.txtOwner_Jobs_JobDetail_NewEditJob_Address).startsWith("2 B St"));
        assertTrue(save.isEnabled());
        type(main, R.id.edtOwner_Jobs_JobDetail_NewEditJob_JobTitle, "");
        assertFalse(save.isEnabled());
        type(main, R.id.edtOwner_Jobs_JobDetail_NewEditJob_JobTitle, "Spring clean");
        click(main, R.id.txtOwner_Jobs_JobDetail_NewEditJob_Save);
        waitFor(() -> shown(main, "jobDetailFragment"));
        assertEquals("Spring clean", text(main, R.id.txtOwner_Jobs_JobDetail_JobTitle));

        // Only one job exists for this owner, so index 0 of the search result is the new job.
        JSONObject saved = find("Job", new JSONObject().put("ownername", owner)).getJSONObject(0);
        assertEquals(beta, saved.getString("PropertyId"));
        assertEquals("Spring clean", saved.getString("JobTitle"));
        assertTrue(saved.has("Timezone"));
        // A new job carries a Timezone and starts with all four processes empty.
        for (String process : new String[]{"Access", "Preparation", "Cleaning", "Finish"}) assertEquals(0, saved.getJSONArray(process).length());
        openAccess(main);
        // Backing out of Access must return to the job detail, and a second back must return to
        // the tab list with the tab bar visible again.
        click(main, R.id.imgOwner_Jobs_JobDetail_IndiProcess_Back);
        assertTrue(shown(main, "jobDetailFragment"));
        click(main, R.id.imgOwner_Jobs_JobDetail_Back);
        assertTrue(shown(main, "Job") && main.findViewById(R.id.lny_tab).isShown());
        assertEquals(Arrays.asList("# Beta", "Spring clean"), rows(list(main, "Job")));
    }

    @Test
    public void aJobShowsItsPropertyAndEachProcess() throws Exception {
        owner();
        job(alpha, "Weekly", "Door", "Keys");
        OwnerMain main = jobsTab();
        tapRow(main, "Job", "Weekly");
        assertEquals("Weekly", text(main, R.id.txtOwner_Jobs_JobDetail_JobTitle));
        assertTrue(text(main, R.id.txtOwner_Jobs_JobDetail_Address).startsWith("1 A St"));
        LinearLayout processes = main.findViewById(R.id.llOwner_Jobs_JobDetail_Process);
        // One row per process: Access, Preparation, Cleaning and Finish.
        assertEquals(4, processes.getChildCount());
        // Access was seeded with two frames, so its counter reads "2 " plus the frames string and
        // its thumbnail grid holds two items.
        assertEquals("2 " + main.getString(R.string.frames), ((TextView) processes.getChildAt(0).findViewById(R.id.txtOwner_Jobs_JobDetail_Sublayout_ProcessFrame)).getText().toString());
        assertEquals(2, ((GridView) processes.getChildAt(0).findViewById(R.id.grdOwner_Jobs_JobDetail_Sublayout_ProcessFrame)).getAdapter().getCount());
        // The Preparation row shows its fixed description text.
        assertEquals(main.getString(R.string.explain_the_tasks_that_need_to_get_done_before_the_actual_cleaning_e_g_strip_the_beds_collect_and_re),
                ((TextView) processes.getChildAt(1).findViewById(R.id.txtOwner_Jobs_JobDetail_Sublayout_ProcessDescription)).getText().toString());
    }

    @Test
    public void pickedPhotosBecomeFramesOfTheProcess() throws Exception {
        owner();
        String id = job(alpha, "Weekly");
        OwnerMain main = weeklyAccess();
        click(main, R.id.imgOwner_Jobs_JobDetail_IndiProcess_AddFrame);
        // The three picked photos become frames with empty titles, which is what the saved check
        // below expects.
        pickPhotos(main, 3);
        // Waits until the grid holds all three frames and the latest dialog has closed.
        waitFor(() -> grid(main).getCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        // Polls until the server's Access list has the three untitled frames.
        waitFor(() -> savedAs(id, "Access", Arrays.asList("", "", "")));
        click(main, R.id.imgOwner_Jobs_JobDetail_IndiProcess_Back);
        View access = ((LinearLayout) main.findViewById(R.id.llOwner_Jobs_JobDetail_Process)).getChildAt(0);
        // Back on the job detail, the Access row's counter and thumbnails reflect the new count.
        assertEquals("3 " + main.getString(R.string.frames), ((TextView) access.findViewById(R.id.txtOwner_Jobs_JobDetail_Sublayout_ProcessFrame)).getText().toString());
        assertEquals(3, ((GridView) access.findViewById(R.id.grdOwner_Jobs_JobDetail_Sublayout_ProcessFrame)).getAdapter().getCount());
    }

    @Test
    public void aFrameDraggedToAnotherPlaceKeepsItsNewOrder() throws Exception {
        owner();
        String id = job(alpha, "Weekly", "A", "B", "C");
        OwnerMain main = weeklyAccess();
        // Lets the grid lay out its children so that getChildAt below returns views with real
        // positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView grid = main.findViewById(R.id.grdOwner_Jobs_JobDetail_IndiProcess_GridView);
        View first = grid.getChildAt(0), last = grid.getChildAt(2);
        long down = SystemClock.uptimeMillis();
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        // Presses the centre of the first frame and holds it for three long-press timeouts, so the
        // press counts as a long press before the finger moves.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 3));
        float tx = last.getLeft() + last.getWidth() / 2f;
        // Moves horizontally to the centre of the third frame and releases there, keeping the same
        // y.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, tx, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, y, 0));
        idle();
        // The drag must not also count as a tap, so no full-screen activity may have been started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        // Dropping A on C's slot moves A to the end: A,B,C becomes B,C,A, both on the server and
        // in the grid after reopening.
        waitFor(() -> savedAs(id, "Access", Arrays.asList("B", "C", "A")));
        click(main, R.id.imgOwner_Jobs_JobDetail_IndiProcess_Back);
        openAccess(main);
        assertEquals(Arrays.asList("B", "C", "A"), titles(grid(main)));
    }

    @Test
    public void selectedFramesAreDuplicatedOrDeletedOnceConfirmed() throws Exception {
        owner();
        String id = job(alpha, "Weekly", "A", "B");
        OwnerMain main = weeklyAccess();
        // Edit mode makes item clicks select frames instead of opening them.
        click(main, R.id.imgOwner_Jobs_JobDetail_IndiProcess_Edit);
        GridView grid = grid(main);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(main, R.id.imgOwner_Jobs_JobDetail_IndiProcess_DuplicateFrame);
        // Duplicating the selected A appends its copy at the end: A,B becomes A,B,A.
        assertEquals(Arrays.asList("A", "B", "A"), titles(grid(main)));
        // Selects B at position 1; the delete dialog's negative button keeps all three frames, and
        // its positive button removes B.
        grid.performItemClick(grid(main).getChildAt(1), 1, 1);
        click(main, R.id.imgOwner_Jobs_JobDetail_IndiProcess_Delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertEquals(3, grid(main).getCount());
        click(main, R.id.imgOwner_Jobs_JobDetail_IndiProcess_Delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertEquals(Arrays.asList("A", "A"), titles(grid(main)));
        // Leaving edit mode saves the grid, and the copy keeps the original's pin note, checked on
        // both stored frames.
        click(main, R.id.imgOwner_Jobs_JobDetail_IndiProcess_Edit);
        waitFor(() -> savedAs(id, "Access", Arrays.asList("A", "A")));
        JSONArray frames = server("GET", "/classes/Job/" + id, null).getJSONArray("Access");
        for (int i = 0; i < 2; i++) assertEquals("Wipe A", frames.getJSONObject(i).getJSONArray("Pins").getJSONObject(0).getString("Note"));
    }

    @Test
    public void anUnreadablePhotoShowsAnErrorWhoseOkayDeletesNothing() throws Exception {
        owner();
        String id = job(alpha, "Weekly", "A", "B");
        OwnerMain main = weeklyAccess();
        click(main, R.id.imgOwner_Jobs_JobDetail_IndiProcess_AddFrame);
        // Answers the picker with a path that does not exist, which must lead to a one-button
        // error dialog.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("pickedImagesKey", new String[]{"/nowhere/missing.jpg"}));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnStandardDialog_1btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnStandardDialog_1btn).performClick();
        idle();
        // Pressing that dialog's button leaves both the grid and the stored frames unchanged.
        assertEquals(Arrays.asList("A", "B"), titles(grid(main)));
        assertEquals(Arrays.asList("A", "B"), saved(id, "Access"));
    }

    @Test
    public void tappingAFrameOpensItFullScreen() throws Exception {
        owner();
        String id = job(alpha, "Weekly", "A", "B");
        OwnerMain main = weeklyAccess();
        GridView grid = grid(main);
        // Outside edit mode, tapping position 1 starts the full-screen activity with the process
        // type, the frame index and the job id as extras.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        android.content.Intent frame = shadowOf(main).getNextStartedActivity();
        assertEquals(Owner_CleaningFrame_FullScreen.class.getName(), frame.getComponent().getClassName());
        assertEquals("Access", frame.getStringExtra("Type"));
        assertEquals(1, frame.getIntExtra("FrameNumber", -1));
        assertEquals(id, frame.getStringExtra("JobId"));
    }

    /** Property tab, the property, its Jobs row. */
    OwnerMain propertyJobs(String property) {
        OwnerMain main = home(email);
        // Opens the named property from the Property list and then its Jobs row.
        tapRow2(main, property);
        click(main, R.id.rlv_Jobs);
        return main;
    }

    /**
     * Clicks the first Property row whose nickname equals the given one; if none matches, it
     * returns without clicking anything.
     */
    static void tapRow2(OwnerMain main, String nickname) {
        ListView list = list(main, "Property");
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((com.obrilix.properly.OwnerObjects.OwnerObject_Properties) list.getAdapter().getItem(i)).getPropertyNickname().equals(nickname)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
    }

    @Test
    public void aJobEditedFromThePropertyTabChangesEverywhere() throws Exception {
        owner();
        String id = job(alpha, "Weekly");
        OwnerMain main = propertyJobs("Alpha");
        tapRow(main, "propertyJobListFragment", "Weekly");
        click(main, R.id.txtOwner_Jobs_JobDetail_Edit);
        type(main, R.id.edtOwner_Jobs_JobDetail_NewEditJob_JobTitle, "Monthly");
        click(main, R.id.rlOwner_Jobs_JobDetail_NewEditJob_Address);
        // When the edit was opened from the Property tab, the address picker is placed in the
        // contentProperty container.
        assertEquals(R.id.contentProperty, ((View) main.getSupportFragmentManager().findFragmentByTag("jobDetailChangeAddressFragment").getView().getParent()).getId());
        ListView places = list(main, "jobDetailChangeAddressFragment");
        // The job's current property, Alpha at position 0, is checked in the picker and Beta is
        // not.
        assertTrue(places.getAdapter().getView(0, null, places).findViewById(R.id.imgOwner_Jobs_JobDetail_ChangeLocation_Listview_Check).getVisibility() == View.VISIBLE);
        assertFalse(places.getAdapter().getView(1, null, places).findViewById(R.id.imgOwner_Jobs_JobDetail_ChangeLocation_Listview_Check).getVisibility() == View.VISIBLE);
        places.performItemClick(places.getAdapter().getView(1, null, places), 1, 1);
        idle();
        click(main, R.id.txtOwner_Jobs_JobDetail_NewEditJob_Save);
        // Waits until the edit form has closed and the job detail shows again.
        waitFor(() -> shown(main, "jobDetailFragment") && !shown(main, "newEditJobFragment"));
        assertEquals("Monthly", text(main, R.id.txtOwner_Jobs_JobDetail_JobTitle));
        assertTrue(text(main, R.id.txtOwner_Jobs_JobDetail_Address).startsWith("2 B St"));
        // Polls until the server record has both the new title and Beta's id.
        waitFor(() -> { try { JSONObject j = server("GET", "/classes/Job/" + id, null); return j.getString("JobTitle").equals("Monthly") && j.getString("PropertyId").equals(beta); } catch (Exception e) { throw new RuntimeException(e); } });
        click(main, R.id.jobs_layout);
        // On the Jobs tab, the edited job now sits under Beta.
        assertEquals(Arrays.asList("# Beta", "Monthly"), rows(list(main, "Job")));
    }

    @Test
    public void anEditWhoseJobCannotBeFetchedSaysSoAndStaysOpen() throws Exception {
        owner();
        String id = job(alpha, "Weekly");
        OwnerMain main = jobsTab();
        tapRow(main, "Job", "Weekly");
        click(main, R.id.txtOwner_Jobs_JobDetail_Edit);
        // With an empty ACL nobody can read the job, so the app's fetch during save fails.
        server("PUT", "/classes/Job/" + id, new JSONObject().put("ACL", new JSONObject()));
        type(main, R.id.edtOwner_Jobs_JobDetail_NewEditJob_JobTitle, "Monthly");
        click(main, R.id.txtOwner_Jobs_JobDetail_NewEditJob_Save);
        ContactsTest.toast(main, R.string.sorry_something_went_wrong_please_try_again_later);
        // The edit form stays open and no dialog is left showing after the failure.
        assertTrue(shown(main, "newEditJobFragment") && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDuplicatedJobCopiesEveryFrameAndBackLeadsToItsList() throws Exception {
        owner();
        job(alpha, "Weekly", "A", "B");
        OwnerMain main = propertyJobs("Alpha");
        tapRow(main, "propertyJobListFragment", "Weekly");
        click(main, R.id.imgOwner_Jobs_JobDetail_SendRequest);
        // The send-request dialog offers Duplicate job, which opens the edit form for the copy.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOwner_AssignJobDialog_DuplicateJob).performClick();
        idle();
        type(main, R.id.edtOwner_Jobs_JobDetail_NewEditJob_JobTitle, "Weekly copy");
        click(main, R.id.txtOwner_Jobs_JobDetail_NewEditJob_Save);
        // Polls until exactly one job with the copy's title exists for this owner.
        waitFor(() -> { try { return find("Job", new JSONObject().put("JobTitle", "Weekly copy").put("ownername", owner)).length() == 1; } catch (Exception e) { throw new RuntimeException(e); } });
        JSONObject copy = find("Job", new JSONObject().put("JobTitle", "Weekly copy").put("ownername", owner)).getJSONObject(0);
        assertEquals(alpha, copy.getString("PropertyId"));
        JSONArray frames = copy.getJSONArray("Access");
        // The copy keeps the property, both frames in order and the first frame's pin note, and
        // its second frame's image url starts with "http".
        assertEquals(2, frames.length());
        assertEquals("A", frames.getJSONObject(0).getString("Title"));
        assertEquals("Wipe A", frames.getJSONObject(0).getJSONArray("Pins").getJSONObject(0).getString("Note"));
        assertTrue(frames.getJSONObject(1).getJSONObject("ImageFile").getString("url").startsWith("http"));
        // Waits for the confirmation toast before going back.
        waitFor(() -> "Job created".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        back(main);
        // Back from the copy's detail leads to the property's job list, which now holds both jobs.
        assertTrue(shown(main, "propertyJobListFragment") && !shown(main, "jobDetailFragment"));
        assertEquals(Arrays.asList("Weekly", "Weekly copy"), rows(list(main, "propertyJobListFragment")));
        tapRow(main, "propertyJobListFragment", "Weekly copy");
        assertEquals("Weekly copy", text(main, R.id.txtOwner_Jobs_JobDetail_JobTitle));
    }

    @Test
    public void aPropertysJobsListsAndCreatesItsOwn() throws Exception {
        owner();
        // Beta's job must not appear in Alpha's list, which therefore starts empty.
        job(beta, "Elsewhere");
        OwnerMain main = propertyJobs("Alpha");
        assertTrue(main.findViewById(R.id.rlOwner_PropertyJobs_EmptyBackground).isShown());
        click(main, R.id.imgOwner_PropertyDetail_Jobs_Add);
        type(main, R.id.edtOwner_Jobs_JobDetail_NewEditJob_JobTitle, "Turnover");
        // No property is picked in the form, yet the stored job belongs to Alpha, the property
        // whose list it was opened from.
        click(main, R.id.txtOwner_Jobs_JobDetail_NewEditJob_Save);
        waitFor(() -> shown(main, "jobDetailFragment"));
        JSONObject saved = find("Job", new JSONObject().put("JobTitle", "Turnover").put("ownername", owner)).getJSONObject(0);
        assertEquals(alpha, saved.getString("PropertyId"));
        back(main);
        assertTrue(shown(main, "propertyJobListFragment"));
        // After going back, Alpha's list shows the new job, and Beta's job still does not appear.
        assertEquals(Arrays.asList("Turnover"), rows(list(main, "propertyJobListFragment")));
    }
}
