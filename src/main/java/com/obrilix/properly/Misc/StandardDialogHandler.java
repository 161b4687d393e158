/*
 * Builds and shows AlertDialogs from inflated custom layouts, and reports button presses to a
 * StandardDialogListener as a type string plus a positive or negative flag. setDialog is the
 * general entry point. It picks one of three private builders depending on which arguments are
 * null, and each builder uses App.getContext(). setDialog_CleanerForceDone shows a four-button
 * chooser. Its first three buttons close it and open a confirmation through setDialog, with a
 * fixed type string and the caller's listener, so that listener only hears the confirmation's
 * answer. Every dialog here ignores touches outside it.
 */
package com.obrilix.properly.Misc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.R;

//This will handle the standard dialogs which are used widely and need consistent functionality
public class StandardDialogHandler {

    /**
     * Routing checks a null Negative first, which gives the one-button dialog even if other
     * arguments are also null. With a Negative present, a null DialogType or DialogContent drops
     * the title and content entirely. Example: ("Pause Job", title, content, "Okay", "Cancel", l)
     * has every argument set, so it reaches the content two-button dialog, and pressing Cancel
     * calls l.done("Pause Job", false).
     */
    public static void setDialog(final String DialogType,
                                 String DialogTitle, String DialogContent,
                                 String Positive, String Negative,
                                 final StandardDialogListener listener) {
        //Negative null means that there will be only one Btn in Dialog.

        if(Negative == null){
            setDialog_OneButton(App.getContext(), DialogType, DialogTitle, DialogContent, Positive, listener);

        }else{
            if(DialogType == null || DialogContent == null){
                // DialogType, DialogTitle and DialogContent are not passed on, so this dialog
                // shows only the two button labels and reports a fixed type of its own.
                setDialog_NoContentTwoButtons(App.getContext(), Positive, Negative, listener);

            }else{
                setDialog_Content_TwoButtons(App.getContext(), DialogType,
                        DialogTitle, DialogContent, Positive, Negative, listener);
            }

        }
    }

    /**
     * Only one button exists, so the listener can only ever receive success true from this dialog,
     * and only when that button is pressed.
     */
    private static void setDialog_OneButton(Context mContext, final String DialogType,
                                            String DialogTitle, String DialogContent,
                                            String Positive,
                                            final StandardDialogListener listener) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.standard_dialog1btn, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setView(dialoglayout);
        final AlertDialog alert = builder.create();
        alert.show();
        // Outside touches no longer close the dialog. It ends through its button, or through the
        // back key, which closes it without calling the listener.
        alert.setCanceledOnTouchOutside(false);

        Button btnPositive;
        TextView txtTitle, txtContent;

        // Views are looked up on the inflated layout rather than on the dialog, so these IDs must
        // exist in standard_dialog1btn; a missing one returns null and the setText calls below
        // throw.
        btnPositive = (Button) dialoglayout.findViewById(R.id.btnStandardDialog_1btn);

        txtTitle = (TextView) dialoglayout.findViewById(R.id.txtStandardDialog_1btn_Title);
        txtContent= (TextView) dialoglayout.findViewById(R.id.txtStandardDialog_1btn_Content);

        btnPositive.setText(Positive);
        btnPositive.setTypeface(Fonts.fontRegular);

        txtContent.setText(DialogContent);

        // Without a title, the title view is removed from the layout and the content switches to
        // the medium font. With a title, the content keeps the layout's font.
        if(DialogTitle == null){
            txtTitle.setVisibility(View.GONE);
            txtContent.setTypeface(Fonts.fontMedium);
        }else{
            txtTitle.setText(DialogTitle);
        }

