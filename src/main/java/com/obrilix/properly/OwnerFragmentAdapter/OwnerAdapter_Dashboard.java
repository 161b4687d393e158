/*
 * Builds the owner dashboard list, in which job rows are grouped under header rows. Header rows
 * show a status line. Job rows show the title, a date and time span, an address built from the
 * property address map, and an icon chosen from the job's state. While a job has no progress
 * object, the icon comes from its cleaner requests; once progress exists, it reflects problems
 * reported in any frame of the four phase lists. The date and time formats are static fields, and
 * each constructor rebuilds them for the cached user language.
 */
package com.obrilix.properly.OwnerFragmentAdapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilix.properly.CleanerObjects.CleanerObject_CleaningFrame;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.obrilix.properly.Misc.HeaderSection;
import com.obrilix.properly.Misc.LanguageCodeConversion;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleanerRequests;
import com.obrilix.properly.OwnerObjects.OwnerObject_JobProgress;
import com.obrilix.properly.OwnerSectionHeader.OwnerDashboardContent;
import com.obrilix.properly.OwnerSectionHeader.OwnerDashboardHeader;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * OwnerFragmentAdapter class for job progress listings of Owner Accounts
 */
public class OwnerAdapter_Dashboard extends ArrayAdapter<HeaderSection> {

    /**
     * Static, so all instances share these formats; each new adapter replaces them. The date
     * pattern ends in a comma and a space so that the time text can follow directly.
     */
    private static SimpleDateFormat DATE;
    private static SimpleDateFormat TIME;

    /**
     * Scratch values kept as fields; getView resets them to zero and empty before each scan of a
     * job's cleaner requests.
     */
    private int numberOfPending;
    private int numberOfDecline;
    private String cleanerStatus;
    private String cleanerNames;

    private ArrayList<HeaderSection> items;
    private LayoutInflater vi;

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, which fits in an int before it is widened to
     * long.
     */
    private final long DAY_IN_MS = 1000 * 60 * 60 * 24;

    /**
     * Status codes compared with getCleanerRequestStatus: 1 and 6 both count as pending, and 3
     * counts as accepted.
     */
    private final int REQUEST_UNVIEWED = 1;
    private final int DECLINED = 2;
    private final int ACCEPTED = 3;
    private final int UNAVAILABLE = 4;
    private final int CANCELLED = 5;
    private final int REQUEST_VIEWED = 6;

    private Typeface fontRegular;
    private Typeface fontMedium;

    /**
     * Holds the title, date, address and icon views of a job row, stored as that row's tag.
     */
    static class ViewHolder {
        TextView txtTitle;
        TextView txtDate;
        TextView txtAddress;
        ImageView imgNotification;
    }

