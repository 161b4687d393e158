/*
 * Adapts a list of cleaning frames into full-screen ViewPager pages and lets the owner edit each
 * frame's title, its verification flag and the pins placed on its image. instantiateItem builds
 * each page from scratch: a RelativeLayout tagged with the frame index holds an inflated skin with
 * a 16:9 image, the title field and the verify toggle, and one view group is then added for every
 * pin stored on that frame. Title and toggle edits write straight into the shared frame list. Pins
 * arriving through addNewPin or updatePin are drawn on the page found by its tag in
 * Owner_CleaningFrame_FullScreen.viewPager, and their centers are stored as "{x, y}" strings in
 * converted coordinates. Pin views are found again by their pin-object tag for dragging (long
 * press), deletion (via a dialog) and note editing (a separate activity).
 */
package com.obrilix.properly.OwnerActivities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrilix.properly.ImageProcessing.CropImageTo16_9;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningFrame;
import com.obrilix.properly.OwnerObjects.OwnerObject_CleaningPin;
import com.obrilix.properly.PinProcessing.PinMarkProcessing;
import com.obrilix.properly.PinProcessing.PinParameters;
import com.obrilix.properly.PinProcessing.PinPositionProcessing;
import com.obrilix.properly.PinProcessing.PinRotationProcessing;
import com.obrilix.properly.R;
import com.obrilix.properly.SelfdefinedEditText.FontFitEditText;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Acts both as the pager adapter and as the AddUpdatePinListener through which pins placed on the
 * current page come back to be drawn and stored.
 */
public class Owner_CleaningFrame_FullScreen_ViewPager extends PagerAdapter implements AddUpdatePinListener{
    private Context context;
    private Owner_CleaningFrame_FullScreen parentActivity;
    /**
     * Static, so the constructor's assignment replaces the list seen by every instance and by
     * listeners created earlier; all edits in this class mutate these frame objects in place.
     */
    private static List<OwnerObject_CleaningFrame> processList;
    /**
     * Reassigned on every instantiateItem call, so it only refers to the most recently built page;
     * pins are drawn on pages looked up by tag instead.
     */
    private RelativeLayout rlBackground;

    //region //Initialization
    public Owner_CleaningFrame_FullScreen_ViewPager(Context context, List<OwnerObject_CleaningFrame> processList)
    {
        this.context = context;
        this.processList = processList;
        // The context must be an Owner_CleaningFrame_FullScreen, otherwise this cast throws
        // ClassCastException at construction.
        parentActivity = (Owner_CleaningFrame_FullScreen) context;
    }
    //endregion

    //region INIT ADAPTER

