package com.obrilix.properly.CleanerActivities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilix.properly.CleanerObjects.CleanerObject_CleaningFrame;
import com.obrilix.properly.ImageProcessing.CropImageTo16_9;
import com.obrilix.properly.ImageProcessing.GalleryPhotoHandler;
import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.MainActivity.CleanerMain;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.Misc.CoordinateConversion;
import com.obrilix.properly.Misc.LanguageCodeConversion;
import com.obrilix.properly.Misc.ProperlyHelper;
import com.obrilix.properly.PinProcessing.MarkDescriptionForCleaner;
import com.obrilix.properly.PinProcessing.PinBackgroundProcessing;
import com.obrilix.properly.PinProcessing.PinMarkProcessing;
import com.obrilix.properly.PinProcessing.PinParameters;
import com.obrilix.properly.PinProcessing.PinPositionProcessing;
import com.obrilix.properly.PinProcessing.PinRotationProcessing;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.obrilix.properly.SingletonCache.SingletonCleaner_CurrentJobProgress;
import com.parse.ParseFile;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1. addBackgroundAssests()
 * 2. addCameraOverlay()
 * 3. retrievePins()
 * 4. setMarkImage()
 * 5. setPinImage()
 * 6. initPinClick()
 * 7. pinShortClick()
 * 8. setDefaultDialogContainer()
 * 9. presentDefaultNote()
 */
public class Cleaner_Cleaning_FullScreen_PagerAdapter extends PagerAdapter
{
    private Cleaner_Cleaning_FullScreen parentActivity;
    /**
     * context, currentJobProgress and rlBackground are static and shared by every instance. The
     * latest constructor call decides the list and context that all instances use. The context
     * must be a Cleaner_Cleaning_FullScreen, or the cast in the constructor throws
     * ClassCastException.
     */
    private static Context context;
    private static List currentJobProgress;
    private static RelativeLayout rlBackground;

    public static final int VERIFICATION_CAMERA_RETURN_CODE = 39;

    private static final int MIN_CLICK_DURATION = 400;
    private static long startClickTime;
    private static boolean longClickActive = false;

    /**
     * refactorMessage and refactorMessageForTranslate compare against this same char value as the
     * number 65532.
     */
    private static final String SPECIAL_CHAR = Character.toString ((char) 65532);
    private static final String NEWLINE = System.getProperty("line.separator");
    private static String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    private static String translatedMessage = null;

    /**
     * Read once at class load, so App.getContext() must already return a context before this class
     * is first used. It converts dp to px, and "+ 0.5f" rounds to nearest. For example, density
     * 2.0 gives 60 dp = 120 px and 80 dp = 160 px.
     */
    private static final float SCALE = App.getContext().getResources()
            .getDisplayMetrics().density;

    private ProgressDialog progressDialog;

    public Cleaner_Cleaning_FullScreen_PagerAdapter(Context context, List currentJobProgress)
    {
        this.context = context;
        this.currentJobProgress = currentJobProgress;
        this.parentActivity = (Cleaner_Cleaning_FullScreen) context;
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
        Log.d("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter",
                "notifyDataSetChanged");
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // instantiateItem always returns a RelativeLayout, so this cast holds.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount()
    {
        // The page count follows the shared list, so notifyDataSetChanged must be called after
        // that list changes.
        return currentJobProgress.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The page view itself is the key object that instantiateItem returns.
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Log.d("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter",
                "instantiateItem");

        // rlBackground is static and replaced for each page. retrievePins and addCameraOverlay add
        // to whatever it holds at that moment, so both must run here before another page is
        // instantiated.
        rlBackground = new RelativeLayout(context);

        View backgroundAssest = addBackgroundAssests(position);
        rlBackground.addView(backgroundAssest);
        // The page's position is stored as its tag.
        rlBackground.setTag(position);

        // This order sets the z-order: background first, pins above it, and the camera overlay
        // last, so that when visible it covers the pins at full size.
        retrievePins(position);
        addCameraOverlay(position);

        container.addView(rlBackground);
        return rlBackground;
    }

    /**
     * add title "Leave floor"...etc on top of step background image
     * @param frameNumber - current step number
     * @return view
     */
    private View addBackgroundAssests(int frameNumber)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.cleaneractivity_fullscreen_skin, null);




        CropImageTo16_9 background = (CropImageTo16_9) view.findViewById(R.id.imgCleaner_FullScreen_SkinBackground);


        //CALCULATE THE HEIGHT OF THE LINEAR LAYOUT
        background.getLayoutParams().width = CoordinateConversion.getDEVICE_WIDTH();
        // The height is 9/16 of the device width to give a 16:9 frame. For example, width 1080
        // gives 1080 * 0.5625 = 607.5, truncated to 607.
        background.getLayoutParams().height = (int) (CoordinateConversion.getDEVICE_WIDTH() * .5625f);    //MULTIPLE BY 16:9  or 0.5625
        background.requestLayout();


