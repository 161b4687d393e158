/*
 * Binds job objects to rows that show a title, a frame count and a task count, each count followed
 * by a word from the string resources. A row is inflated only when convertView is null. Its holder
 * is stored under a keyed tag, and later calls read it back from the same key.
 */
package com.obrilix.properly.OwnerFragmentAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrilix.properly.OwnerObjects.OwnerObject_Jobs;
import com.obrilix.properly.R;

import java.util.List;

/**
 * <p>
 * OwnerFragmentAdapter class for jobs listings of Owner Accounts
 */
public class OwnerAdapter_Jobs extends ArrayAdapter<OwnerObject_Jobs> {

    private Context context;
    /**
     * The row layout to inflate; it must contain the three job text view ids looked up in getView.
     */
    private int layoutResourceId;
    private List<OwnerObject_Jobs> jobList;

    private Typeface fontRegular;
    private Typeface fontMedium;

    static class ViewHolder {
        TextView txtTitle;
        TextView txtSteps;
        TextView txtFrames;
    }

    public OwnerAdapter_Jobs(Context context, int layoutResourceId, List<OwnerObject_Jobs> data) {
        super(context, 0, data);
        this.jobList = data;
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/graphikapp_regular.ttf");
        fontMedium = Typeface.createFromAsset(context.getAssets(), "fonts/graphikapp_medium.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            // Casting the context to Activity requires that the adapter be built with an Activity
            // context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.txtOwner_Job_jobtitle);
            holder.txtSteps = (TextView) row.findViewById(R.id.txtOwner_Job_steps);
            holder.txtFrames = (TextView) row.findViewById(R.id.txtOwner_Job_frames);
            // The holder is stored under a resource id key, which View.setTag requires to be an id
            // resource; the else branch must read it with the same key.
            row.setTag(R.layout.ownerfragment_jobs_listview, holder);

        } else {
            holder = (ViewHolder) row.getTag(R.layout.ownerfragment_jobs_listview);
        }

        holder.txtTitle.setText(jobList.get(position).getJobTitle());
        holder.txtTitle.setTypeface(fontRegular);

        // Example: a job with 12 frames shows "12 " followed by the localized frames word.
        holder.txtFrames.setText(String.valueOf(jobList.get(position).getJobFrames()) + " " + context.getResources().getString(R.string.frames));
        holder.txtFrames.setTypeface(fontRegular);

        // The task count goes into txtSteps, using the localized tasks word.
        holder.txtSteps.setText(String.valueOf(jobList.get(position).getJobTasks()) + " " + context.getResources().getString(R.string.tasks));
        holder.txtSteps.setTypeface(fontRegular);

        return row;
    }

}
