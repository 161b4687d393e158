/*
 * Shows the current job's cleaning frames as a grid so the cleaner can jump to one, then returns
 * the chosen index to the activity that opened this screen. onCreate reads the starting pager
 * position from the intent. It joins the frame lists held by SingletonCleaner_CurrentJobProgress
 * into one list and gives that list and the position to Cleaner_Cleaning_Timeline_GridAdapter.
 * Tapping a cell returns that cell's index, and Done returns the position the screen was opened
 * with. Both use result code 2 and the extra "ViewPagerPosition", which Cleaner_Preview_FullScreen
 * reads to move its pager.
 */
package com.obrilix.properly.CleanerActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.MainActivity.App;
import com.obrilix.properly.MainActivity.ParseUser_Login;
import com.obrilix.properly.Misc.AppTryCatchCallBack;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.obrilix.properly.SingletonCache.SingletonCleaner_CurrentJobProgress;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class Cleaner_Cleaning_Timeline extends Activity {

    private TextView txtDone;
    private GridView gridView;
    private int viewpagerPosition;
    private SingletonCleaner_CurrentJobProgress currentJobProgress;
    /**
     * Sent back as the result code. Cleaner_Preview_FullScreen uses 2 as its request code and
     * checks only that.
     */
    private final int TIMELINE_RETURN_CODE = 2;
    /**
     * Frames in grid order. An index into this list must equal the page index in the caller's
     * pager, which is filled in the same order.
     */
    private List Preparation_Access_Cleaning_Finish = new ArrayList();

    public Cleaner_Cleaning_Timeline(){}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLocale.setLocale(Cleaner_Cleaning_Timeline.this);
        SingletonCache_UserInfo instance = SingletonCache_UserInfo.getReference();
        // Without cached user info the screen closes. The else branch is what stops the layout and
        // singleton reads, because finish() does not return from onCreate.
        if(instance == null) {
            finish();
        } else{
            Log.d("Cleaner_Cleaning_Timeline", "onCreate");
            // requestWindowFeature must come before setContentView or Android throws, so this
            // order is fixed.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.cleaneractivity_timeline);
            // getBundle must run before setGridviewAdapter, which needs viewpagerPosition.
            // initViews must run before initListeners, which attaches to the views it finds.
            getBundle();
            initViews();
            initListeners();
            setVar();
            setGridviewAdapter();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences settings;
        // Each time the screen leaves the foreground, it saves its name under "fragmentName" in
        // the private "lastFragment" preferences. commit() writes synchronously.
        settings = getSharedPreferences("lastFragment", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("fragmentName", "Cleaner_Cleaning_Timeline");
        editor.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.setContext(this);
        SingletonCache_UserInfo instance = SingletonCache_UserInfo.getReference();
        // Unlike onCreate, which closes when the cache is empty, this rebuilds the cache from the
        // logged-in Parse user.
        if(instance == null) {
            ParseUser currentUser = ParseUser.getCurrentUser();
            ParseUser_Login.setUserInfo(currentUser, this);
            ParseUser_Login.initSingleton();
        }
        mLocale.setLocale(Cleaner_Cleaning_Timeline.this);
    }

    private void getBundle(){
        Log.d("Cleaner_Cleaning_Timeline", "getBundle");
        Bundle bd = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, so in that case the first cell is
        // highlighted.
        viewpagerPosition = bd.getInt("ViewPagerPosition");
        currentJobProgress=SingletonCleaner_CurrentJobProgress.getInstance();
    }

    private void initViews(){
        Log.d("Cleaner_Cleaning_Timeline", "initViews");
        txtDone = (TextView)findViewById(R.id.txtCleaner_Timeline_Done);
        gridView = (GridView)findViewById(R.id.grdCleaner_Timeline);
    }

    private void initListeners(){
        Log.d("Cleaner_Cleaning_Timeline", "initListeners");
        txtDone.setOnClickListener(Done);
        gridView.setOnItemClickListener(GridviewClick);
    }

    private void setVar(){
        Log.d("Cleaner_Cleaning_Timeline", "setVar");
        try {
            // Clearing first means a repeat call rebuilds the list rather than appending to it.
            Preparation_Access_Cleaning_Finish.clear();
        } catch (Exception ex) {
            AppTryCatchCallBack.parseCallBack("Cleaner_Cleaning_Timeline", "setVar", ex.toString());
        }

        // The order is Access, Preparation, Cleaning, Finish, matching setViewpagerAdapter in
        // Cleaner_Preview_FullScreen. For example, with 2 access frames and 3 preparation frames,
        // grid index 2 is the first preparation frame, and it is also page 2.
        Preparation_Access_Cleaning_Finish.addAll(SingletonCleaner_CurrentJobProgress.getAccess());
        Preparation_Access_Cleaning_Finish.addAll(SingletonCleaner_CurrentJobProgress.getPreparation());
        Preparation_Access_Cleaning_Finish.addAll(SingletonCleaner_CurrentJobProgress.getCleaning());
        Preparation_Access_Cleaning_Finish.addAll(SingletonCleaner_CurrentJobProgress.getFinish());
    }

    private void setGridviewAdapter(){
        Log.d("Cleaner_Cleaning_Timeline", "setGridviewAdapter");
        // viewpagerPosition tells the adapter which cell to draw as selected.
        Cleaner_Cleaning_Timeline_GridAdapter customGridAdapter = new Cleaner_Cleaning_Timeline_GridAdapter(Cleaner_Cleaning_Timeline.this, R.layout.cleaneractivity_timeline_grid, Preparation_Access_Cleaning_Finish,viewpagerPosition);
        gridView.setAdapter(customGridAdapter);
    }

    private AdapterView.OnItemClickListener GridviewClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
            Log.d("Cleaner_Cleaning_Timeline", "GridView Clicked: " + clickedPosition);
            Intent intent = new Intent();
            // The grid index is used directly as the pager page, because both lists share one
            // order.
            intent.putExtra("ViewPagerPosition", clickedPosition);
            setResult(TIMELINE_RETURN_CODE, intent);
            finish();
        }
    };

    private View.OnClickListener Done = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("Cleaner_Cleaning_Timeline", "Done");
            Intent intent = new Intent();
            // Returns the opening position unchanged, so the caller's pager stays on the same
            // page.
            intent.putExtra("ViewPagerPosition", viewpagerPosition);
            setResult(TIMELINE_RETURN_CODE, intent);
            finish();
        }
    };
}
