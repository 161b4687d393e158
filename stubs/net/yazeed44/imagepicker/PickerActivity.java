// Stand-in for the image-picker library's PickerActivity, which no registry here serves.
// Shows the pictures in the public Pictures folder; tapping one picks or unpicks it, up to the int
// extra "limitKey". Done returns RESULT_OK with "pickedImagesKey" = String[] of their absolute
// paths in the order picked; Back returns RESULT_CANCELED.
package net.yazeed44.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PickerActivity extends Activity {
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<String> picked = new ArrayList<>();
    private int limit;
    private Button btnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = getIntent().getIntExtra("limitKey", 1);

        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        Collections.sort(paths);

        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView img = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                img.setLayoutParams(new AbsListView.LayoutParams(size, size));
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setPadding(8, 8, 8, 8);
                // Picked pictures get a coloured frame.
                img.setBackgroundColor(picked.contains(paths.get(position)) ? Color.rgb(255, 140, 0) : Color.TRANSPARENT);
                Picasso.with(getContext()).load(new File(paths.get(position))).resize(size, size).centerCrop().into(img);
                return img;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!picked.remove(paths.get(position)) && picked.size() < limit) {
                    picked.add(paths.get(position));
                }
                adapter.notifyDataSetChanged();
                updateDone();
            }
        });

        btnDone = new Button(this);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("pickedImagesKey", picked.toArray(new String[0]));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        updateDone();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(btnDone, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    // Done needs at least one picked picture, since the callers read the first path.
    private void updateDone() {
        btnDone.setText("Done (" + picked.size() + "/" + limit + ")");
        btnDone.setEnabled(!picked.isEmpty());
    }
}
