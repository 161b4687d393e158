/*
 * Lets an owner edit a property's free-text note. The field is filled from the property, and Save
 * starts disabled and turns on after the first edit. Save stores the text in the property, hands
 * it to the hosting activity through PropertyChangeListener, and starts a background Parse update
 * of the "Note" column before leaving the screen. The property comes serialized in the fragment
 * arguments and is read back in onActivityCreated, whose call order decides whether the initial
 * fill counts as an edit.
 */
package com.obrilix.properly.OwnerFragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilix.properly.MainActivity.OwnerMain;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.OwnerFragmentListeners.PropertyChangeListener;
import com.obrilix.properly.OwnerObjects.OwnerObject_Properties;
import com.obrilix.properly.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class OwnerFragment_Property_SetNote extends Fragment {

    // Variables
    private OwnerObject_Properties property;

    // Layout
    private EditText edtNote;
    private TextView txtSave, txtCancel;

    /**
     * Stores the property under "Property", the key initVar reads; the object must be
     * Serializable, and the framework keeps the arguments when it recreates the fragment.
     */
    public static OwnerFragment_Property_SetNote newInstance(OwnerObject_Properties property) {
        OwnerFragment_Property_SetNote f = new OwnerFragment_Property_SetNote();
        Bundle args = new Bundle(1);
        // 1. Определяем что будет храниться в виде пары: ключ-значение
        args.putSerializable("Property", property);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("OwnerFragment_Property_SetNote", "onPause");

        // Saves this screen's name under "fragmentName" in the private "lastFragment" preferences
        // on every pause; commit writes synchronously.
        SharedPreferences lastFragment = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = lastFragment.edit();
        edit.putString("fragmentName", "OwnerFragment_Property_SetNote");
        edit.commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("OwnerFragment_Property_SetNote", "onAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ownerfragment_properties_notes, container, false);
        Log.d("OwnerFragment_Property_SetNote", "onCreateView");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("OwnerFragment_Property_SetNote", "onCreate");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("OwnerFragment_Property_SetNote", "onResume");
        // setVar runs last because it needs both the property and edtNote. It fills the note
        // before attaching the text watcher, so loading an existing note leaves Save disabled.
        initVar();
        initViews();
        initListeners();
        setVar();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("OwnerFragment_Property_SetNote", "onStart");
    }

    private void initVar() {
        property = (OwnerObject_Properties) getArguments().getSerializable("Property");
    }

    private void initViews() {
        txtSave = (TextView) getView().findViewById(R.id.txtOwner_PropertyNote_Save);
        // Save stays disabled until the user changes the note; the typeface comes from the static
        // OwnerMain.fontRegular rather than being loaded here.
        txtSave.setEnabled(false);
        edtNote = (EditText) getView().findViewById(R.id.edtOwner_PropertyNote_Note);
        edtNote.setTypeface(OwnerMain.fontRegular);
        txtCancel = (TextView) getView().findViewById(R.id.txtOwner_PropertyNote_Cancel);
    }

    private void initListeners() {
        txtSave.setOnClickListener(Save);
        txtCancel.setOnClickListener(Back);
    }

    private void setVar() {
        // A null or empty note leaves the field as inflated; only a note with at least one
        // character is copied in.
        if (property.getPropertyNotes() != null){
            if (property.getPropertyNotes().length() > 0){
                edtNote.setText(property.getPropertyNotes());
            }
        }
        edtNoteChangeListener();
    }

    private void backToPreviousFragment() {
        // Hides the keyboard first, while edtNote is still attached and has a window token, then
        // uses the activity's back handling to pop this fragment.
        hideKeyboard(edtNote);
        getActivity().onBackPressed();
    }

    private View.OnClickListener Save = new View.OnClickListener() {

        public void onClick(View v) {
            Log.d("OwnerFragment_Property_SetNote", "Save");
            // The edited text replaces the note even when it is empty, so clearing the field and
            // saving removes the note.
            property.setPropertyNotes(edtNote.getText().toString());

            try{
                // Requires the activity to implement PropertyChangeListener; a failed cast or an
                // exception from updateProperty is passed as text to
                // AppTryCatchCallBack.parseCallBack, and the Parse update below still runs.
                PropertyChangeListener listener = (PropertyChangeListener) getActivity();
                listener.updateProperty(property);
            }catch (Exception e){
                AppTryCatchCallBack.parseCallBack("OwnerFragment_Property_SetNote", "Save",e.toString() );
            }

            // The note is saved asynchronously after fetching by id; the screen closes without
            // waiting for it, so the activity is kept to report a failed fetch. A new property has
            // no id yet and gets its note when it is saved.
            final Activity activity = getActivity();
            ParseQuery<ParseObject> query = ParseQuery.getQuery("Property");
            query.getInBackground(property.getPropertyId(), new GetCallback<ParseObject>() {
                public void done(ParseObject savingProperty, ParseException e) {
                    if (e == null) {
                        // On a successful fetch only the "Note" column changes; saveInBackground
                        // is given no callback, so the result of the save is not reported here.
                        savingProperty.put("Note", property.getPropertyNotes());
                        savingProperty.saveInBackground();
                    } else if (property.getPropertyId() != null) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.sorry_something_went_wrong_please_try_again_later), Toast.LENGTH_LONG).show();
                    }
                }
            });
            backToPreviousFragment();
        }
    };

    private View.OnClickListener Back = new View.OnClickListener() {
        public void onClick(View v) {
            Log.d("OwnerFragment_Property_SetNote", "Back");
            backToPreviousFragment();
        }
    };

    private void edtNoteChangeListener(){
        edtNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any change, including deleting all text, enables Save and turns it orange;
                    // nothing in this view disables it again.
                    txtSave.setTextColor(getResources().getColor(R.color.Text_LightOrange));
                    txtSave.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    // Скрываем клавиатуру
    private void hideKeyboard(EditText edtHide) {
        InputMethodManager imm;
        // Hides the soft keyboard for the window that holds edtHide; flag 0 sets no extra hide
        // conditions.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edtHide.getWindowToken(), 0);

    }
}
