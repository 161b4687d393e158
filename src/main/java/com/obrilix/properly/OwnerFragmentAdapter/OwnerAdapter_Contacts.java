/*
 * Builds the rows for a list that mixes section headings with contact entries. getView reads the
 * item at the position and asks isSection to decide which layout to inflate. It inflates a fresh
 * layout on every call: header rows show a status text, and contact rows show the full name. When
 * an image URL is present, a contact row also loads a rounded, center-cropped photo through
 * Picasso, turned 90 degrees first when the contact's rotation flag equals COUNTERCLOCKWISE. The
 * constructor builds the inflater and both typefaces once, and every row shares them.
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

import com.obrilix.properly.ImageProcessing.RoundedTransformation;
import com.obrilix.properly.Misc.HeaderSection;
import com.obrilix.properly.OwnerSectionHeader.OwnerContactContent;
import com.obrilix.properly.OwnerSectionHeader.OwnerContactHeader;
import com.obrilix.properly.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * <p>
 * OwnerFragmentAdapter class for contact listings of Owner Accounts
 */
public class OwnerAdapter_Contacts extends ArrayAdapter<HeaderSection> {

    /**
     * The same list handed to the ArrayAdapter superclass; getView indexes it directly by
     * position.
     */
    private ArrayList<HeaderSection> items;
    private LayoutInflater vi;

    /**
     * Compared with the contact's image rotation value; only 1 adds the extra 90 degree turn in
     * getView.
     */
    private final static int COUNTERCLOCKWISE = 1;
    /**
     * Passed to RoundedTransformation as its second argument, so any turn comes only from
     * Picasso's rotate call.
     */
    private final static int NO_ROTATION = 0;
    private final static int NOT_CHECKED = -1;
    private Typeface fontRegular;
    private Typeface fontMedium;

    private Context context;

    /**
     * Holds the name and photo views of a contact row, stored as that row's tag.
     */
    static class ViewHolder {
        TextView txtCleanerName;
        ImageView imgCleanerPhoto;
    }

    public OwnerAdapter_Contacts(Context context, ArrayList<HeaderSection> items) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fontMedium = Typeface.createFromAsset(context.getAssets(), "fonts/graphikapp_medium.ttf");
        fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/graphikapp_regular.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder = null;

        // A null item skips both branches, so the incoming convertView is returned as it came.
        HeaderSection i = items.get(position);
        if (i != null) {
            if (i.isSection()) {
                // The cast relies on isSection being true only for OwnerContactHeader items; any
                // other section type throws ClassCastException.
                OwnerContactHeader si = (OwnerContactHeader) i;
                v = vi.inflate(R.layout.ownerfragment_contacts_header, null);
                // Clearing the listeners and long-clickability keeps header rows from reacting to
                // taps and long presses.
                v.setOnClickListener(null);
                v.setOnLongClickListener(null);
                v.setLongClickable(false);

                final TextView sectionView = (TextView) v.findViewById(R.id.txtOwner_Contacts_Listview_Header_Status);
                sectionView.setTypeface(fontRegular);

                // equals is called on getStatus, so the status must not be null; an empty status
                // blanks the text without changing visibility, and a non-empty one also forces the
                // view visible.
                if (si.getStatus().equals("")) {
                    sectionView.setText("");

                } else {
                    sectionView.setVisibility(View.VISIBLE);
                    sectionView.setText(si.getStatus());
                }
            } else {
                // The cast relies on every non-section item being an OwnerContactContent.
                OwnerContactContent ei = (OwnerContactContent) i;
                v = vi.inflate(R.layout.ownerfragment_contacts_listview, null);

                if (holder == null) {
                    holder = new ViewHolder();
                    holder.txtCleanerName = (TextView) v.findViewById(R.id.txt_owner_contact_name);
                    ImageView imgCleanerPhoto = (ImageView) v.findViewById(R.id.imgOwner_Contacts_ListView_Photo);
                    holder.imgCleanerPhoto = imgCleanerPhoto;
                    v.setTag(holder);

                } else {
                    holder = (ViewHolder) v.getTag();
                }

                // First and last name are joined with one space; a null part shows as the text
                // "null" through string concatenation.
                holder.txtCleanerName.setText(ei.getContacts().getCleanerFirstname() + " " + ei.getContacts().getCleanerLastname());
                holder.txtCleanerName.setTypeface(fontRegular);

                // With a null or empty URL no load is requested, so the photo view keeps what the
                // inflated layout shows.
                if (ei.getContacts().getCleanerImageURL() != null && ei.getContacts().getCleanerImageURL().length() > 0) {
                    if (ei.getContacts().getCleanerImageRotation() == COUNTERCLOCKWISE) {
                        // rotate is set before fit and centerCrop, so the crop works on the turned
                        // image; the rounded transformation then runs on the result.
                        Picasso.with(context).load(ei.getContacts().getCleanerImageURL())
                                .rotate(90)
                                .fit()
                                .centerCrop()
                                .transform(new RoundedTransformation(120, NO_ROTATION)).into(holder.imgCleanerPhoto);

                    } else
                        Picasso.with(context).load(ei.getContacts().getCleanerImageURL())
                                .fit()
                                .centerCrop()
                                .transform(new RoundedTransformation(120, NO_ROTATION)).into(holder.imgCleanerPhoto);

                }
            }
        }

        // Returns the newly inflated header or contact row, or convertView only when the item was
        // null.
        return v;
    }

}
