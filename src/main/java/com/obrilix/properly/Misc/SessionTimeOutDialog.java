/*
 * Shows a dialog with one OK button and the network-problem message; the title view is hidden and
 * the button dismisses the dialog. mContext must be able to show a dialog, such as an activity.
 */
package com.obrilix.properly.Misc;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrilix.properly.R;

public class SessionTimeOutDialog {

    public static void setDialog(Context mContext){
        // Define standard_dialog1btn.xml
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        View dialoglayout = inflater.inflate(R.layout.standard_dialog1btn, null);

        // custom dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialoglayout);
        // The alert is final so the button listener can dismiss it. Only touches outside are
        // blocked from closing it; the Back key can still cancel it.
        final AlertDialog alert = builder.create();
        alert.show();
        // Disable dismiss by tapping outside of the dialog
        alert.setCanceledOnTouchOutside(false);

        // The views come from the same inflated layout passed to setView, so changes made after
        // show() still appear in the dialog.
        Button btnPositive = (Button) dialoglayout.findViewById(R.id.btnStandardDialog_1btn);

        TextView txtTitle = (TextView) dialoglayout.findViewById(R.id.txtStandardDialog_1btn_Title);
        TextView txtContent = (TextView) dialoglayout.findViewById(R.id.txtStandardDialog_1btn_Content);

        btnPositive.setText(mContext.getResources().getString(R.string.OK));

        txtTitle.setVisibility(View.GONE);
        txtContent.setText(mContext.getResources().getString(R.string.there_appears_to_be_a_problem_with_the_network));

        // Positive Button
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss the popup window
                alert.dismiss();
            }
        });
    }



}
