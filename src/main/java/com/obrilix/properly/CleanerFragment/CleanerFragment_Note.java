/*
 * Shows a note's text full screen with a back button. newInstance puts the note under "note" in
 * the arguments, and onActivityCreated then finds the views, reads the note back in initVar, wires
 * the back button and sets the text. Back pops the back stack, and each pause records this
 * fragment's name in the "lastFragment" preferences.
 */
package com.obrilix.properly.CleanerFragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilix.properly.R;

public class CleanerFragment_Note extends Fragment {

    private TextView txtNote;
    private ImageView imgBack;
    private String note;

    private View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("CleanerFragment_Note", "Back");
            backToPreviousFragment();
        }
    };

    //**-------------------------------------------------------------**\\

    public static CleanerFragment_Note newInstance(String note)
    {
        CleanerFragment_Note fragment = new CleanerFragment_Note();

        // The key "note" must match the one initVar reads; the bundle holds just this one entry.
        Bundle args = new Bundle(1);
        args.putString("note", note);
        fragment.setArguments(args);

        return fragment;
    }

    //**-------------------------------------------------------------**\\

    @Override
    public void onPause() {
        super.onPause();
        Log.d("CleanerFragment_Note", "onPause");
        // Stored under "fragmentName" and committed before onPause returns, as the other cleaner
        // fragments do.
        SharedPreferences prefs = getActivity().getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fragmentName", "CleanerFragment_Note");
        editor.commit();
    }

    //**-------------------------------------------------------------**\\

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cleanerfragment_note, container, false);
        Log.d("CleanerFragment_Note", "onCreateView");

        return view;
    }

    //**-------------------------------------------------------------**\\

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("CleanerFragment_Note", "onCreate");
        super.onCreate(savedInstanceState);
    }

    //**-------------------------------------------------------------**\\

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views and the note are loaded first, since setViews needs both.
        initViews();
        initVar();
        initListeners();
        setViews();
    }

    //**-------------------------------------------------------------**\\

    @Override
    public void onResume() {
        Log.d("CleanerFragment_Note", "onResume");
        super.onResume();
    }

    //**-------------------------------------------------------------**\\

    private void initViews() {
        //Find by ID
        txtNote = (TextView) getView().findViewById(R.id.txtCleaner_request_activity_notescontent);
        imgBack = (ImageView) getView().findViewById(R.id.imgNoteBack);
    }

    //**-------------------------------------------------------------**\\

    private void initVar()
    {
        note = getArguments().getString("note");
    }

    //**-------------------------------------------------------------**\\

    private void initListeners() {
        imgBack.setOnClickListener(Back);
    }

    //**-------------------------------------------------------------**\\

    private void setViews() {
        // A null note leaves the text view empty.
        Log.d("CleanerFragment_Note", "setViews");

        //set note
        txtNote.setText(note);
    }

    //**-------------------------------------------------------------**\\

    private void backToPreviousFragment()
    {
        // Pops the top back stack entry, which returns to the fragment that opened the note.
        getFragmentManager().popBackStack();
    }

    //**-------------------------------------------------------------**\\

}
