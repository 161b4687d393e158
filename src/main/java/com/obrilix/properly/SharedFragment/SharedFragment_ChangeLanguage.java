/*
 * Shows a list of languages and, on a tap, stores the chosen language and restarts the app in it.
 * onActivityCreated looks up the views, wires the back button, reads the cached current language
 * and codes, then attaches SharedAdapter_ChangeLanguage. A tap sends the matching code to the
 * current Parse user, the user info cache and shared preferences, then sets the Android locale and
 * relaunches LoginMain.
 */
package com.obrilix.properly.SharedFragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.obrilix.properly.Language.mLocale;
import com.obrilix.properly.MainActivity.LoginMain;
import com.obrilix.properly.R;
import com.obrilix.properly.SingletonCache.SingletonCache_UserInfo;
import com.parse.ParseUser;

import java.util.Locale;

public class SharedFragment_ChangeLanguage extends ListFragment{

    private ListView listview;
    private ImageView imgBack;
    private String[] languageCode;
    private String currentLangauge;
    private Locale myLocale;

    public static SharedFragment_ChangeLanguage newInstance(){
        SharedFragment_ChangeLanguage f = new SharedFragment_ChangeLanguage();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sharedfragment_changelangauge, container, false);
        Log.d("SharedFragment_ChangeLanguage", "onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initViews must come first so imgBack and listview exist, and initVar must
        // precede setListviewAdapter, which reads languageCode and currentLangauge.
        initViews();
        initListeners();
        initVar();
        setListviewAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("SharedFragment_ChangeLanguage", "onResume");
    }

    private void initViews(){
        // ListFragment needs a ListView with this id in its layout.
        listview = (ListView)getView().findViewById(android.R.id.list);
        imgBack = (ImageView)getView().findViewById(R.id.imgShared_ChangeLanguage_Back);
    }

    private void initVar(){
        currentLangauge = SingletonCache_UserInfo.getLanguage();
        languageCode = getResources().getStringArray(R.array.LangaugeCodeParse_iOS);
    }

    private void setListviewAdapter(){
        // The row layout must contain the text and check ids the adapter looks up.
        SharedAdapter_ChangeLanguage adapter = new SharedAdapter_ChangeLanguage(getActivity(), R.layout.ownerfragment_jobs_jobdetail_changelocation_listview, languageCode, currentLangauge, mLocale.getLocalSystemLanguage(getActivity()));
        listview.setAdapter(adapter);
    }

    private void initListeners(){
        imgBack.setOnClickListener(Back);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.d("SharedFragment_ChangeLanguage", "onListItemClick");
        //save the language to parse
        saveUser(getResources().getStringArray(R.array.LangaugeCodeParse_iOS)[position]);
        SingletonCache_UserInfo.setLanguage(getResources().getStringArray(R.array.LangaugeCodeParse_iOS)[position]);

        //save the language to share preference
        mLocale.saveLanguagePref(getActivity(), getResources().getStringArray(R.array.LangaugeCodeParse_iOS)[position]);
        // This comes last because setLocale finishes the activity; every save above has been
        // started by then.
        setLocale(getResources().getStringArray(R.array.LanguageCodeAndroid)[position]);
    }

    /**
     * Writes the new locale into both this fragment's Resources and the application's, then
     * finishes the activity and starts LoginMain so screens are inflated again in the new
     * language.
     */
    public void setLocale(String language) {
        myLocale = new Locale(language);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
        getActivity().getApplicationContext().getResources().updateConfiguration(conf, dm);
        getActivity().finish();
        Intent refresh = new Intent(getActivity(), LoginMain.class);
        startActivity(refresh);
    }

    /**
     * Needs a logged-in Parse user; saveInBackground returns at once with no callback, so a failed
     * save is not reported here.
     */
    private void saveUser(String LanguageCode){
        ParseUser user = ParseUser.getCurrentUser();
        user.put("language", LanguageCode);
        user.saveInBackground();
        SingletonCache_UserInfo.setLanguage(LanguageCode);
    }

    private android.view.View.OnClickListener Back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backToPreviousFragment();
        }
    };

    private void backToPreviousFragment() {
        getActivity().onBackPressed();
    }

}
