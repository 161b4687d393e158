/*
 * Builds each row of a language picker list from a parallel pair of code and display-name arrays,
 * marking the row whose code matches the current language with a check image. Rows are recycled
 * through a ViewHolder stored in the view tag, and a row whose code is "default" shows a localized
 * Default label followed by the passed default language name.
 */
package com.obrilix.properly.SharedFragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilix.properly.R;

public class SharedAdapter_ChangeLanguage extends ArrayAdapter {

    private Context context;
    private int layoutResourceId;
    private String [] languageCode;
    private String [] languageName;
    private String currentLanguage;
    private String defaultLanguage;
    private Typeface fontRegular;



    public SharedAdapter_ChangeLanguage(Context context, int layoutResourceId, String [] languageCode, String currentLanguage, String defaultLanguage) {
        super(context, layoutResourceId, languageCode);

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.currentLanguage = currentLanguage;
        this.languageCode = languageCode;
        this.defaultLanguage = defaultLanguage;
        // Looked up by the same position as languageCode, so this resource array must line up with
        // the codes and be at least as long.
        this.languageName = context.getResources().getStringArray(R.array.LangaugeName);


        fontRegular = Typeface.createFromAsset(context.getAssets(), "fonts/graphikapp_regular.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if(row == null)
        {
            // The context passed to the constructor must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.txtLangauge = (TextView)row.findViewById(R.id.txtOwner_Jobs_JobDetail_ChangeLocation_Listview_Address);
            holder.imgLanguageSelected = (ImageView)row.findViewById(R.id.imgOwner_Jobs_JobDetail_ChangeLocation_Listview_Check);
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        // String.matches takes currentLanguage as a regular expression that must match the whole
        // code.
        if (languageCode[position].toString().matches(currentLanguage)){
            holder.imgLanguageSelected.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE, not GONE, keeps the check's space so the row text does not shift.
            holder.imgLanguageSelected.setVisibility(View.INVISIBLE);
        }

        if (languageCode[position].matches("default")){

            String Default = context.getResources().getString(R.string.Default);
            // For instance a defaultLanguage of English shows as Default (English), using the
            // localized Default string.
            holder.txtLangauge.setText(Default + " (" +  defaultLanguage + ")");

        }else{
            holder.txtLangauge.setText(languageName[position]);
        }

        holder.txtLangauge.setTypeface(fontRegular);

        return row;
    }

    static class ViewHolder
    {
        TextView txtLangauge;
        ImageView imgLanguageSelected;

    }

}