        // The listener is called before the dialog is dismissed. A null listener is allowed, and
        // the button then only closes the dialog.
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.done(DialogType, true);
                }
                alert.dismiss();
                Log.d("StandardDialogHandler", "Positive btn");
            }
        });
    }

    /**
     * Reports DialogType with false for the negative button and true for the positive one, so
     * several dialogs can share one listener and be told apart by type.
     */
    private static void setDialog_Content_TwoButtons(Context mContext, final String DialogType,
                                                     String DialogTitle, String DialogContent,
                                                     String Positive, String Negative,
                                                     final StandardDialogListener listener) {
        Log.d("StandardDialogHandler", "setDoneDialog, " + DialogType);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.standard_dialog2btns, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setView(dialoglayout);
        final AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);

        Button btnNegative, btnPositive;
        TextView txtTitle, txtContent;

        btnNegative = (Button) dialoglayout.findViewById(R.id.btnCleaner_JobDone_Negative);
        btnPositive = (Button) dialoglayout.findViewById(R.id.btnCleaner_JobDone_Positive);

        txtTitle = (TextView) dialoglayout.findViewById(R.id.txtCleaner_JobDone_Dialog_Title);
        txtContent= (TextView) dialoglayout.findViewById(R.id.txtCleaner_JobDone_Dialog_Content);

        btnNegative.setText(Negative);
        btnPositive.setText(Positive);
        // The regular font is applied to both buttons only when a title is given. With a null
        // title, the buttons keep whatever font the layout sets.
        if(DialogTitle != null){
            btnNegative.setTypeface(Fonts.fontRegular);
            btnPositive.setTypeface(Fonts.fontRegular);

            txtTitle.setText(DialogTitle);
        }else{
            txtTitle.setVisibility(View.GONE);
        }

        // A null Negative hides that button, leaving only the positive choice.
        if(Negative == null){
            btnNegative.setVisibility(View.GONE);
        }

        txtContent.setText(DialogContent);

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.done(DialogType, false);
                }
                alert.dismiss();
                Log.d("StandardDialogHandler", "Negative btn");
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.done(DialogType, true);
                }
                alert.dismiss();
                Log.d("StandardDialogHandler", "Positive btn");
            }
        });
    }

    /**
     * This layout has no title or content views. Both buttons report the fixed type "Delete
     * Frame", whatever the original caller passed to setDialog.
     */
    private static void setDialog_NoContentTwoButtons(Context mContext, String Positive, String Negative,
                                                      final StandardDialogListener listener) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.standard_dialog2, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setView(dialoglayout);
        final AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);

        Button btnNegative, btnPositive;

        btnNegative = (Button) dialoglayout.findViewById(R.id.btnNegative);
        btnPositive = (Button) dialoglayout.findViewById(R.id.btnPositive);

        btnNegative.setText(Negative);
        btnPositive.setText(Positive);

        btnNegative.setTypeface(Fonts.fontRegular);
        btnPositive.setTypeface(Fonts.fontRegular);

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.done("Delete Frame", false);
                }
                alert.dismiss();
                Log.d("StandardDialogHandler", "Negative btn");
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.done("Delete Frame", true);
                }
                alert.dismiss();
                Log.d("StandardDialogHandler", "Positive btn");
            }
        });
    }

    //Special Dialogs
    //Cleaner Done Dialog
    public static void setDialog_CleanerForceDone(final Context mContext, final StandardDialogListener listener){
        // Unlike the builders above, this chooser uses the mContext passed in. The confirmations
        // it opens go through setDialog and therefore use App.getContext().
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialoglayout = inflater.inflate(R.layout.cleaneractivity_job_donedialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setView(dialoglayout);
        final AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);

        Button btnFinish, btnPause, btnRestart, btnCancel;

        btnFinish = (Button) dialoglayout.findViewById(R.id.btnFinishJob);
        btnPause = (Button) dialoglayout.findViewById(R.id.btnPauseJob);
        btnRestart = (Button) dialoglayout.findViewById(R.id.btnRestartJob);
        btnCancel = (Button) dialoglayout.findViewById(R.id.btnCancel);

        btnFinish.setTypeface(Fonts.fontRegular);
        btnPause.setTypeface(Fonts.fontRegular);
        btnRestart.setTypeface(Fonts.fontRegular);
        btnCancel.setTypeface(Fonts.fontRegular);

        // Finish opens a confirmation. The listener later receives "Finish Job" with true for the
        // Finish button or false for Continue. The chooser is dismissed right after, leaving only
        // the confirmation on screen.
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog("Finish Job",
                        mContext.getResources().getString(R.string.oops_not_quite_done_yet),
                        mContext.getResources().getString(R.string.you_can_finish_this_job_even_though_you_have_tasks_marked_as_incomplete_or_continue_to_complete_the_),
                        mContext.getResources().getString(R.string.Finish),
                        mContext.getResources().getString(R.string.Continue),
                        listener);
                alert.dismiss();
            }
        });
        // Pause confirms the same way. Okay reports ("Pause Job", true) and Cancel reports ("Pause
        // Job", false).
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog("Pause Job",
                        mContext.getResources().getString(R.string.are_you_sure_you_want_to_pause_this_job),
                        mContext.getResources().getString(R.string.all_tasks_marked_as_complete_will_be_saved_so_you_can_resume_at_a_later_time),
                        mContext.getResources().getString(R.string.Okay),
                        mContext.getResources().getString(R.string.Cancel),
                        listener);
                alert.dismiss();
            }
        });
        // The Restart button reports under the type "Reset Job", so a listener must match that
        // string, not the button's name. Okay gives true and Cancel gives false.
        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDialog("Reset Job",
                        mContext.getResources().getString(R.string.are_you_sure_you_want_to_restart_this_job),
                        mContext.getResources().getString(R.string.this_will_clear_all_checked_tasks_and_mark_them_not_done_and_cannot_be_undone),
                        mContext.getResources().getString(R.string.Okay),
                        mContext.getResources().getString(R.string.Cancel),
                        listener);
                alert.dismiss();
            }
        });
        // Cancel closes the chooser without calling the listener at all.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        // Returning true consumes every key event, not just back. Back closes the chooser without
        // notifying the listener, and all other keys are swallowed while it is shown.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert.dismiss();
                }
                return true;
            }
        });
    }
}
