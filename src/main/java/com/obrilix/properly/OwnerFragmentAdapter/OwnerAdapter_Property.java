/*
 * Shows the owner's properties sorted by displayed name. Each row has the name, a shorter location
 * line and a photo sized from the screen scale. The constructor sorts the passed list in place, so
 * positions follow the sorted order. getView inflates a new row on each call and tags it with the
 * property object itself, not with a holder.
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

import com.obrilix.properly.Misc.GetAddressByHashmap;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.ScreenDimension;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

/**
 * <p>
 * OwnerFragmentAdapter class for property listings of Owner Accounts
 */
public class OwnerAdapter_Property extends ArrayAdapter<OwnerObject_Properties> {

    private Context context;
    private int layoutResourceId;
    /**
     * The same list object that the superclass holds, sorted in place by the constructor.
     */
    private List<OwnerObject_Properties> propertyList;

    private Typeface fontRegular;
    private Typeface fontMedium;

    class ViewHolder {
        TextView txtDisplayedName;
        TextView txtCity;
        ImageView imgPropertyImage;
    }

    public OwnerAdapter_Property(Context context, int layoutResourceId, List<OwnerObject_Properties> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;

        propertyList = data;
        // The sort works on the caller's own list, so the caller also sees it reordered by
        // displayed name.
        Collections.sort(propertyList, OwnerObject_Properties.PropertyDisplayedNameComparator);

        fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/graphikapp_regular.ttf");
        fontMedium = Typeface.createFromAsset(context.getAssets(), "fonts/graphikapp_medium.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated for every position, so no view or holder carries over between
        // calls.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);

        // The holder is local to this call, because the row's tag is used for the property object.
        ViewHolder holder = new ViewHolder();
        holder.txtDisplayedName = (TextView) row.findViewById(R.id.txt_owner_properties_list_item_name);
        holder.txtCity = (TextView) row.findViewById(R.id.txt_owner_properties_list_item_street);
        holder.imgPropertyImage = (ImageView) row.findViewById(R.id.imgOwner_Properties_Listview_Image);
        // Code that reads this tag gets the OwnerObject_Properties for the row.
        row.setTag(propertyList.get(position));

        holder.txtDisplayedName.setTypeface(fontMedium);
        holder.txtCity.setTypeface(fontRegular);

        holder.txtDisplayedName.setText(propertyList.get(position).getPropertyDisplayedName());
        // This line uses only apt, city and state, leaving the street out.
        holder.txtCity.setText(GetAddressByHashmap.getAddress(propertyList.get(position).getPropertyAddress(), GetAddressByHashmap.assembleStringItems("apt", "city", "state")));

        /* Resize property image */
        int width = (int) (ScreenDimension.getScale() * 110);
        // The cast applies after multiplying, as for width. A scale of 2.75 gives 302 by 220
        // pixels.
        int height = (int) (ScreenDimension.getScale() * 80);

        // With a null or empty URL no load is requested, and the image view keeps the layout's
        // default.
        if (propertyList.get(position).getPropertyPhotoURL() != null && propertyList.get(position).getPropertyPhotoURL().length() > 0) {
            // resize sets the exact pixel box, and centerCrop fills it by trimming whatever
            // overflows.
            Picasso.with(context).load(propertyList.get(position).getPropertyPhotoURL()).resize(width, height).centerCrop().into(holder.imgPropertyImage);
        }

        return row;
    }
}
