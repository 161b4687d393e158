/*
 * Fills an EditText with a description one character at a time, putting a plus icon in place of
 * each '+'. Each character is inserted at the current selection start, and insertPlus moves the
 * cursor to the end, so the text keeps its order. insertPlus reads mContext, which setDescription
 * stores before the loop.
 */
package com.obrilix.properly.Misc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.R;

/**
 * Replace the plus sign by the plus icon
 */
public class PresentDescriptionWithPlusSign {
    private static final String PLUS_CHAR = Character.toString('+');
    private static final float SCALE = App.getContext().getResources().getDisplayMetrics().density;
    private static Context mContext;

	public static void setDescription(Context context, String description, EditText mEdtDescription) {
		// Clears any previous text so repeated calls do not append to it.
		mEdtDescription.setText("");
        mContext = context;
        // OwnerMain.fontRegular must already be loaded, or the EditText gets a null typeface.
        mEdtDescription.setTypeface(OwnerMain.fontRegular);

		for ( int j = 0; j < description.length(); j++) {
			int selectionCursor = mEdtDescription.getSelectionStart();

			if ( description.charAt(j) != '+' ) {

				mEdtDescription.getText().insert(selectionCursor, String.valueOf(description.charAt(j)));

			} else {
                insertPlus(mEdtDescription);
			}
		}
	}

	// Insert the plus icon at the cursor
    private static void insertPlus(EditText mEdtDescription) {
        // Call Image view from res
        Drawable plusSign = mContext.getResources().getDrawable(R.drawable.addicon);
        // Convert dp to px
        plusSign.setBounds(0, 0, (int) (15 * SCALE), (int) (15 * SCALE));

        // The span covers a real '+' character, so the text still contains '+' under the icon. The
        // icon is drawn 15 dp square, for example 30 px at density 2.0, and aligned on the text
        // baseline.
        SpannableString spannable = new SpannableString(PLUS_CHAR);

        ImageSpan span = new ImageSpan(plusSign, DynamicDrawableSpan.ALIGN_BASELINE);
        spannable.setSpan(span, 0, PLUS_CHAR.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Reads the cursor again because the previous insertions moved it.
        int selectionCursor = mEdtDescription.getSelectionStart();
        mEdtDescription.getText().insert(selectionCursor, spannable);
        // Keep cursor at the end of description
        mEdtDescription.setSelection(mEdtDescription.getText().length());

    }
}
