package com.obrilix.properly.OwnerActivities;

import android.content.Context;
import android.graphics.Color;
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
import com.obrilix.properly.SingletonCache.ScreenDimension;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pager adapter showing each unfinished work step with its pins
 */
public class Owner_Incomplete_FullScreen_ViewPager extends PagerAdapter {

    /**
     * Raw list; every element is cast to CleanerObject_CleaningFrame, so only such frames may be
     * passed in. Each new adapter replaces it for all instances.
     */
    private static List currentJobProgress;
    /**
     * Reassigned on every instantiateItem. retrievePins and addPinToLayout add to whichever layout
     * was created last, so setDefaultBackground must run first.
     */
    private static RelativeLayout rlBackground;
    private Context context;

    public Owner_Incomplete_FullScreen_ViewPager(Context context, List currentJobProgress) {
        this.context = context;
        Owner_Incomplete_FullScreen_ViewPager.currentJobProgress = currentJobProgress;
    }

    @Override
    public int getCount() {
        return currentJobProgress.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page layout itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int frameNumber) {
        Log.d("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter", "instantiateItem");
        /*Set background default color*/
        setDefaultBackground();
        /*Add background*/
        View backgroundAssest = addBackgroundAssests(frameNumber);
        // The background is added before the pins, so the pins draw above the image.
        rlBackground.addView(backgroundAssest);
        /*Retrieve All Pins Positions and Parameters*/
        retrievePins(frameNumber);
        /*Add background layout to the viewpager container*/
        container.addView(rlBackground);
        return rlBackground;
    }

    /**
     * Add background containers
     */
    private void setDefaultBackground() {
        Log.d("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter", "setDefaultBackground");
        rlBackground = new RelativeLayout(context);
        rlBackground.layout(0, 0, 100, 100);
        rlBackground.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        // Gray shows wherever the step image does not cover, including before Picasso has loaded
        // it.
        rlBackground.setBackgroundColor(Color.GRAY);
    }

