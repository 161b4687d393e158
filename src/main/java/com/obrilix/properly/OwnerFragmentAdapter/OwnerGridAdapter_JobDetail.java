/*
 * Fills each grid cell with a thumbnail of one cleaning frame loaded by Picasso. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag. It takes the frame's local temp file
 * when one is set and its image URL otherwise. frameList is the same list given to the
 * ArrayAdapter, so both see the same frames.
 */
package com.obrilix.properly.OwnerFragmentAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningFrame;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.ScreenDimension;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Read-only thumbnail grid of one process's frames in a job detail row. Touches are handled by the
 * job detail screen on the whole grid.
 */
public class OwnerGridAdapter_JobDetail extends ArrayAdapter<OwnerObject_CleaningFrame> {
	private Context context;
	private int layoutResourceId;
	private List<OwnerObject_CleaningFrame> frameList;

	public OwnerGridAdapter_JobDetail(Context context, int layoutResourceId, List<OwnerObject_CleaningFrame> data) {
		// 0 is passed as the resource because getView inflates layoutResourceId itself.
		super(context, 0, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.frameList = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		// Only a new row is inflated and looked up; a recycled row brings its ViewHolder in its
		// tag.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new ViewHolder();
			holder.imgFrame = (ImageView) row.findViewById(R.id.imgOwner_Jobs_JobDetail_Grid_StepImage);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// The thumbnail size is 110 by 60 times the scale, e.g. a scale of 2 gives 220 by 120
		// pixels.
		int width = (int) (ScreenDimension.getScale() * 110);
		int height = (int) (ScreenDimension.getScale() * 60);

		// A local temp file takes priority over the frame's remote image URL.
		if (frameList.get(position).getTempUri() != null) {
			Picasso.with(context).load(new File(frameList.get(position).getTempUri()))
					.resize(width, height).centerCrop().into(holder.imgFrame);
		} else {
			// An exception while building the request goes to AppTryCatchCallBack.parseCallBack
			// with this class and method name, and the row is still returned.
			try {
				Picasso.with(context).load(frameList.get(position).getImageFileURL())
						.resize(width, height).centerCrop().into(holder.imgFrame);
			} catch (Exception e) {
				AppTryCatchCallBack.parseCallBack("OwnerGridAdapter_JobDetail", "getView", e.toString());
			}
		}
		holder.imgFrame.setScaleType(ImageView.ScaleType.CENTER_CROP);

		return row;
	}

	static class ViewHolder {
		ImageView imgFrame;
	}
}
