/*
 * Lists properties for choosing a job's location, showing each address and a check mark on the
 * property whose id matches the one given to the constructor. Rows are recycled through
 * convertView, with a holder kept as the row's tag. Check visibility is set on every bind, so a
 * recycled row never keeps the mark from an earlier position.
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

import java.util.List;

/**
 * <p>
 * OwnerFragmentAdapter class for Property Address Listings when changing a job's location
 */
public class OwnerAdapter_Jobs_Address extends ArrayAdapter {

    private Context context;
    private int layoutResourceId;
    /**
     * Id of the currently chosen property; when it is null or empty, every check mark is hidden.
     */
    private String propertyId;
    private List<OwnerObject_Properties> propertyList;
    private Typeface fontRegular;

    static class ViewHolder {
        TextView txtPropertyAddress;
        ImageView imgPropertySelected;
    }

    public OwnerAdapter_Jobs_Address(Context context, int layoutResourceId, List<OwnerObject_Properties> propertyList, String propertyId) {
        // The superclass receives the same layout id, but getView inflates rows itself from the
        // stored field.
        super(context, layoutResourceId, propertyList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.propertyId = propertyId;
        this.propertyList = propertyList;
        fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/graphikapp_regular.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder;
        // A new row and holder are built only when there is no view to reuse.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.txtPropertyAddress = (TextView) row.findViewById(R.id.txtOwner_Jobs_JobDetail_ChangeLocation_Listview_Address);
            holder.imgPropertySelected = (ImageView) row.findViewById(R.id.imgOwner_Jobs_JobDetail_ChangeLocation_Listview_Check);
            row.setTag(holder);

        } else {
            holder = (ViewHolder) row.getTag();
        }

        if (propertyId != null && propertyId.length() != 0) {
            // matches tests the whole property id against propertyId read as a regular expression;
            // for ids made of letters and digits only, this behaves as exact equality.
            if (propertyList.get(position).getPropertyId().matches(propertyId)) {
                holder.imgPropertySelected.setVisibility(View.VISIBLE);

            } else {
                holder.imgPropertySelected.setVisibility(View.GONE);
            }

        } else {
            holder.imgPropertySelected.setVisibility(View.GONE);
        }

        // The full address is built from street, apt, city, state and zip in that order.
        holder.txtPropertyAddress.setText(GetAddressByHashmap.getAddress(propertyList.get(position).getPropertyAddress(), GetAddressByHashmap.assembleStringItems("street", "apt", "city", "state", "zip")));
        holder.txtPropertyAddress.setTypeface(fontRegular);

        return row;
    }
}