    /**
     * Add background assests
     */
    private View addBackgroundAssests(int frameNumber) {
        Log.d("OwnerFragment_Job_JobDetail", "setNewSublayout");
        /*Declare sublayout variables*/
        CropImageTo16_9 background;
        TextView title;
        ImageView imgMissingVerify;
        /*Retrieve the width and height of Imageview*/
        int width = (int) (ScreenDimension.getScale() * 16 * 35);
        int height = (int) (ScreenDimension.getScale() * 9 * 35);
        /*Create the layout*/
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
            inflate(R.layout.owneractivity_incompletetasks_skin, null); /*Create the incomplete task layout*/
        /*Get the background*/
        background = (CropImageTo16_9) view.findViewById(R.id.imgOwner_IncompleteTasks_SkinBackground);
        /*Set the background into container*/
        Picasso.with(context).load(((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber))
            .getImageURL()).resize(width, height).centerCrop().into(background);
        /*Set new width and height*/
        background.getLayoutParams().width = CoordinateConversion.getDEVICE_WIDTH();
        // 0.5625 is 9/16, so the view is 16:9 at full device width. A width of 1080 gives 607
        // (607.5 truncated).
        background.getLayoutParams().height = (int) (CoordinateConversion.getDEVICE_WIDTH()*0.5625f);
        /*New layout parameters must be requested*/
        background.requestLayout();
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        /*Get title Textview*/
        title = (TextView) view.findViewById(R.id.txtOwner_IncompleteTasks_SkinTitle);
        /*If the work step has a title, show it*/
        if (((CleanerObject_CleaningFrame) this.currentJobProgress.get(frameNumber)).getTitle().toString().length() > 0) {
            title.setText(((CleanerObject_CleaningFrame) this.currentJobProgress.get(frameNumber))
                .getTitle().toString());
        }
        /*If the title is empty*/
        else {
            // The text is cleared explicitly so an empty title never leaves stale text behind.
            title.setText("");
        }

        /*Show the missing verification marker if a verification image is needed but absent*/
        imgMissingVerify = (ImageView) view.findViewById(R.id.imgOwner_IncompleteTasks_MissingVerify);
        // The marker shows only when verification is needed and the URL is null or empty.
        if (((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).isVerificationNeeded()
            && (((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).getVerificationImageURL() == null
            || ((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).getVerificationImageURL().length() == 0)) {
            imgMissingVerify.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Start Retrieving All Pins Positions
     */
    private void retrievePins(int frameNumber) {
        /*Declare local variables needed*/
        Point deviceCoordinate;
        /*Itterate all pins of the current cleaning steps*/
        for (int pinNumber = 0; pinNumber
            < ((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).getPins().size(); pinNumber++) {
            /*Get pins Coordinate on the Screen*/
            String coordinateS = ((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber))
                .getPins().get(pinNumber).getCenterPosition().toString();
            // Drops the first and last character and splits the rest at a comma plus optional
            // spaces. For example, "(0.25, 0.7)" gives 0.25 and 0.7. A value with no comma throws
            // when coords[1] is read.
            String[] coords = coordinateS.substring(1, coordinateS.length() - 1).split(",\\s*");
            double coordinateX = Double.valueOf(coords[0]);
            double coordinateY = Double.valueOf(coords[1]);
            deviceCoordinate = PinPositionProcessing.convertParseCoordinateToLocalCoordinate(coordinateX,
                coordinateY);
            /*Add pins to the layout*/
            addPinToLayout(deviceCoordinate.x, deviceCoordinate.y, frameNumber, pinNumber);
        }
    }

    /**
     * Add pins to the layout
     *
     * @param Px             X-coordinate on Screen
     * @param Py             Y-coordinate on Screen
     * @param frameNumber    Which work step is selected?
     * @param pinNumber      Which pin is this?
     */
    private void addPinToLayout(int Px, int Py, int frameNumber, int pinNumber) {
        /*Declare variables*/
        RelativeLayout rlContainer = new RelativeLayout(context);
        RelativeLayout PIN = new RelativeLayout(context);
        ImageView pin = new ImageView(context);
        ImageView mark = new ImageView(context);
        /*Set Pin Id to ensure unique pins in the layout*/
        pin.setId(Px + Py);
        /*set mark image*/
        mark = setMarkImage(mark, frameNumber, pinNumber);
        /*set pin image*/
        pin = setPinImage(pin, frameNumber, pinNumber);
        /*Set Pin Size, PinAnchor, MarkSize, MarkAnchor, ButtonSize and ButtonPosition*/
        pin.setLayoutParams(PinParameters.getPinParams());
        // The mark is placed relative to the pin's id, so the pin id must be set before this call.
        mark.setLayoutParams(PinParameters.getMarkParams(pin.getId()));
        PIN.setLayoutParams(PinParameters.getPinContainerParams());
        rlContainer.setLayoutParams(PinParameters.getRlContainerParams());
        /*Add Pin Related Images to the layout*/
        PIN.addView(pin);
        PIN.addView(mark);
        rlContainer.addView(PIN);
        /*Set Pin Position on Screen*/
        rlContainer = PinPositionProcessing.setPinPosition(rlContainer, Px, Py);
        /*Set Pin Rotation on Screen*/
        rlContainer = PinRotationProcessing.setPinRotation(rlContainer, Px, Py);
        /*Add all pin parameters to the layout*/
        rlBackground.addView(rlContainer);
    }

    /**
     * Set Mark Image
     *
     * @param mark        Mark Imageview
     * @param frameNumber Which work step is selected?
     * @param pinNumber   Which pin is this?
     * @return the mark Imageview
     */
    private ImageView setMarkImage(ImageView mark, int frameNumber, int pinNumber) {
        /*Retrieve Mark Name*/
        String markType = ((CleanerObject_CleaningFrame) currentJobProgress
            .get(frameNumber))
            .getPins().get(pinNumber).getImageName().toString();
        // The mark drawable depends on the pin's image name and its done state.
        mark.setImageResource(PinMarkProcessing.setMark(markType, context,
            ((CleanerObject_CleaningFrame) currentJobProgress
                .get(frameNumber))
                .getPins().get(pinNumber).isDone()));
        return mark;
    }

    /**
     * Set Pin Background Image
     *
     * @param pin         Pin Imageview
     * @param frameNumber Which work step is selected?
     * @param pinNumber   Which pin is this?
     * @return the pin Imageview
     */
    private ImageView setPinImage(ImageView pin, int frameNumber, int pinNumber) {
        // The pin background depends on the pin's done state and whether it has an attachment.
        pin.setImageResource(PinBackgroundProcessing.setPinImageResource(((CleanerObject_CleaningFrame) currentJobProgress
            .get(frameNumber))
            .getPins().get(pinNumber).isDone(), ((CleanerObject_CleaningFrame) currentJobProgress
            .get(frameNumber))
            .getPins().get(pinNumber).HasAttachment()));
        return pin;
    }

    @Override
    public void destroyItem(ViewGroup container, int postion, Object object) {
        // Removes the layout that instantiateItem returned for this page.
        container.removeView((RelativeLayout) object);
    }
}