    public OwnerAdapter_Dashboard(Context context, ArrayList<HeaderSection> items) {
        super(context, 0, items);
        this.items = items;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/graphikapp_regular.ttf");
        fontMedium = Typeface.createFromAsset(context.getAssets(), "fonts/graphikapp_medium.ttf");
        // The Locale comes from the code that LanguageCodeConversion derives from the cached user
        // language.
        DATE = new SimpleDateFormat("MMM dd, yyyy, ", new Locale(LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(), context)));
        TIME = new SimpleDateFormat("h:mm a", new Locale(LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(), context)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;

        HeaderSection i = items.get(position);
        if (i != null) {
            if (i.isSection()) {
                // The cast relies on isSection being true only for OwnerDashboardHeader items.
                OwnerDashboardHeader si = (OwnerDashboardHeader) i;
                v = vi.inflate(R.layout.ownerfragment_dashboard_header, null);
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                final TextView sectionView = (TextView) v.findViewById(R.id.txtOwner_Dashboard_Listview_Header_Status);
                // Headers use the medium font and show the status text unchanged.
                sectionView.setTypeface(fontMedium);
                sectionView.setText(si.getStatus());

            } else {
                // The cast relies on every non-section item being an OwnerDashboardContent.
                OwnerDashboardContent ei = (OwnerDashboardContent) i;
                v = vi.inflate(R.layout.ownerfragment_dashboard_listview, null);

                if (holder == null) {
                    holder = new ViewHolder();
                    holder.txtTitle = (TextView) v.findViewById(R.id.txtOwner_Dashboard_Listview_JobTitle);
                    holder.txtDate = (TextView) v.findViewById(R.id.txtOwner_Dashboard_Listview_Date);
                    holder.txtAddress = (TextView) v.findViewById(R.id.txtOwner_Dashboard_Listview_Address);
                    holder.imgNotification = (ImageView) v.findViewById(R.id.imgOwner_Dashboard_Listview_AttentionIcon);
                    v.setTag(holder);

                } else {
                    holder = (ViewHolder) v.getTag();
                }

                holder.txtTitle.setText(ei.getJobRequest().getJobTitle());
                holder.txtTitle.setTypeface(fontMedium);

                try {
                    // The text is DATE(start) + TIME(start) + " - " + TIME(end), ending like "9:00
                    // AM - 11:30 AM".
                    holder.txtDate.setText(DATE.format(ei.getJobRequest().getStartDate()) + TIME.format(ei.getJobRequest().getStartDate()) + " - " + TIME.format(ei.getJobRequest().getEndDate()));
                } catch (Exception e) {
                    // A failure here, such as a null start or end date, is reported through
                    // AppTryCatchCallBack and leaves the date text as inflated, while the rest of
                    // the row is still bound.
                    AppTryCatchCallBack.parseCallBack("OwnerAdapter_Dashboard", "getView", e.toString());
                }

                holder.txtDate.setTypeface(fontRegular);

                // The address pieces are read from the map in the order street, apt, city, state,
                // zip.
                holder.txtAddress.setText(GetAddressByHashmap.getAddress(ei.getJobRequest().getPropertyAddress(), GetAddressByHashmap.assembleStringItems("street", "apt", "city", "state", "zip")));
                holder.txtAddress.setTypeface(fontRegular);

                // With no progress object, the icon is chosen from the job's cleaner requests
                // instead of from frame problems.
                if (ei.getJobProgress() == null) {

                    List<OwnerObject_CleanerRequests> cleanerRequests = ei.getJobRequest().getCleanerRequestList();
                    numberOfPending = 0;
                    numberOfDecline = 0;
                    cleanerStatus = "";
                    cleanerNames = "";

                    boolean isAccepted = false;
                    // The scan stops at the first accepted request. For statuses [1, 3, 6],
                    // pending becomes 1, then the check mark is set and the loop breaks before 6
                    // is counted.
                    for (OwnerObject_CleanerRequests cleanerRequest : cleanerRequests) {
                        if (cleanerRequest.getCleanerRequestStatus() == REQUEST_UNVIEWED || cleanerRequest.getCleanerRequestStatus() == REQUEST_VIEWED) {
                            numberOfPending++;
                        }

                        if (cleanerRequest.getCleanerRequestStatus() == ACCEPTED) {
                            // Check Mark
                            holder.imgNotification.setImageResource(R.drawable.ic_check);
                            isAccepted = true;
                            break;

                        }
                    }

                    // Example: statuses [2, 6] give one pending request and the sent icon; [2, 4]
                    // or an empty list give zero and the attention icon.
                    if (!isAccepted) {
                        if (numberOfPending > 0)
                            holder.imgNotification.setImageResource(R.drawable.ic_sm_sent);
                        else
                            holder.imgNotification.setImageResource(R.drawable.ic_sm_attenion);
                    }

                } else {
                    // Frames from every phase are checked together in one pass.
                    List<CleanerObject_CleaningFrame> ProcessList = combineProcessList(ei.getJobProgress());

                    for (CleanerObject_CleaningFrame processList : ProcessList) {
                        // Check for problems
                        if (processList.getReportProblems() != null && processList.getReportProblems().get("string") != null && processList.getReportProblems().get("string").toString().length() != 0) {
                            holder.imgNotification.setImageResource(R.drawable.ic_sm_attenion);
                        }
                    }
                }
            }
        }

        return v;
    }

    /**
     * Appends access, preparation, cleaning and finish frames in that order; each getter must
     * return a non-null list, because addAll on null throws NullPointerException.
     */
    private List<CleanerObject_CleaningFrame> combineProcessList(OwnerObject_JobProgress JobProgress) {
        List<CleanerObject_CleaningFrame> processList = new ArrayList<>();
        processList.addAll(JobProgress.getAccessList());
        processList.addAll(JobProgress.getPreparationList());
        processList.addAll(JobProgress.getCleaningList());
        processList.addAll(JobProgress.getFinishList());

        return processList;
    }

    /**
     * Delegates to the superclass, which counts the list given to the constructor, header items
     * included.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }
}
