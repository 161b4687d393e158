/*
 * Shows the steps of a job as full-screen swipeable pages, one per CleanerObject_CleaningFrame in
 * the supplied list. For each page, instantiateItem builds a RelativeLayout that holds the frame's
 * picture and title, then adds one pin view per pin in that frame. Each pin's stored centre is
 * parsed from text, converted to a screen point, and then positioned and rotated by the
 * pin-processing helpers. Page building shares the static rlBackground field, so the pin helpers
 * always draw onto the page that instantiateItem is building at that moment.
 */
package com.obrilix.properly.CleanerActivities;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilix.properly.CleanerObjects.CleanerObject_CleaningFrame;
import com.obrilix.properly.ImageProcessing.CropImageTo16_9;
import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.PinProcessing.PinBackgroundProcessing;
import com.obrilix.properly.PinProcessing.PinMarkProcessing;
import com.obrilix.properly.PinProcessing.PinParameters;
import com.obrilix.properly.PinProcessing.PinPositionProcessing;
import com.obrilix.properly.PinProcessing.PinRotationProcessing;
import com.obrilix.properly.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class Cleaner_Preview_FullScreen_PagerAdapter extends PagerAdapter {

    // Declare Variable
    private static Context context;
    /**
     * Raw list whose elements are cast to CleanerObject_CleaningFrame; page index equals list
     * index, so the list's size is the page count.
     */
    private static List currentJobProgress;
    /**
     * Page currently under construction; addPinToLayout appends to it, so it must be assigned
     * before retrievePins runs.
     */
    private static RelativeLayout rlBackground;



    public Cleaner_Preview_FullScreen_PagerAdapter(Context context, List currentJobProgress) {
        this.context = context;
        this.currentJobProgress = currentJobProgress;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.d("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter", "notifyDataSetChanged");
    }

    /**
     * Casts to RelativeLayout because instantiateItem always returns the page's RelativeLayout as
     * its key object.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Remove the page layout from the ViewPager
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return currentJobProgress.size();
    }

    /**
     * The key object returned by instantiateItem is the page view itself, so identity comparison
     * is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Log.d("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter", "instantiateItem");

        // The background must be added before the pins so that pins are drawn on top of the
        // picture.
        rlBackground = new RelativeLayout(context);
        View backgroundAssest = addBackgroundAssests(position);
        rlBackground.addView(backgroundAssest);
        // Tagging with the position lets code holding only the view find out which frame it shows.
        rlBackground.setTag(position);
        retrievePins(position);

        // Add the page layout to the ViewPager
        container.addView(rlBackground);

        return rlBackground;
    }

    private View addBackgroundAssests(int frameNumber) {
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.cleaneractivity_fullscreen_skin, null);

        CropImageTo16_9 background = (CropImageTo16_9) view.findViewById(R.id.imgCleaner_FullScreen_SkinBackground);
        background.getLayoutParams().width = CoordinateConversion.getDEVICE_WIDTH();
        // 0.5625 is 9/16, giving a 16:9 box; for example, a width of 1080 gives 607.5, which the
        // cast truncates to 607.
        background.getLayoutParams().height = (int) (CoordinateConversion.getDEVICE_WIDTH() * 0.5625f);
        background.requestLayout();
        Picasso.with(context).load(((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).getImageURL()).fit().centerCrop().into(background);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);

        TextView title = (TextView) view.findViewById(R.id.txtCleaner_FullScreen_SkinTitle);
        // An empty title is written as "" explicitly, so recycled text never lingers on the page.
        if (((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).getTitle().toString().length() > 0)
            title.setText(((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).getTitle().toString());
        else
            title.setText("");

        return view;
    }

    private void retrievePins(int frameNumber) {
        for (int pinNumber = 0; pinNumber < ((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).getPins().size(); pinNumber++) {
            // The centre is read through its string form, which is expected to be bracketed, such
            // as "[120.5, 40]".
            String coordinateS = ((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).getPins().get(pinNumber).getCenterPosition().toString();
            // Strip the enclosing brackets and split into x and y
            String[] coords = coordinateS.substring(1, coordinateS.length() - 1).split(",\\s*");
            double coordinateX = Double.valueOf(coords[0]);
            double coordinateY = Double.valueOf(coords[1]);

            // Turns the stored coordinate into device pixels before placement.
            Point deviceCoordinate = PinPositionProcessing.convertParseCoordinateToLocalCoordinate(coordinateX, coordinateY);
            addPinToLayout(deviceCoordinate.x, deviceCoordinate.y, frameNumber, pinNumber);
        }
    }

    private void addPinToLayout(int Px, int Py, int frameNumber, int pinNumber) {
        RelativeLayout rlContainer = new RelativeLayout(context);
        RelativeLayout PIN = new RelativeLayout(context);
        ImageView pin = new ImageView(context);
        ImageView mark = new ImageView(context);

        // The pin's id is derived from its position (Px 300 and Py 200 give 500), and the mark is
        // laid out relative to that id.
        pin.setId(Px + Py);

        mark = this.setMarkImage(mark, frameNumber, pinNumber);
        pin = this.setPinImage(pin, frameNumber, pinNumber);

        // The pin's id must be set before this point, since getMarkParams reads pin.getId() on the
        // next line.
        pin.setLayoutParams(PinParameters.getPinParams());
        mark.setLayoutParams(PinParameters.getMarkParams(pin.getId()));

        PIN.setLayoutParams(PinParameters.getPinContainerParams());
        rlContainer.setLayoutParams(PinParameters.getRlContainerParams());

        PIN.addView(pin);
        PIN.addView(mark);
        rlContainer.addView(PIN);

        // Position and rotation are both computed from the same device point and applied to the
        // outer container, not to the pin images.
        rlContainer = PinPositionProcessing.setPinPosition(rlContainer, Px, Py);
        rlContainer = PinRotationProcessing.setPinRotation(rlContainer, Px, Py);

        rlBackground.addView(rlContainer);
    }

    private ImageView setMarkImage(ImageView mark, int frameNumber, int pinNumber) {
        String markType = ((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).getPins().get(pinNumber).getImageName().toString();
        // The mark drawable depends on both the pin's image name and whether the pin is done.
        mark.setImageResource(PinMarkProcessing.setMark(markType, context, ((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).getPins().get(pinNumber).isDone()));
        return mark;
    }

    private ImageView setPinImage(ImageView pin, int frameNumber, int pinNumber) {
        // The pin background drawable is chosen from two flags: whether the pin is done and
        // whether it has an attachment.
        pin.setImageResource(PinBackgroundProcessing.setPinImageResource(((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).getPins().get(pinNumber).isDone(),
                ((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).getPins().get(pinNumber).HasAttachment()));
        return pin;
    }
}
