/*
 * Renders one list row per cleaner request. The cleaner's name and photo come from the first
 * contact in SingletonCache_Owner's contact list whose cleaner id matches the request. The status
 * text comes from the request's status code, and a trailing icon marks accepted requests or
 * requests that carry a note. Typefaces are loaded once in the constructor and reused for every
 * row, and each inflated row keeps its views in a ViewHolder tag so recycled rows skip the view
 * lookups.
 */
package com.obrilix.properly.OwnerFragmentAdapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilix.properly.ImageProcessing.ImageRotationInfo;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleanerRequests;
import com.obrilix.properly.OwnerObjects.OwnerObject_Contacts;
import com.obrilix.properly.ParseMethods.Parse_Status;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_Owner;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OwnerAdapter_RequestDetail_Cleaners extends
		ArrayAdapter<OwnerObject_CleanerRequests> {
	/**
	 * Value from ImageRotationInfo.getExifRotationTag for which the photo is rotated 90 degrees
	 * before display; any other value shows the photo unrotated.
	 */
	private static final int COUNTERCLOCKWISE = 1;

	private int layoutResourceId;
	private Context context;
	private List<OwnerObject_CleanerRequests> CleanerRequests = null;

	/**
	 * Status codes compared with getCleanerRequestStatus(); getView reads only REQUEST_UNVIEWED
	 * and ACCEPTED, and Parse_Status.CleanerStatus turns the other codes into text.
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
	 * The list goes to ArrayAdapter and is also kept in CleanerRequests, which getView indexes by
	 * position.
	 */
	public OwnerAdapter_RequestDetail_Cleaners(Context context,
			int layoutResourceId, List CleanerRequests) {
		super(context, layoutResourceId, CleanerRequests);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.CleanerRequests = CleanerRequests;

		// Both fonts are read from assets once here, because getView applies them to every row it
		// draws.
		fontRegular = Typeface.createFromAsset(context.getAssets(),
				"fonts/graphikapp_regular.ttf");
		fontMedium = Typeface.createFromAsset(context.getAssets(),
				"fonts/graphikapp_medium.ttf");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			// The cast requires an Activity context; any other Context throws ClassCastException
			// when the first row is inflated.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();
			holder.txtCleanerName = (TextView) row
					.findViewById(R.id.txtOwner_Request_RequestDetails_Listview_CleanerName);
			holder.txtStatus = (TextView) row
					.findViewById(R.id.txtOwner_Request_RequestDetails_Listview_Status);
			holder.imgCleanerPhoto = (ImageView) row
					.findViewById(R.id.imgOwner_Request_RequestDetails_Listview_CleanerPhoto);
			holder.imgExtraInfo = (ImageView) row
					.findViewById(R.id.imgOwner_Request_RequestDetails_Listview_ExtraInfo);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		// Linear scan of the cached contacts: the first match sets the name and photo and breaks
		// out, and when no contact matches, those two views are left untouched.
		for (OwnerObject_Contacts contact : SingletonCache_Owner
				.getContactList()) {
			if (CleanerRequests.get(position).getCleanerId()
					.matches(contact.getCleanerId())) {
				holder.txtCleanerName.setText(contact.getCleanerFirstname()
						+ " " + contact.getCleanerLastname());
				// Example: a tag of 1 loads the image rotated by 90 degrees, then
				// fit().centerCrop() scales it to fill the ImageView.
				if (ImageRotationInfo.getExifRotationTag(contact
						.getCleanerImageURL()) == COUNTERCLOCKWISE) {
					Picasso.with(context)
							.load(contact.getCleanerImageURL())
							.rotate(90.0f)
							.fit()
							.centerCrop()
							.into(holder.imgCleanerPhoto);
				} else {
					Picasso.with(context).load(contact.getCleanerImageURL())
							.fit().centerCrop().into(holder.imgCleanerPhoto);
				}
				break;
			}
		}
		holder.txtCleanerName.setTypeface(fontMedium);

		// Unviewed requests show the Pending resource string instead of Parse_Status text.
		if (CleanerRequests.get(position).getCleanerRequestStatus() == REQUEST_UNVIEWED) {
			holder.txtStatus.setText(context.getResources().getString(
					R.string.Pending));
		} else {
			holder.txtStatus.setText(Parse_Status.CleanerStatus(CleanerRequests
					.get(position).getCleanerRequestStatus()));
		}

		holder.txtStatus.setTypeface(fontRegular);

		// An accepted request shows the check icon even if it has a note. The grey more icon
		// appears only for non-accepted requests that carry a note; other rows show no icon.
		if (CleanerRequests.get(position).getCleanerRequestStatus() == ACCEPTED) {
			holder.imgExtraInfo.setImageResource(R.drawable.iccheck);
		} else if (CleanerRequests.get(position).getCleanerNote() != null) {
			holder.imgExtraInfo.setImageResource(R.drawable.moregrey);
		} else {
			holder.imgExtraInfo.setImageDrawable(null);
		}

		return row;

	}

	/**
	 * Holds the row's four views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView txtCleanerName;
		TextView txtStatus;
		ImageView imgCleanerPhoto;
		ImageView imgExtraInfo;
	}
}
