/*
 * Backs a dynamic grid of cleaning frames, drawing each cell's thumbnail, title and selection
 * check. The thumbnail comes from the frame's local temp file when one is set, and otherwise from
 * its image URL. Selection state lives on the frame objects themselves: shouldSelect shows or
 * hides the check icon and isSelected picks its image. The public methods toggle those flags or
 * delete, duplicate and add frames, then call notifyDataSetChanged so the grid redraws.
 */
package com.obrilix.properly.OwnerFragmentAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilix.properly.DynamicGrid.BaseDynamicGridAdapter;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningFrame;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.ScreenDimension;
import com.parse.ParseImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OwnerGridAdapter_JobDetail_IndiProcess extends
		BaseDynamicGridAdapter {
	private int layoutResourceId;
	private Context context;
	private Typeface fontRegular;

	public OwnerGridAdapter_JobDetail_IndiProcess(Context context,
			int layoutResourceId,
			List<OwnerObject_CleaningFrame> procressList, Typeface fontRegular) {
		// The frame list goes to BaseDynamicGridAdapter, whose getItem, getCount, getItems, add
		// and remove this class uses for all item access.
		super(context, procressList, 3);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.fontRegular = fontRegular;

		// Turns off Picasso's debug indicators on its shared instance before any cell loads an
		// image.
		Picasso.with(getContext()).setIndicatorsEnabled(false);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			// The cast requires an Activity context, or the first inflated cell throws
			// ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.imgFrameBackground = (ParseImageView) row
					.findViewById(R.id.imgOwner_Jobs_JobDetail_IndiProcess_Grid_StepImage);
			holder.txtFrameTitle = (TextView) row
					.findViewById(R.id.txtOwner_Jobs_JobDetail_IndiProcess_Grid_StepTitle);
			holder.imgSelected = (ImageView) row
					.findViewById(R.id.imgOwner_Jobs_JobDetail_IndiProcess_Grid_Check);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		// A non-null temp path takes priority over the remote URL, so a frame with a locally
		// picked image shows that file.
		if (((OwnerObject_CleaningFrame) getItem(position)).getTempUri() != null) {

			// Empty the image first to prevent old image show up before loaded.
			holder.imgFrameBackground.setImageBitmap(null);
			holder.imgFrameBackground.setBackgroundColor(getContext()
					.getResources().getColor(R.color.LoadingGrid));

			// Thumbnail size scales with ScreenDimension.getScale(); at a scale of 2.0 this is 220
			// by 120 pixels, and resize plus centerCrop fills that box exactly.
			int width = (int) (ScreenDimension.getScale() * 110);
			int height = (int) (ScreenDimension.getScale() * 60);

			// The value of getTempUri is used as a plain file path, not parsed as a URI.
			File f = new File(((OwnerObject_CleaningFrame) getItem(position)).getTempUri());
			Picasso.with(context).load(f).resize(width, height).centerCrop()
					.into(holder.imgFrameBackground);
		} else {
			// Any exception from building the request goes to AppTryCatchCallBack with the class
			// and method names, and the cell keeps whatever image it already had.
			try {
				int width = (int) (ScreenDimension.getScale() * 110);
				int height = (int) (ScreenDimension.getScale() * 60);
				Picasso.with(context)
						.load(((OwnerObject_CleaningFrame) getItem(position)).getImageFileURL())
						.resize(width, height).centerCrop()
						.into(holder.imgFrameBackground);

			} catch (Exception e) {
				AppTryCatchCallBack.parseCallBack(
						"OwnerGridAdapter_JobDetail_IndiProcess", "getView",
						e.toString());
			}
		}
		holder.imgFrameBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);

		holder.txtFrameTitle.setTypeface(fontRegular);

		// shouldSelect, set on every frame by setItemSelectable, decides whether the check is
		// shown; isSelected, flipped by selectItem, decides which icon it shows.
		if (((OwnerObject_CleaningFrame) getItem(position)).shouldSelect) {
			holder.imgSelected.setVisibility(View.VISIBLE);
		} else {
			holder.imgSelected.setVisibility(View.GONE);
		}

		if (((OwnerObject_CleaningFrame) getItem(position)).isSelected) {
			holder.imgSelected.setImageResource(R.drawable.icselected);
		} else {
			holder.imgSelected.setImageResource(R.drawable.icselect);
		}

		// Null or empty titles fall back to the Untitled string.
		if (((OwnerObject_CleaningFrame) getItem(position)).getTitle() == null
				|| ((OwnerObject_CleaningFrame) getItem(position)).getTitle().length() <= 0) {
			holder.txtFrameTitle.setText(context.getResources().getString(
					R.string.Untitled));
		} else {
			holder.txtFrameTitle.setText(((OwnerObject_CleaningFrame) getItem(position)).getTitle()
					.toString());
		}
		return row;

	}

	/**
	 * Enters or leaves selection mode by setting shouldSelect on every frame, then redraws.
	 */
	public void setItemSelectable(boolean shouldSelect) {
		for (int i = 0; i < getCount(); i++) {
			((OwnerObject_CleaningFrame) getItem(i)).shouldSelect = shouldSelect;
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns a new ArrayList of the current frames in order, but the frames are the same objects,
	 * so editing them changes the grid's items too.
	 */
	public ArrayList<OwnerObject_CleaningFrame> getOwnerItems() {
		notifyDataSetChanged();

		ArrayList<OwnerObject_CleaningFrame> temp = new ArrayList<OwnerObject_CleaningFrame>();

		for (Object object : getItems()) {
			temp.add((OwnerObject_CleaningFrame) object);
		}
		return temp;
	}

	/**
	 * Flips isSelected for the frame at position, so calling it twice restores the original state.
	 */
	public void selectItem(int position) {
		((OwnerObject_CleaningFrame) getItem(position)).isSelected = !((OwnerObject_CleaningFrame) getItem(position)).isSelected;
		notifyDataSetChanged();
	}

	/**
	 * Removes every selected frame. Example: with [A, B, C] and A and C selected, A is removed,
	 * the scan restarts on [B, C], and C is then removed at index 1.
	 */
	public void deleteItems() {
		for (int i = 0; i < getCount(); i++) {
			if (((OwnerObject_CleaningFrame) getItem(i)).isSelected) {
				remove(getItem(i));
				// Restart the scan since the list shifted after removal
				i = -1;
			}
		}
		notifyDataSetChanged();
	}

	public void duplicateItems() {
		// The count is read once so the copies appended below are never visited; with three frames
		// and only the second selected, one copy is appended at index 3 and the loop stops after
		// index 2.
		int count = getCount();
		for (int i = 0; i < count; i++) {
			if (((OwnerObject_CleaningFrame) getItem(i)).isSelected) {
				// The copy takes the source's field values as they are, except pins, which go into
				// a new list so that editing one frame's pins leaves the other's list unchanged;
				// the copy also starts with isSelected true.
				OwnerObject_CleaningFrame temp = new OwnerObject_CleaningFrame(
						((OwnerObject_CleaningFrame) getItem(i)).getImageFileURL(),
						((OwnerObject_CleaningFrame) getItem(i)).getImageFileName(),
						((OwnerObject_CleaningFrame) getItem(i)).getALAssetURL(),
						((OwnerObject_CleaningFrame) getItem(i)).getFullScreenImage(),
						((OwnerObject_CleaningFrame) getItem(i)).isVerificationNeeded(),
						((OwnerObject_CleaningFrame) getItem(i)).getThumbnail(),
						((OwnerObject_CleaningFrame) getItem(i)).getTitle(),
						new ArrayList<>(((OwnerObject_CleaningFrame) getItem(i)).getPins()),
						((OwnerObject_CleaningFrame) getItem(i)).isSelected,
						((OwnerObject_CleaningFrame) getItem(i)).shouldSelect);
				add(temp);

			}
		}
		notifyDataSetChanged();
		// Clears isSelected on both the originals and the new copies, so nothing is left selected
		// after duplication.
		setSelectFalse();
	}

	/**
	 * Appends the frame at the end of the grid and redraws.
	 */
	public void addFrames(OwnerObject_CleaningFrame addedFrame) {
		add(addedFrame);
		notifyDataSetChanged();
	}

	/**
	 * Clears isSelected on every frame but leaves shouldSelect as it is, so the check icons stay
	 * visible while in selection mode.
	 */
	public void setSelectFalse() {
		for (Object frame : getItems()) {
			((OwnerObject_CleaningFrame) frame).isSelected = false;
		}
		notifyDataSetChanged();
	}

	/**
	 * imgFrameBackground is a ParseImageView, but its image is filled through Picasso.
	 */
	static class ViewHolder {
		ImageView imgSelected;
		ParseImageView imgFrameBackground;
		TextView txtFrameTitle;
	}
}