    @Override
    public int getCount() {
        return processList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is returned from instantiateItem as its own key object, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        ((ViewPager)container).removeView(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int frameNumber) {
        Log.d("Owner_CleaningFrame_Setup_ViewPager", "instantiateItem");
        // Creates the fresh RelativeLayout that the following lines fill, so it has to run first.
        setDefaultBackground();
        rlBackground.addView(addBackgroundAssests(frameNumber));
        // The Integer tag is how addPinToLayout, removePin and the long-press handler find this
        // page with findViewWithTag(frameNumber).
        rlBackground.setTag(frameNumber);
        container.addView(rlBackground);

        // addPinToLayout does not use rlBackground; it finds the page by its frame-number tag in
        // Owner_CleaningFrame_FullScreen.viewPager, so the page is tagged and added before pins
        // are drawn.
        retrievePins(frameNumber);

        return rlBackground;
    }


    //endregion

    //region IMAGE PROCESSING

    //region SET DEFAULT BACKGROUND

    private void setDefaultBackground(){
        Log.d("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter", "setDefaultBackground");
        rlBackground = new RelativeLayout(context);
        // A tap on empty page area, not on a pin, asks the activity to animate its scroll bar.
        rlBackground.setOnClickListener(BACKGROUND);
    }

    private View.OnClickListener BACKGROUND = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            parentActivity.animateScrollBar();
        }
    };
    //endregion

    //region SET ASSETS
    private View addBackgroundAssests(final int frameNumber)
    {
        Log.d("OwnerFragment_Job_JobDetail", "setNewSublayout");

        final View view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.owneractivity_fullscreen_skin,null);

        final CropImageTo16_9 background = (CropImageTo16_9) view.findViewById(R.id.imgOwner_SettingJob_Skin_BackgroundImage);
        final FontFitEditText edtTitle = (FontFitEditText) view.findViewById(R.id.edtOwner_SettingJob_Skin_Title);
        final ToggleButton swtVerify = (ToggleButton) view.findViewById(R.id.swtOwner_SettingJob_Skin_VerifySwitch);

        // The stored flag is applied before the listener is attached, so setting the initial state
        // does not trigger a write back.
        swtVerify.setChecked(processList.get(frameNumber).isVerificationNeeded());
        setVerifyStateChange(swtVerify, frameNumber);

        edtTitle.setTypeface(OwnerMain.fontMedium);
        // The String tag sets the title field apart from pin views, which are tagged with pin
        // objects, and from page roots, which are tagged with Integer frame numbers.
        edtTitle.setTag("FRAME_TITLE");
        // The watcher is attached before setText below, so loading an existing title writes the
        // same value back into the frame.
        edtTitleListener(edtTitle, frameNumber);
        edtTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
                // && binds tighter than ||, so either an Enter key event or the IME Done action
                // clears focus; returning false leaves the default handling in place.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionID == EditorInfo.IME_ACTION_DONE) {
                    edtTitle.clearFocus();
                }
                return false;
            }
        });

        background.getLayoutParams().width = CoordinateConversion.getDEVICE_WIDTH();
        // 0.5625 is 9/16, which gives a 16:9 box; for example a 1080-pixel width gives 1080*0.5625
        // = 607.5, truncated to 607.
        background.getLayoutParams().height = (int)(CoordinateConversion.getDEVICE_WIDTH()*0.5625f);
        background.requestLayout();
        // A non-empty local temp path wins over the remote image URL, so a newly picked photo
        // shows before it has been uploaded.
        if(processList.get(frameNumber).getTempUri() != null && processList.get(frameNumber).getTempUri().length() > 0){
            File f =new File(processList.get(frameNumber).getTempUri());
            Picasso.with(context).load(f).fit().centerCrop().into(background);
        }else {
            Picasso.with(context).load(processList.get(frameNumber).getImageFileURL()).fit().centerCrop().into(background);
        }
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A null or empty title leaves the field as inflated instead of writing an empty string.
        if(processList.get(frameNumber).getTitle() != null && processList.get(frameNumber).getTitle().length() != 0){
            edtTitle.setText(processList.get(frameNumber).getTitle());
        }

        return view;
    }

    private void setVerifyStateChange(final ToggleButton swtVerify, final int frameNumber)
    {
        swtVerify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                processList.get(frameNumber).setVerificationNeeded(isChecked);
            }
        });
    }

    private void edtTitleListener(final EditText edtTitle, final int frameNumber)
    {
        edtTitle.addTextChangedListener(new TextWatcher() {

           public void afterTextChanged(Editable s) {}

           public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

           public void onTextChanged(CharSequence s, int start, int before, int count) {
               // Copies the whole current text on every keystroke, so the frame always holds the
               // latest title without waiting for focus loss.
               processList.get(frameNumber).setTitle(edtTitle.getText().toString());
           }
       });
    }

    //endregion

    //region ADD NEW PIN
    //Public method hooks
    @Override
    public void addNewPin(OwnerObject_CleaningPin pin, int Px, int Py, int viewpagerPage) {
        // The view is placed with the raw local coordinates, and only the stored center is
        // converted by addPinToDatabase.
        addPinToLayout(Px, Py, pin, viewpagerPage);
        addPinToDatabase(Px, Py, pin, viewpagerPage);
    }

    @Override
    public void updatePin(OwnerObject_CleaningPin pin, int Px, int Py, int viewpagerPage) {
        // A new view is drawn rather than an existing one moved; the long-press handler already
        // removed the old view before dragging began.
        addPinToLayout(Px, Py, pin, viewpagerPage);
        updatePinToDatabase(Px, Py, pin, viewpagerPage);
    }

    //commit single new pin to local process
    private void addPinToDatabase(int Px, int Py, OwnerObject_CleaningPin pinObject, int frameNumber)
    {
        // The frame's own pin list is mutated directly, so the new pin becomes part of the shared
        // frame data.
        List<OwnerObject_CleaningPin> pinList = processList.get(frameNumber).getPins();

        //set current pin center coordinates into pin's center
        Point coordinate = PinPositionProcessing.convertLocalCoordinateToParseCoordinate(Px, Py);
        pinObject.setCenter(getStringCoordinateFromInt(coordinate.x, coordinate.y));

        //set current pin verify to false
        pinObject.setVerify(false);

        //add current pin into the frame's pin list
        pinList.add(pinObject);
    }

    private void updatePinToDatabase(int Px, int Py, OwnerObject_CleaningPin pinObject, int frameNumber)
    {
        //loop through pins
        List<OwnerObject_CleaningPin> pinList = processList.get(frameNumber).getPins();
        for(OwnerObject_CleaningPin pin:pinList)
        {
            // Matches by reference, not equals; if the pin is not in this frame's list, nothing is
            // stored.
            if(pin == pinObject)
            {
                //set current pin center coordinates into pin's center
                Point coordinate = PinPositionProcessing.convertLocalCoordinateToParseCoordinate(Px, Py);
                pin.setCenter(getStringCoordinateFromInt(coordinate.x, coordinate.y));
                break;
            }
        }
    }

    private String getStringCoordinateFromInt(int Px, int Py)
    {
        // For example (120, 45) becomes "{120, 45}", which initPinLongClick and retrievePins
        // reverse by dropping the braces and splitting on a comma plus optional whitespace.
        String coordinate = "{" + String.valueOf(Px) + ", " + String.valueOf(Py) + "}";
        return coordinate;
    }
    //endregion

    //region INIT ASSETS
    //region ADD PARSE LOCATION PIN TO RELATIVE LAYOUT
    private void addPinToLayout(int Px,int Py, OwnerObject_CleaningPin pinObject,final int frameNumber)
    {
        RelativeLayout rlContainer = new RelativeLayout(context);
        RelativeLayout PIN = new RelativeLayout(context);
        ImageView pin = new ImageView(context);
        ImageView mark = new ImageView(context);

        setMarkImage(mark, pinObject);
        setPinImage(pin, pinObject);
        // The id comes from the coordinates, for example 100+200 = 300, and getMarkParams uses it
        // to place the mark relative to the pin image.
        pin.setId(Px+Py);

        // Carries the pin object, so the long-press handler can find the outer container that
        // carries the same tag.
        pin.setTag(pinObject);

        ImageView delete = PinRotationProcessing.setTrashEditRotation(new ImageView(context), Px, Py);
        ImageView edit = PinRotationProcessing.setTrashEditRotation(new ImageView(context), Px, Py);
        delete.setImageResource(R.drawable.deletepin);
        setDeletePinListener(delete, frameNumber);
        delete.setTag(pinObject);
        edit.setImageResource(R.drawable.writenote);
        setEditPinListener(edit, frameNumber);
        edit.setTag(pinObject);
        // Delete and edit stay hidden until a short tap on the pin reveals them.
        delete.setVisibility(View.GONE);
        edit.setVisibility(View.GONE);

        pin.setLayoutParams(PinParameters.getPinParams());
        mark.setLayoutParams(PinParameters.getMarkParams(pin.getId()));
        delete.setLayoutParams(PinParameters.getDeleteParams());
        edit.setLayoutParams(PinParameters.getEditParams());
        PIN.setLayoutParams(PinParameters.getPinContainerParams());
        rlContainer.setLayoutParams(PinParameters.getRlContainerParams());



        //1. put pin views into the parent relative layout container
        PIN.addView(pin);
        PIN.addView(mark);
        PIN.addView(delete);
        PIN.addView(edit);
        rlContainer.addView(PIN);

        //2. set pin position
        rlContainer = PinPositionProcessing.setPinPosition(rlContainer, Px, Py);

        //3. set pin rotation
        rlContainer = PinRotationProcessing.setPinRotation(rlContainer, Px, Py);

        //4. set pin view container's finish tag
        rlContainer.setTag(pinObject);

        //5. set pin events
        initPinShortClick(pin, delete, edit);
        initPinLongClick(pin, pinObject, frameNumber);

        //6. finally add rlContainer with pin into relative layout
        ((RelativeLayout)Owner_CleaningFrame_FullScreen.viewPager.findViewWithTag(frameNumber)).addView(rlContainer);
    }

    private ImageView setMarkImage(ImageView mark, OwnerObject_CleaningPin pinObject)
    {
        mark.setImageResource(PinMarkProcessing.setMark(pinObject.getImageName(), context, false));
        return mark;
    }

    private ImageView setPinImage(ImageView pin, OwnerObject_CleaningPin pinObject)
    {
        // A pin with an attachment shows the note variant of the pin image.
        if(pinObject.getAttachment() == null) {
            pin.setImageResource(R.drawable.pin);
        }else{
            pin.setImageResource(R.drawable.pinwnote);
        }
        return pin;
    }

    private void initPinShortClick(final ImageView pin, final ImageView delete, final ImageView edit)
    {

        pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles delete and edit together between visible and gone.
                if(delete.getVisibility() == View.GONE) {
                    delete.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.VISIBLE);
                }
                else
                {
                    delete.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initPinLongClick(ImageView pinImage, final OwnerObject_CleaningPin pinObject, final int frameNumber)
    {
        //set listener with pin image
        pinImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                //remove pin
                RelativeLayout rlOwnerFullScreenCleaningFrameContainer = (RelativeLayout)Owner_CleaningFrame_FullScreen.viewPager.findViewWithTag(frameNumber);
                // Only the pin's view is removed; the pin object stays in the frame's list until
                // updatePin stores its new center.
                rlOwnerFullScreenCleaningFrameContainer.removeView(((RelativeLayout)Owner_CleaningFrame_FullScreen.viewPager.findViewWithTag(frameNumber)).findViewWithTag(view.getTag()));

                Double coordinateX_Wrapper = 0D;
                Double coordinateY_Wrapper = 0D;
                //retrieve coordinates from pin's center
                String coordinate = pinObject.getCenter().toString();
                // Strips the outer braces and splits on a comma; for example "{120, 45}" gives
                // ["120", "45"].
                String[] coords = coordinate.substring(1, coordinate.length()-1).split(",\\s*");
                coordinateX_Wrapper = Double.valueOf(coords[0]);
                coordinateY_Wrapper = Double.valueOf(coords[1]);

                //convert parse coordinates to local coordinates & start dragging the pin
                Point deviceCoordinate = PinPositionProcessing.convertParseCoordinateToLocalCoordinate(coordinateX_Wrapper, coordinateY_Wrapper);
                // The activity takes over dragging from the converted local position of the pin.
                parentActivity.initDraggingPin(pinObject, deviceCoordinate.x, deviceCoordinate.y);
                // Returning true consumes the long press, so the short-click toggle does not also
                // fire.
                return true;
            }
        });
    }

    private void setDeletePinListener(final ImageView deletePin, final int frameNumber)
    {
        deletePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pin comes from the delete icon's tag set in addPinToLayout, so the listener
                // needs no other reference to it.
                deletePinDialog((OwnerObject_CleaningPin)view.getTag(), frameNumber);
            }
        });
    }

    private void setEditPinListener(final ImageView editPin, final int frameNumber)
    {
        editPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPin((OwnerObject_CleaningPin)view.getTag(), frameNumber);
            }
        });
    }

    private void deletePinDialog(final OwnerObject_CleaningPin deletedPin, final int frameNumber)
    {
        // Inflate the custom view
        View dialoglayout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ownerfragment_dialog_changephoto,null);
        // Reuses the change-photo dialog layout: its camera button becomes Delete and its gallery
        // button becomes Cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialoglayout);
        final AlertDialog alert = builder.create();
        alert.show();
        // Touching outside does not dismiss the dialog, so it closes only through one of its two
        // buttons.
        alert.setCanceledOnTouchOutside(false);

        //Bind view with variables and initialize variables
        Button btnDelete = (Button) dialoglayout.findViewById(R.id.btnCamera);
        Button btnCancel = (Button) dialoglayout.findViewById(R.id.btnGallery);
        btnDelete.setTypeface(OwnerMain.fontRegular);
        btnCancel.setTypeface(OwnerMain.fontRegular);

        //set button style
        btnDelete.setText(context.getResources().getString(R.string.delete_pin));
        btnDelete.setTextColor(context.getResources().getColor(R.color.ProperlyOrange));
        btnCancel.setText(context.getResources().getString(R.string.Cancel));
        btnCancel.setTextColor(context.getResources().getColor(R.color.ProperlyOrange));


        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the pin from both the data and the page before closing the dialog.
                removePin(deletedPin, frameNumber);
                alert.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });
    }
    //endregion

    //region EDIT DELETE PIN OPERATION
    private void removePin(OwnerObject_CleaningPin deletedPin, final int frameNumber)
    {
        //1. remove pin from the frame's pin list
        processList.get(frameNumber).getPins().remove(deletedPin);

        //2. remove pin from relative layout
        RelativeLayout rlOwnerFullScreenCleaningFrameContainer = (RelativeLayout)Owner_CleaningFrame_FullScreen.viewPager.findViewWithTag(frameNumber);
        // The list removal uses equals, while the view removal finds the container tagged with the
        // same pin object on the page tagged with frameNumber.
        rlOwnerFullScreenCleaningFrameContainer.removeView(((RelativeLayout)Owner_CleaningFrame_FullScreen.viewPager.findViewWithTag(frameNumber)).findViewWithTag(deletedPin));
    }
    private void editPin(OwnerObject_CleaningPin pinObject, int frameNumber)
    {
        Intent extraInfo = new Intent(context, Owner_CleaningFrame_TaskNote.class);
        Bundle bd = new Bundle();
        // The pin is passed both as its string form and as a Serializable, together with the frame
        // index and the activity's job and view-type values.
        bd.putString("key", pinObject.toString());
        bd.putSerializable("pin", pinObject);
        bd.putInt("frameNumber",frameNumber);
        bd.putString("jobId", Owner_CleaningFrame_FullScreen.jobId);
        bd.putString("viewType", Owner_CleaningFrame_FullScreen.lnyScrollView_Type);
        extraInfo.putExtras(bd);

        // The frame index is also stored statically on the activity, alongside the bundle extra,
        // before the note activity starts.
        Owner_CleaningFrame_FullScreen.frameNumber = frameNumber;
        context.startActivity(extraInfo);
    }
    //endregion

    //region RETRIEVE PINS
    private void retrievePins(int frameNumber)
    {
        // Runs once for every pin stored on the frame; an empty pin list draws nothing.
        for(int pinNumber = 0; pinNumber < processList.get(frameNumber).getPins().size(); pinNumber++)
        {
            Double xCoordinate = 0D;
            Double yCoordinate = 0D;
            //retrieve coordinates from pin's center
            String coordinate = processList.get(frameNumber).getPins().get(pinNumber).getCenter().toString();
            // Parses the stored "{x, y}" center string in the same way as the long-press handler.
            String[] coords = coordinate.substring(1, coordinate.length()-1).split(",\\s*");
            xCoordinate = Double.valueOf(coords[0]);
            yCoordinate = Double.valueOf(coords[1]);

            //convert parse coordinates to local coordinates & retrieve pin onto layout
            Point deviceCoordinate = PinPositionProcessing.convertParseCoordinateToLocalCoordinate(xCoordinate, yCoordinate);
            // Converts the stored coordinates back to device coordinates, so pins are redrawn
            // without being stored again.
            addPinToLayout(deviceCoordinate.x, deviceCoordinate.y, processList.get(frameNumber).getPins().get(pinNumber), frameNumber);
        }
    }
    //endregion
    //endregion
}
