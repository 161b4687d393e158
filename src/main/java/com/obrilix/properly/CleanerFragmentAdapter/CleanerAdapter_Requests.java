/*
 * Turns each cleaner request into a list row with the owner's name, the job title, an address, a
 * time or date stamp and a status icon. The constructor builds the time and date formats in the
 * user's language locale and loads two fonts from assets. getView reuses recycled rows through a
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
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilix.properly.CleanerObjects.CleanerObject_Request;
import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.obrilix.properly.Misc.LanguageCodeConversion;
import com.obrilix.properly.ParseMethods.Parse_Status;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CleanerAdapter_Requests extends ArrayAdapter<CleanerObject_Request> {
    private int layoutResourceId;
    private Context context;
    private List cleanerRequestList;
    private CleanerObject_Request cleanerRequests;
    /**
     * These formats are static, so each new adapter replaces them for every instance.
     */
    private static SimpleDateFormat Time, Date;
    /**
     * Taken once when the adapter is built, so the "today" check in getView compares against the
     * day of construction, not the day of drawing.
     */
    Date today = new Date();
    private Typeface regularFont, mediumFont;

    public CleanerAdapter_Requests(Context context, int layoutResourceId, List cleanerRequestList) {
        super(context, layoutResourceId, cleanerRequestList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.cleanerRequestList = cleanerRequestList;

        Time = new SimpleDateFormat("hh:mm a", new Locale(LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(), context)));
        Date = new SimpleDateFormat("M/dd/yy", new Locale(LanguageCodeConversion.ParseCodeToAndroidCode(SingletonCache_UserInfo.getLanguage(), context)));

        // The fonts are loaded from assets on every construction, and each rebuild in
        // CleanerFragment_Requests makes a new adapter.
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/graphikapp_regular.ttf");
        mediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/graphikapp_medium.ttf");

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Views are inflated and looked up only for a new row. A recycled row brings its holder
        // back from the tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.txtHostName = (TextView) row.findViewById(R.id.txtCleaner_Request_ListView_OwnerName);
            holder.txtJobTitle = (TextView) row.findViewById(R.id.txtCleaner_Request_ListView_JobTitle);
            holder.txtAddress = (TextView) row.findViewById(R.id.txtCleaner_Request_ListView_Address);
            holder.txtTime = (TextView) row.findViewById(R.id.txtCleaner_Request_ListView_Time);
            holder.imgExtraInfo = (ImageView) row.findViewById(R.id.imgCleaner_Request_ListView_Image);
            row.setTag(holder);
        } else
            holder = (ViewHolder) row.getTag();

        // This field is overwritten on every getView call, so it only holds meaning inside one
        // call.
        cleanerRequests = (CleanerObject_Request) cleanerRequestList.get(position);
        holder.txtHostName.setText(cleanerRequests.getOwnerFirstName() + " " + cleanerRequests.getOwnerLastName());
        holder.txtHostName.setTypeface(mediumFont);

        holder.txtJobTitle.setText(cleanerRequests.getJobTitle());
        holder.txtJobTitle.setTypeface(regularFont);

        holder.txtTime.setTypeface(regularFont);

        // Builds the address text from the property's address map and the keys street, apt, city,
        // state and zip.
        holder.txtAddress.setText(GetAddressByHashmap.getAddress(cleanerRequests.getPropertyAddress(), GetAddressByHashmap.assembleStringItems("street", "apt", "city", "state", "zip")));
        holder.txtAddress.setTypeface(regularFont);

        // Both dates are formatted as M/dd/yy and compared. The pattern holds only digits and
        // slashes, so matches acts here as string equality. A job assigned today at 14:30 shows
        // "02:30 PM"; one assigned on another day shows its M/dd/yy date instead.
        if (Date.format(cleanerRequests.getAssignedDate()).toString().matches(Date.format(today).toString())) {
            holder.txtTime.setText(Time.format(cleanerRequests.getAssignedDate()));
        } else {
            holder.txtTime.setText(Date.format(cleanerRequests.getAssignedDate()));
        }

        // The status is mapped to its display string and compared with string resources. Request
        // or Viewed shows the orange dot, Accepted shows the check, and any other status shows the
        // select icon.
        if (!Parse_Status.CleanerStatus(cleanerRequests.getJobStatus()).matches(context.getResources().getString(R.string.Request)) && !Parse_Status.CleanerStatus(cleanerRequests.getJobStatus()).matches(context.getResources().getString(R.string.Viewed))) {
            if (Parse_Status.CleanerStatus(cleanerRequests.getJobStatus()).matches(context.getResources().getString(R.string.Accepted))) {
                holder.imgExtraInfo.setImageResource(R.drawable.iccheck);
            } else {
                holder.imgExtraInfo.setImageResource(R.drawable.icselect);
            }
        } else {
                holder.imgExtraInfo.setImageResource(R.drawable.orangedot);

        }
        return row;

    }

        static class ViewHolder{
            TextView txtHostName, txtJobTitle, txtAddress, txtTime;
            ImageView imgExtraInfo;
        }
    }
