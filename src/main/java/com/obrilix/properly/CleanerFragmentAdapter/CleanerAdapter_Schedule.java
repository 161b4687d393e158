/*
 * Turns each scheduled job into a list row with a "Contact" line naming the owner, the job title,
 * an address, and start and finish times. The hh:mm a format is built in the user's language
 * locale. The fonts are read from CleanerMain's static fields once at construction, so later
 * changes to those fields do not reach an adapter that already exists. Rows are reused through a
 * ViewHolder kept in the row's tag.
 */
package com.obrilix.properly.CleanerFragmentAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrilix.properly.CleanerObjects.CleanerObject_Request;
import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.obrilix.properly.Misc.LanguageCodeConversion;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CleanerAdapter_Schedule extends ArrayAdapter<CleanerObject_Request> {
    private int layoutResourceId;
    private Context context;
    private CleanerObject_Request jobRequest;
    private List jobRequestList;
    private SimpleDateFormat HourMinute;
    private Typeface fontRegular, fontMedium;

    public CleanerAdapter_Schedule(Context context, int layoutResourceId, List jobRequest) {
        super(context, layoutResourceId, jobRequest);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.jobRequestList = jobRequest;

        // Only the hour, minute and AM/PM marker are shown, so jobs on different days with the
        // same times look identical in their time fields.
        HourMinute = new SimpleDateFormat("hh:mm a", new Locale(LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(), context)));

        fontRegular = CleanerMain.fontRegular;
        fontMedium = CleanerMain.fontMedium;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.txtHostName = (TextView) row.findViewById(R.id.txtCleaner_Schedule_ListView_HostName);
            holder.txtStartTime= (TextView) row.findViewById(R.id.txtCleaner_Schedule_ListView_StartTime);
            holder.txtFinishTime = (TextView) row.findViewById(R.id.txtCleaner_Schedule_ListView_FinishTime);
            holder.txtJobTitle = (TextView) row.findViewById(R.id.txtCleaner_Schedule_ListView_JobTitle);
            holder.txtAddress = (TextView) row.findViewById(R.id.txtCleaner_Schedule_ListView_Address);
            row.setTag(holder);
        } else
            holder = (ViewHolder) row.getTag();

        // This field is overwritten per row, so it only holds meaning inside one getView call.
        jobRequest = (CleanerObject_Request) jobRequestList.get(position);
        // Joins the localized Contact string, the owner's first name and last name, each separated
        // by a space.
        holder.txtHostName.setText(context.getResources().getString(R.string.Contact) + " " + jobRequest.getOwnerFirstName() + " " + jobRequest.getOwnerLastName());
        holder.txtHostName.setTypeface(fontRegular);

        holder.txtJobTitle.setText(jobRequest.getJobTitle());
        holder.txtJobTitle.setTypeface(fontMedium);

        holder.txtAddress.setTypeface(fontRegular);

        holder.txtStartTime.setText(HourMinute.format(jobRequest.getStartDate()).toString());
        holder.txtStartTime.setTypeface(fontRegular);

        holder.txtFinishTime.setText(HourMinute.format(jobRequest.getEndDate()).toString());
        holder.txtFinishTime.setTypeface(fontRegular);

        // The address is built from the same five keys as in the requests adapter.
        holder.txtAddress.setText(GetAddressByHashmap.getAddress(jobRequest.getPropertyAddress(), GetAddressByHashmap.assembleStringItems("street", "apt", "city", "state", "zip")));

        return row;

    }

    static class ViewHolder{
        TextView txtHostName, txtJobTitle, txtAddress, txtStartTime, txtFinishTime;
    }
}
