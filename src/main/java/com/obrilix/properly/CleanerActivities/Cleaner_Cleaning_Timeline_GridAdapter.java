/*
 * Draws one grid cell per cleaning frame for the timeline screen: a check mark when the frame is
 * complete, and a thumbnail loaded and cropped by Picasso. Rows are recycled, and each one keeps a
 * ViewHolder in its tag. The cell whose index equals the pager position given at construction
 * draws its image larger, in one image view, on an orange background. Every other cell draws into
 * a second image view on dark gray. On each bind, the image view that is not in use is emptied.
 */
package com.obrilix.properly.CleanerActivities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrilix.properly.CleanerObjects.CleanerObject_CleaningFrame;
import com.obrilix.properly.CleanerObjects.CleanerObject_CleaningPin;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.ScreenDimension;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Cleaner_Cleaning_Timeline_GridAdapter extends ArrayAdapter {
    private Context context;
    private int layoutResourceId;
    /**
     * Holds CleanerObject_CleaningFrame items. getView casts every entry to that type, so any
     * other type in the list throws ClassCastException.
     */
    private List frameList;
    private int viewPagerPosition;

    public Cleaner_Cleaning_Timeline_GridAdapter(Context context, int layoutResourceId, List data, int ViewPagerPosition) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.frameList = data;
        this.viewPagerPosition = ViewPagerPosition;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (row == null) {
            // The context is cast to Activity to get its inflater, so the adapter must be built
            // with an Activity, as the timeline screen does.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Passing parent with attachToRoot false gives the row the GridView's layout params
            // without attaching it; the GridView adds the row itself.
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.imgBackground = (ImageView) row.findViewById(R.id.imgCleaner_Timeline_Grid_Background);
            holder.imgBackgroundSelected = (ImageView) row.findViewById(R.id.imgCleaner_Timeline_Grid_Background_Selected);
            holder.imgCheck = (ImageView) row.findViewById(R.id.imgCleaner_Timeline_Grid_Check);
            holder.imgCheck.setVisibility(View.VISIBLE);
            holder.rlBackground = (RelativeLayout)row.findViewById(R.id.rlvCleaner_Timeline_Grid_Background);

            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder)row.getTag();
        }


        //set check circle
        boolean isFrameDone = true;
        // A frame counts as done only when any required verification photo is present and every
        // pin is done. Example: a frame that needs verification but has no image is not done,
        // whatever its pins. A frame with no verification and an empty pin list is done.
        if(((CleanerObject_CleaningFrame) frameList.get(position)).isVerificationNeeded())
        {
            if(((CleanerObject_CleaningFrame) frameList.get(position)).getVerificationImage()==null)
            {
                isFrameDone = false;
            }
        }
        // Stops at the first unfinished pin, since one is enough to remove the mark.
        for(Object singlePin : ((CleanerObject_CleaningFrame) frameList.get(position)).getPins()){
            if(!((CleanerObject_CleaningPin) singlePin).isDone()) {
                isFrameDone=false;
                break;
            }
        }

        // Both branches set the visibility because a recycled row may still carry the other state.
        if(isFrameDone) {
            holder.imgCheck.setVisibility(View.VISIBLE);
        }else {
            holder.imgCheck.setVisibility(View.GONE);
        }


        //set background
        if(position == viewPagerPosition){
            // The cast applies after the multiplication, so a scale of 1.5 gives 183x99.
            int viewPagerWidth = (int) (ScreenDimension.getScale() * 122);
            int viewPagerHeight = (int) (ScreenDimension.getScale() * 66);

            // The selected cell loads into imgBackgroundSelected, resized and center-cropped to
            // the smaller 122x66 base size.
            Picasso.with(getContext())
                    .load(((CleanerObject_CleaningFrame) frameList.get(position)).getImageURL())
                    .resize(viewPagerWidth, viewPagerHeight)
                    .centerCrop()
                    .into(holder.imgBackgroundSelected);
            holder.imgBackgroundSelected.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Emptying the other image view matters for recycled rows: a row last drawn as
            // unselected would otherwise keep its old thumbnail under the new one. Orange marks
            // the page that is open in the pager.
            holder.imgBackground.setImageBitmap(null);
            holder.rlBackground.setBackgroundColor(context.getResources().getColor(R.color.ProperlyOrange));
        }
        else{
            // The same here: a scale of 2.75 gives 352x198.
            int gridWidth = (int) (ScreenDimension.getScale() * 128);
            int gridHeight = (int) (ScreenDimension.getScale() * 72);

            Picasso.with(getContext())
                    .load(((CleanerObject_CleaningFrame) frameList.get(position)).getImageURL())
                    .resize(gridWidth, gridHeight)
                    .centerCrop()
                    .into(holder.imgBackground);
            holder.imgBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Mirrors the selected branch: the selected view is emptied, so a row that was the
            // selected one before shows only the plain thumbnail.
            holder.imgBackgroundSelected.setImageBitmap(null);
            holder.rlBackground.setBackgroundColor(context.getResources().getColor(R.color.darkgray));
        }

        return row;
    }

    /**
     * Caches the four child views of one row. It is static, so it holds no reference to the
     * adapter.
     */
    static class ViewHolder {
        ImageView imgBackground;
        ImageView imgBackgroundSelected;
        ImageView imgCheck;
        RelativeLayout rlBackground;
    }
}