        // fit() sizes the download to the width and height set just above, then centerCrop fills
        // the 16:9 frame.
        Picasso.with(context).load(((CleanerObject_CleaningFrame)  currentJobProgress.get(frameNumber)).getImageURL())
                .fit().centerCrop().into(background);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);



        TextView title = (TextView) view.findViewById(R.id.txtCleaner_FullScreen_SkinTitle);
        if (((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber)).getTitle().toString().length() > 0)
        {
            title.setText(((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber))
                    .getTitle().toString());
        }
        else
        {
            title.setText("");
        }

        return view;
    }

    /**
     * 1. render camera overlay on each step pager to notify users that they can still take photos to finish the entire job
     * 2. add on click listener to the camera icon
     *
     * @param frameNumber - current frame
     */
    private void addCameraOverlay(int frameNumber)
    {
        ViewGroup.LayoutParams LLParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView imgAllDoneTakePhoto = new ImageView(context);
        imgAllDoneTakePhoto.setImageResource(R.drawable.cameraverifyoverlay);
        imgAllDoneTakePhoto.setLayoutParams(LLParams);

        // The overlay shows only when every pin of this frame is done, the frame's verification is
        // not done, and the start/resume tab is hidden. In every other case it is GONE and gets no
        // click listener.
        if (parentActivity.isAllPinDone(((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber))) && !parentActivity.verificationDone(((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber))))
        {
            if (!Cleaner_Cleaning_FullScreen.startResumeJobTabShown)
            {
                imgAllDoneTakePhoto.setVisibility(View.VISIBLE);
                imgAllDoneTakePhoto.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Request code 39 marks this selection, so the activity can tell its
                        // result apart from other requests.
                        GalleryPhotoHandler.openMediaSelector(
                                context,
                                VERIFICATION_CAMERA_RETURN_CODE);
                    }
                });
            }
            else
            {
                imgAllDoneTakePhoto.setVisibility(View.GONE);
            }
        }
        else
        {
            imgAllDoneTakePhoto.setVisibility(View.GONE);
        }

        // Added even when GONE, so every page holds exactly one view tagged "CAMERA".
        imgAllDoneTakePhoto.setTag("CAMERA");
        rlBackground.addView(imgAllDoneTakePhoto);
    }

    /**
     * parse from database, loop through all the pins in the current step and add them to layout
     *
     * @param frameNumber current frame
     */
    private void retrievePins(int frameNumber)
    {
        for (int pinNumber = 0; pinNumber < ((CleanerObject_CleaningFrame) currentJobProgress
                .get(frameNumber)).getPins().size(); pinNumber++)
        {
            String coordinateS = ((CleanerObject_CleaningFrame) currentJobProgress
                    .get(frameNumber)).getPins().get(pinNumber).getCenterPosition()
                    .toString();
            // Drops the first and last character, such as the brackets of "[0.3, 0.7]", then
            // splits on a comma with optional spaces. The first value is x and the second is y. A
            // string with no comma leaves a single entry, so coords[1] throws, and a non-numeric
            // part makes Double.valueOf throw NumberFormatException.
            String[] coords = coordinateS.substring(1, coordinateS.length() - 1)
                    .split(",\\s*");
            double coordinateX = Double.valueOf(coords[0]);
            double coordinateY = Double.valueOf(coords[1]);

            Point deviceCoordinate = PinPositionProcessing
                    .convertParseCoordinateToLocalCoordinate(coordinateX, coordinateY);

            addPinToLayout(deviceCoordinate.x, deviceCoordinate.y, frameNumber, pinNumber);
        }
    }

    /**
     * add pin to layout
     *
     * @param Px          pin relative x coordinate
     * @param Py          pin relative y coordinate
     * @param frameNumber current frame number
     * @param pinNumber   current pin number
     */
    private void addPinToLayout(int Px, int Py, int frameNumber, int pinNumber)
    {
        //CREATE LAYOUT FOR ROTATION
        RelativeLayout rlContainer = new RelativeLayout(context);

        //CREATE VIEW CONTAINER WITHOUT ROTATION
        RelativeLayout PIN = new RelativeLayout(context);

        //CREATE PIN ASSETS
        ImageView pin = new ImageView(context);
        ImageView mark = new ImageView(context);

        // The id must be set before getMarkParams, which receives it. It is the sum of the pin's
        // device coordinates.
        pin.setId(Px + Py);
        setMarkImage(mark, frameNumber, pinNumber);
        setPinImage(pin, frameNumber, pinNumber);

        pin.setLayoutParams(PinParameters.getPinParams());
        mark.setLayoutParams(PinParameters.getMarkParams(pin.getId()));
        PIN.setLayoutParams(PinParameters.getPinContainerParams());
        rlContainer.setLayoutParams(PinParameters.getRlContainerParams());

        PIN.addView(pin);
        PIN.addView(mark);
        rlContainer.addView(PIN);
        // Position is applied first, and the positioned container is then passed to rotation, both
        // with the same device coordinates.
        rlContainer = PinRotationProcessing
                .setPinRotation(PinPositionProcessing.setPinPosition(rlContainer, Px, Py), Px, Py);
        // The listener captures these pin and mark views, so a later state change redraws exactly
        // the images added here.
        initPinClick(pin, mark, frameNumber, pinNumber);
        rlBackground.addView(rlContainer);

    }

    /**
     * - parse the mark name from database
     * - based on the mark name, setup the corresponding mark image
     *
     * @param mark        cleaner mark image
     * @param frameNumber current frame number
     * @param pinNumber   current pin number
     * @return cleaner mark image
     */
    private ImageView setMarkImage(ImageView mark, int frameNumber, int pinNumber)
    {
        String markType = ((CleanerObject_CleaningFrame) currentJobProgress
                .get(frameNumber)).getPins().get(pinNumber).getImageName().toString();
        mark.setImageResource(
                PinMarkProcessing.setMark(markType, context, ((CleanerObject_CleaningFrame) currentJobProgress
                        .get(frameNumber)).getPins().get(pinNumber).isDone()));

        return mark;
    }

    /**
     * - parse the pin (done or not done) from database
     * - based on the done condition, setup the corresponding pin image
     *
     * @param pin         cleaner pin image
     * @param frameNumber current frame number
     * @param pinNumber   current cleaning pin number
     * @return cleaner pin image
     */
    private ImageView setPinImage(ImageView pin, int frameNumber, int pinNumber)
    {
        pin.setImageResource(PinBackgroundProcessing
                .setPinImageResource(((CleanerObject_CleaningFrame) currentJobProgress
                        .get(frameNumber)).getPins().get(pinNumber).isDone(), ((CleanerObject_CleaningFrame) currentJobProgress
                        .get(frameNumber)).getPins().get(pinNumber).HasAttachment()));
        return pin;
    }

    /**
     * - disable clicks for pin when it is in start tab or when the job is done
     * - for "down" event, get the down time
     * - for "up" event, get the final time before releasing and subtract the initial time from it.
     * If this time is not greater than the duration for a short click, start "short click" command;
     * otherwise, if the pin has no attachment and is not done, popup the default dialog box
     * - for "short click", if the pin has attachment and the job is not done, popup the dialog box show attachment;
     * otherwise, just change the pin status
     *
     * @param pin         cleaner pin image
     * @param mark        cleaner mark image
     * @param frameNumber current frame number
     * @param pinNumber   current cleaning pin number
     */
    private void initPinClick(final ImageView pin, final ImageView mark, final int frameNumber, final int pinNumber)
    {
        pin.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Touches are ignored while the start/resume tab is shown or the job is done.
                // onTouch still returns true in every case, so the pin always consumes the
                // gesture.
                if (!Cleaner_Cleaning_FullScreen.startResumeJobTabShown && !SingletonCleaner_CurrentJobProgress.isJobDone())
                {
                    switch (event.getAction())
                    {
                        case (MotionEvent.ACTION_DOWN):

                            // Start timer from here
                            if (!longClickActive)
                            {
                                longClickActive = true;
                                startClickTime = Calendar.getInstance().getTimeInMillis();
                            }
                            break;

                        case (MotionEvent.ACTION_UP):

                            // Put stop timer from here and check else
                            longClickActive = false;
                            long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;

                            // A press of up to 400 ms counts as a short click. A longer press
                            // opens the default dialog only for a pin that has no attachment and
                            // is not done; otherwise it does nothing.
                            if (clickDuration <= MIN_CLICK_DURATION)
                            {
                                pinShortClick(pin, mark, frameNumber, pinNumber);
                            }
                            else
                            {
                                if (!((CleanerObject_CleaningFrame) currentJobProgress
                                        .get(frameNumber)).getPins().get(pinNumber).HasAttachment() && !((CleanerObject_CleaningFrame) currentJobProgress
                                        .get(frameNumber)).getPins().get(pinNumber).isDone())
                                {
                                    setDefaultDialogContainer(pin, mark, frameNumber, pinNumber);
                                }
                            }
                            break;

                        case (MotionEvent.ACTION_CANCEL):

                            // The pager took the gesture over: the next down starts a new timer.
                            longClickActive = false;
                            break;
                    }
                }
                return true;
            }
        });
    }


    /**
     * for "short click", if the pin has attachment and the job is not done, popup the dialog box show attachment;
     * otherwise, just change the pin status
     *
     * @param pin         cleaner pin image
     * @param mark        cleaner mark image
     * @param frameNumber current frame number
     * @param pinNumber   current cleaning pin number
     */
    private void pinShortClick(ImageView pin, ImageView mark, int frameNumber, int pinNumber)
    {
        Log.i("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter", "LongClick");
        // A pin that has an attachment and is not done shows the attachment's "string" text. A
        // done pin, or one without an attachment, just toggles its state.
        if (((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber))
                .getPins().get(pinNumber).HasAttachment() && !((CleanerObject_CleaningFrame) currentJobProgress
                .get(frameNumber)).getPins().get(pinNumber).isDone())
        {
            setPinExtraInfoDialog(pin, mark, ((CleanerObject_CleaningFrame) currentJobProgress
                    .get(frameNumber)).getPins().get(pinNumber).getAttachment().get("string").toString(), frameNumber, pinNumber);
        }
        else
        {
            changePinState(pin, mark, frameNumber, pinNumber);
        }
    }

    /**
     * change pin image based on the status of the pin
     * change mark image based on the pin status
     *
     * @param pin         cleaner pin image
     * @param mark        cleaner mark image
     * @param frameNumber current frame number
     * @param pinNumber   current cleaning pin number
     */
    private void changePinState(ImageView pin, ImageView mark, int frameNumber, int pinNumber)
    {
        Log.d("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter", "changePinState");
        // The stored pin state is updated first. Both images are then read back from it, so they
        // always match what is stored.
        parentActivity.updateFramePins(frameNumber, pinNumber);
        setPinImage(pin, frameNumber, pinNumber);
        setMarkImage(mark, frameNumber, pinNumber);
    }


    /**
     * - inflate the layout design for the pin dialog box when long click
     * - initiate the view for Cancel and Done button
     *
     * @param pin         cleaner pin image
     * @param mark        cleaner mark image
     * @param frameNumber current frame number
     * @param pinNumber   current cleaning pin number
     */
    public void setDefaultDialogContainer(final ImageView pin, final ImageView mark, final int frameNumber, final int pinNumber)
    {
        Log.d("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter",
                "setDefaultDialogContainer");
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(
                R.layout.cleaneractivity_individualstep_longclick_dialog, null);

        LinearLayout linTranslate = (LinearLayout) dialoglayout
                .findViewById(R.id.linearLayout4);
        linTranslate.setVisibility(View.GONE);

        LinearLayout lnyNote = (LinearLayout) dialoglayout
                .findViewById(R.id.lny_cleaner_click_dialog);
        lnyNote.setPadding(20, 20, 20, 20);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialoglayout);
        final AlertDialog alert = builder.create();
        alert.show();
        // Touches outside the dialog do not close it; only Cancel, Done or the back key do.
        alert.setCanceledOnTouchOutside(false);

        presentDefaultNote(frameNumber, pinNumber, lnyNote);


        Button btnCancel = (Button) dialoglayout
                .findViewById(R.id.btnCleaner_LongClick_Cancel);
        Button btnDone = (Button) dialoglayout
                .findViewById(R.id.btnCleaner_LongClick_Done);


        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alert.dismiss();
                Log.d("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter",
                        "setPinExtraInfoDialog, cancel");

            }
        });

        btnDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Done toggles the pin through changePinState before the dialog closes.
                changePinState(pin, mark, frameNumber, pinNumber);
                alert.dismiss();
                Log.d("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter",
                        "setPinExtraInfoDialog, done");
            }
        });

    }




    /**
     * - create the mark and orange dot based on the mark type
     * - create relative layout to host mark and orange dot; set the mark and orange dot to the relative layout
     * - create textview; set text, mark description and all the settings
     * - add the relative layout and textview to the linear layout that hosts all
     * @param frameNumber current frame number
     * @param pinNumber current cleaning pin number
     * @param lnyNote linear layout to host mark and text
     */
    private void presentDefaultNote(int frameNumber, int pinNumber, LinearLayout lnyNote)
    {

        //mark
        ImageView imgDefaultMark = new ImageView(context);
        imgDefaultMark.setImageResource(PinMarkProcessing.setMark(
                ((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber))
                        .getPins().get(pinNumber).getImageName().toString(), context,
                        ((CleanerObject_CleaningFrame) currentJobProgress
                                .get(frameNumber)).getPins().get(pinNumber).isDone()));

        imgDefaultMark.setLayoutParams(new ViewGroup.LayoutParams((int) (60 * SCALE + 0.5f),
                (int) (60 * SCALE + 0.5f)));

        //orange dot
        ImageView imgDefaultOrangeDot = new ImageView(context);
        imgDefaultOrangeDot.setImageResource(R.drawable.ic_orangecircle);
        imgDefaultOrangeDot.setLayoutParams(new ViewGroup.LayoutParams((int) (60 * SCALE + 0.5f),
                (int) (60 * SCALE + 0.5f)));

        //relative layout to host mark and orange dot
        RelativeLayout rlDefaultContainer = new RelativeLayout(context);
        // The 80 dp container is larger than the 60 dp dot and mark, and its CENTER gravity
        // centers both of them. The dot is added first, so it is drawn beneath the mark.
        rlDefaultContainer.setLayoutParams(new ViewGroup.LayoutParams((int) (80 * SCALE + 0.5f),
                (int) (80 * SCALE + 0.5f)));
        rlDefaultContainer.addView(imgDefaultOrangeDot);
        rlDefaultContainer.addView(imgDefaultMark);
        rlDefaultContainer.setGravity(Gravity.CENTER);
        lnyNote.addView(rlDefaultContainer);

        //mark description
        TextView txtIconDescription = new TextView(context);
        txtIconDescription.setText(
                MarkDescriptionForCleaner.nameConversion(((CleanerObject_CleaningFrame)currentJobProgress.get(frameNumber)).getPins().get(pinNumber).getImageName().toString(), context));
        txtIconDescription.setGravity(Gravity.CENTER);
        txtIconDescription.setTextColor(context.getResources().getColor(R.color.black));
        txtIconDescription.setTypeface(CleanerMain.fontMedium);
        txtIconDescription.setTextSize(17f);
        txtIconDescription.setLineSpacing(5.0f, 1.0f);
        lnyNote.addView(txtIconDescription);

        lnyNote.setGravity(Gravity.CENTER);
    }

    /**
     * parse the list of string paring user input from text and image (no image; text only = text only)
     * @param message pin attachment (image list and text)
     * @return list of pin attachment (spliting image and text)
     */
    private static List<String> refactorMessage(String message)
    {
        String cacheTXT = "";
        List<String> listText = new ArrayList<>();
        // Splits the note at every char 65532, the same character as SPECIAL_CHAR. Text before
        // each separator becomes one entry, so "a", separator, "b" gives ["a", "b"], and a leading
        // separator gives an empty first entry. Trailing text is added only if non-empty, so a
        // note ending in a separator yields one entry fewer, and an empty message yields an empty
        // list.
        for (int j = 0; j < message.length(); j++)
        {
            if (message.charAt(j) != 65532)
            {
                cacheTXT += message.charAt(j);
            }
            else
            {
                listText.add(cacheTXT);
                cacheTXT = "";
            }
        }
        if (cacheTXT.length() > 0) { listText.add(cacheTXT); }

        return listText;
    }

    /**
     * org text format: text1 + special character for image + text2
     * convert to temp text format: text1 + ==(this is used in google translate) + text2
     * @param message original text
     * @return string which google translate can handle
     */
    private static String refactorMessageForTranslate(String message)
    {
        // Each separator becomes "==" so it passes through Google Translate as plain text.
        // refactorMessageReturnedFromTranslate turns it back into the separator.
        String Message = "";
        for (int j = 0; j < message.length(); j++)
        {
            if (message.charAt(j) != 65532)
            {
                Message += message.charAt(j);
            }
            else
            {
                Message += "==";
            }
        }

        return Message;
    }

    /**
     * format the string coming back from google translate to original string format
     * @param message string from google translate
     * @return original string
     */
    private static String refactorMessageReturnedFromTranslate(String message)
    {
        // Every "==" in the returned text becomes a separator, including one the user typed, so
        // refactorMessage will split there as well.
        return message.replaceAll("==", SPECIAL_CHAR);
    }

    /**
     * - if there is no image, just show text message and buttons; (done and canceled)
     * - if there is image, show or don't show images as well depending on the hasImage
     * - set onclick listener for done and cancel
     * - get the selected language based on user's roaming language and change button text color
     * - translate text rendering - check the source word and compare to the user's roaming language
     * - change the text color and content based on whether a word need translation or not
     * @param pin image of pin
     * @param mark image of mark
     * @param message text from user's reporting
     * @param frameNumber current frame number
     * @param pinNumber current pin number
     */
    public void setPinExtraInfoDialog(final ImageView pin, final ImageView mark, final String message, final int frameNumber, final int pinNumber)
    {
        final TextView txtText;
        final LinearLayout lnyNote;
        boolean hasImage;

        Log.d("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter",
                "setPinExtraInfoDialog");


        List<String> listText = refactorMessage(message);

        // Any separator means an image, even one that ends the note and so adds no entry.
        if (message.indexOf(65532) >= 0) { hasImage = true; }
        else { hasImage = false; }


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(
                R.layout.cleaneractivity_individualstep_longclick_dialog, null);



        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialoglayout);

        LinearLayout linTranslate = (LinearLayout) dialoglayout
                .findViewById(R.id.linearLayout4);

        lnyNote = (LinearLayout) dialoglayout
                .findViewById(R.id.lny_cleaner_click_dialog);

        linTranslate.setVisibility(View.GONE);
        lnyNote.setPadding(20, 20, 20, 0);

        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();

        final Button btnCancel = (Button) dialoglayout
                .findViewById(R.id.btnCleaner_LongClick_Cancel);
        final Button btnDone = (Button) dialoglayout
                .findViewById(R.id.btnCleaner_LongClick_Done);
        final Button btnTranslate = (Button) dialoglayout
                .findViewById(R.id.btnCleaner_LongClick_Translate);
        btnTranslate.setVisibility(View.GONE);
        final Button btnLanguage = (Button) dialoglayout
                .findViewById(R.id.btnCleaner_LongClick_Language);
        btnTranslate.setTextColor(context.getResources().getColor(R.color.black));
        btnLanguage.setTextColor(context.getResources().getColor(R.color.request_contact));
        btnLanguage.setVisibility(View.GONE);


        // txtText exists only for text-only notes. With images it stays null, and the listeners
        // below take the image branch, which does not use it.
        if(!hasImage)
        {
            //text view to host user note
            txtText = new TextView(context);

            //case 1: no image, only text
            //present user's note with text only and buttons
            presentNoteWithOutImages(frameNumber, pinNumber, message, lnyNote,
                    txtText);
        }
        else
        {
            txtText = null;

            //case 2: there is image(s)
            //present user's note with text and image(s) and buttons
            presentNoteWithImages(frameNumber, pinNumber, lnyNote, listText);
        }


        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alert.dismiss();
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changePinState(pin, mark, frameNumber, pinNumber);
                alert.dismiss();
            }
        });



        //get translated words
        String translateUrl = context.getResources().getString(R.string.TranslateURL) + "?key="
                + GOOGLE_API_KEY + "&target="
                + SingletonCache_UserInfo.getLanguage() + "&q=";
        try
        {
            // UTF-8 is a charset every Java platform must support, so this catch is not expected
            // to run. If it did, the request would go out with an empty q parameter.
            translateUrl = translateUrl
                    + URLEncoder.encode(refactorMessageForTranslate(message), "UTF-8");
        }
        catch (UnsupportedEncodingException e1)
        {
            AppTryCatchCallBack.parseCallBack("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter", "setPinExtraInfoDialog", e1.toString());
        }

        // The constructor hides the translate bar at once on the UI thread. onPostExecute later
        // shows it or removes it.
        new Translate(btnLanguage, btnTranslate, txtText, linTranslate, hasImage, frameNumber, pinNumber, lnyNote)
                .execute(translateUrl);


        final boolean hasImageCopy = hasImage;
        final TextView view = txtText;
        btnLanguage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnLanguage.setTextColor(context.getResources().getColor(R.color.request_contact));
                btnTranslate.setTextColor(context.getResources().getColor(R.color.black));
                // Restores the original note. A text-only note resets the text view, and a note
                // with images is rebuilt from the original message.
                if (!hasImageCopy) { view.setText(message); }
                else
                {
                    try
                    {
                        presentNoteWithImages(frameNumber, pinNumber, lnyNote, refactorMessage(message));
                    }
                    catch (Exception e)
                    {
                        Log.e("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter GoogleTranslate Error: ", e.toString());
                        AppTryCatchCallBack.parseCallBack("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter", "setPinExtraInfoDialog", e.toString());
                    }
                }
            }
        });

        btnTranslate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The highlighted button color marks which version of the note is currently shown.
                btnTranslate.setTextColor(context.getResources().getColor(R.color.request_contact));
                btnLanguage.setTextColor(context.getResources().getColor(R.color.black));
                if (!hasImageCopy && translatedMessage != null) { view.setText(translatedMessage); }
                else
                {
                    try
                    {
                        presentNoteWithImages(frameNumber, pinNumber, lnyNote, refactorMessage(translatedMessage));
                    }
                    catch (Exception e)
                    {
                        Log.e("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter GoogleTranslate Error: ", e.toString());
                        AppTryCatchCallBack.parseCallBack("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter", "setPinExtraInfoDialog", e.toString());
                    }
                }
            }
        });
    }


    /**
     * if there is no image, just show text message and buttons
     * - new layout settings: relative layout to store mark and orange circle background
     * @param frameNumber current frame number
     * @param pinNumber current pin number
     * @param message text from user's reporting
     * @param lnyNote linear layout to store mark and textviews (mark description and text)
     * @param txtUserDescription textview to store user's text
     */
    private void presentNoteWithOutImages(int frameNumber, int pinNumber, String message, LinearLayout lnyNote,  TextView txtUserDescription)
    {
        //mark
        ImageView imgDefaultMark = new ImageView(context);
        imgDefaultMark.setImageResource(PinMarkProcessing.setMark(
                ((CleanerObject_CleaningFrame) currentJobProgress.get(frameNumber))
                        .getPins().get(pinNumber).getImageName().toString(), context,
                        ((CleanerObject_CleaningFrame) currentJobProgress
                                .get(frameNumber)).getPins().get(pinNumber).isDone()));

        imgDefaultMark.setLayoutParams(new ViewGroup.LayoutParams((int) (60 * SCALE + 0.5f),
                (int) (60 * SCALE + 0.5f)));

        //orange dot
        ImageView imgDefaultOrangeDot = new ImageView(context);
        imgDefaultOrangeDot.setImageResource(R.drawable.ic_orangecircle);
        imgDefaultOrangeDot.setLayoutParams(new ViewGroup.LayoutParams((int) (60 * SCALE + 0.5f),
                (int) (60 * SCALE + 0.5f)));

        //relative layout to host mark and orange dot
        RelativeLayout rlDefaultContainer = new RelativeLayout(context);
        rlDefaultContainer.setLayoutParams(new ViewGroup.LayoutParams((int) (80 * SCALE + 0.5f),
                (int) (80 * SCALE + 0.5f)));
        rlDefaultContainer.addView(imgDefaultOrangeDot);
        rlDefaultContainer.addView(imgDefaultMark);
        rlDefaultContainer.setGravity(Gravity.CENTER);
        lnyNote.addView(rlDefaultContainer);

        //mark description
        TextView txtIconDescription = new TextView(context);
        txtIconDescription.setText(
                MarkDescriptionForCleaner.nameConversion(((CleanerObject_CleaningFrame)currentJobProgress.get(frameNumber)).getPins().get(pinNumber).getImageName().toString(), context));
        txtIconDescription.setGravity(Gravity.CENTER);
        txtIconDescription.setTextColor(context.getResources().getColor(R.color.black));
        txtIconDescription.setTypeface(CleanerMain.fontMedium);
        txtIconDescription.setTextSize(17f);
        txtIconDescription.setLineSpacing(5.0f, 1.0f);


        //user's note
        txtUserDescription.setText(message);
        txtUserDescription.setTextColor(context.getResources().getColor(R.color.black));
        txtUserDescription.setGravity(Gravity.CENTER);
        txtUserDescription.setTypeface(CleanerMain.fontRegular);
        txtUserDescription.setTextSize(17f);
        txtUserDescription.setLineSpacing(5.0f, 1.0f);

        lnyNote.addView(txtIconDescription);
        lnyNote.addView(txtUserDescription);
        lnyNote.setGravity(Gravity.CENTER);
    }

    /**
     * - parse image size - currently use device screen width
     * - remove all views from linear layout lnyNote; the ralational layout that represents mark with orange dot
     * - init the images from parse
     * - tranverse list of strings to set user's reporting notes (text) and images
     * @param frameNumber current frame number
     * @param pinNumber current pin number
     * @param lnyNote linear layout to host mark and user note text
     * @param TXT user note (text or image list)
     */
    private void presentNoteWithImages(int frameNumber, int pinNumber, LinearLayout lnyNote, List<String> TXT)
    {
        int imageMaxWidth = ProperlyHelper.getScreenWidthPortraitPx();

        // Everything in lnyNote is removed first, so calling this again for the original or the
        // translated text replaces the note instead of appending to it. In this path the mark and
        // its description are not shown.
        lnyNote.removeAllViews();

        //text view to host user note
        TextView[] txt = new TextView[TXT.size()];
        ImageView[] img = new ImageView[TXT.size()];

        //show progress dialog while loading images from parse
        initProgressDialog();
        for (int j = 0; j < TXT.size(); j++)
        {
            txt[j] = new TextView(context);
            img[j] = new ImageView(context);

            txt[j].setText(TXT.get(j).toString());
            txt[j].setTextColor(context.getResources().getColor(R.color.black));
            txt[j].setGravity(Gravity.CENTER);
            txt[j].setTypeface(CleanerMain.fontRegular);
            txt[j].setTextSize(17f);
            txt[j].setLineSpacing(5.0f, 1.0f);

            lnyNote.addView(txt[j]);



            //get image from parse
            try
            {
                // Entry j of the note is paired with image j of the attachment's "images" list,
                // and each image is placed below its text. If that list has fewer images than
                // there are text entries, get(j) throws, the catch logs it, and the text entry
                // stays without an image.
                Picasso.with(context).load((((ParseFile)(((List) (((CleanerObject_CleaningFrame) currentJobProgress
                        .get(frameNumber)).getPins().get(pinNumber).getAttachment().get("images"))).get(j))).getUrl())).resize(imageMaxWidth, imageMaxWidth).centerInside().onlyScaleDown().into(img[j]);
                img[j].setScaleType(ImageView.ScaleType.FIT_START);
                img[j].setAdjustViewBounds(true);

                lnyNote.addView(img[j]);
            }
            catch (Exception e)
            {
                Log.d("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter", "setPinExtraInfoDialog ParseImageView error: " + e.toString());
                AppTryCatchCallBack.parseCallBack("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter", "presentNoteWithImages", e.toString());
            }
        }
        dismissProgressDialog();
    }

    /**
     * configuration for showing progress dialog
     */
    private void initProgressDialog()
    {
        // One ProgressDialog is created on first use and reused for the adapter's lifetime.
        if (progressDialog == null) { progressDialog = new ProgressDialog(context); }
        progressDialog.setMessage(context.getResources().getString(R.string.loading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * on post execution for showing progress dialog
     */
    private void dismissProgressDialog()
    {
        progressDialog.dismiss();
    }

    private class Translate extends AsyncTask<String, Void, String>
    {
        private Button btnLanguage;
        private Button btnTranslate;
        private TextView textView;
        private LinearLayout translate;
        private boolean hasImage;
        private int pinNumber;
        private int frameNumber;
        private LinearLayout lnyNote;
        private URL url;

        public Translate(Button btnLanguage, Button btnTranslate, TextView textView, LinearLayout translate, boolean hasImage,
                         int frameNumber, int pinNumber, LinearLayout lnyNote)
        {
            this.btnLanguage = btnLanguage;
            this.btnTranslate = btnTranslate;
            this.textView = textView;

            this.translate = translate;
            this.hasImage = hasImage;

            this.pinNumber = pinNumber;
            this.frameNumber = frameNumber;
            this.lnyNote = lnyNote;
            // INVISIBLE keeps the bar's space while the request runs. If the request fails,
            // onPostExecute does nothing, so the bar stays invisible and disabled.
            this.translate.setVisibility(View.INVISIBLE);
            this.translate.setEnabled(false);

        }

        @Override
        protected String doInBackground(String... urls)
        {
            HttpURLConnection connection = null;
            // translatedMessage is static. It is cleared when a request starts and holds the
            // result of the most recently completed request for every open dialog.
            translatedMessage = null;

            try
            {
                // Create connection
                url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null)
                {
                    response.append(line);
                    // Lines are joined with '\r', which the JSON parser reads as whitespace.
                    response.append('\r');
                }
                rd.close();
                return response.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.d("doInBackground", e.toString() + " - Message");
                // A null result makes onPostExecute skip everything, which leaves the dialog
                // showing the untranslated note.
                return null;
            }
            finally
            {
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (result != null)
            {
                try
                {
                    JSONObject mainObject = new JSONObject(result);
                    translatedMessage = mainObject.getJSONObject("data")
                            .getJSONArray("translations").getJSONObject(0)
                            .getString("translatedText");
                    translatedMessage = refactorMessageReturnedFromTranslate(translatedMessage);
                    String sourceLang = mainObject.getJSONObject("data")
                            .getJSONArray("translations").getJSONObject(0)
                            .getString("detectedSourceLanguage");
                    // Google's detected language code is converted to the app's language name
                    // before comparing it with the user's language. Only a different source
                    // language shows the toggle and the translated text.
                    if (!LanguageCodeConversion
                            .GoogleTranslateToParseLangaugeName(sourceLang)
                            .equals(SingletonCache_UserInfo.getLanguage()))
                    {
                        btnTranslate.setVisibility(View.VISIBLE);
                        btnLanguage.setVisibility(View.VISIBLE);
                        translate.setVisibility(View.VISIBLE);
                        // Top padding drops to 0 while the translate bar is visible and goes back
                        // to 20 when the bar is removed.
                        lnyNote.setPadding(20, 0, 20, 0);
                        translate.setEnabled(true);
                        btnTranslate.setTextColor(context.getResources().getColor(R.color.ProperlyOrange));
                        btnLanguage.setTextColor(context.getResources().getColor(R.color.black));

                        // Once a translation is available it is shown by default, with the
                        // Translate button highlighted in orange.
                        if (!hasImage && translatedMessage != null) { textView.setText(translatedMessage); }
                        else
                        {
                            presentNoteWithImages(frameNumber, pinNumber, lnyNote, refactorMessage(translatedMessage));
                        }

                    }
                    else
                    {
                        translate.setVisibility(View.GONE);
                        lnyNote.setPadding(20, 20, 20, 0);
                    }
                }
                catch (JSONException e)
                {
                    // A response without the expected data/translations fields ends up here and
                    // leaves the dialog untranslated.
                    Log.e("onPostExecute", e.toString());
                    AppTryCatchCallBack.parseCallBack("Cleaner_Cleaning_IndividualStep_ViewPagerAdapter", "Translate onPostExecute", e.toString());
                }
            }
        }
    }
}
