/*
 * Lists a property's jobs sorted by title, each row showing the title, the frame count and the
 * task count with localized words. The constructor sorts the given list in place using
 * JobTitleComparator. getView reuses convertView when it can, keeping the holder as the row's
 * plain tag.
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

import java.util.Collections;
import java.util.List;

/**
 * <p>
 * OwnerFragmentAdapter for Jobs Listings in Property Detail Activity of Owner Accounts
 */
public class OwnerAdapter_PropertyDetail_Jobs extends ArrayAdapter {

    private Context context;
    private int layoutResourceId;
    /**
     * Holds the raw list from the constructor without a checked cast; every element must be an
     * OwnerObject_Jobs, or getView fails with ClassCastException.
     */
    private List<OwnerObject_Jobs> jobList;

    private Typeface fontRegular;

    static class ViewHolder {
        TextView txtTitle;
        TextView txtSteps;
        TextView txtFrames;
    }

    public OwnerAdapter_PropertyDetail_Jobs(Context context, int layoutResourceId, List jobList) {
        super(context, layoutResourceId, jobList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;

        this.jobList = jobList;
        // The sort reorders the caller's list in place, so positions in getView follow title
        // order.
        Collections.sort(this.jobList, OwnerObject_Jobs.JobTitleComparator);
        fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/graphikapp_regular.ttf");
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
            // The holder is stored as the untyped tag, which the else branch casts back.
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.txtTitle.setText(jobList.get(position).getJobTitle());
        holder.txtTitle.setTypeface(fontRegular);

        // getContext returns the context passed to the superclass, which is the same object as the
        // context field.
        holder.txtFrames.setText(String.valueOf(jobList.get(position).getJobFrames()) + " " + this.getContext().getResources().getString(R.string.frames));
        holder.txtFrames.setTypeface(fontRegular);

        // The task count goes into txtSteps, followed by the localized tasks word.
        holder.txtSteps.setText(String.valueOf(jobList.get(position).getJobTasks()) + " " + this.getContext().getResources().getString(R.string.tasks));
        holder.txtSteps.setTypeface(fontRegular);

        return row;
    }

}
