package com.km.shapes.collage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.shapes.collage.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;

/**
 * Grid of the collages saved by the editor, newest first; tapping one opens it full size.
 */
public class GalleryActivity extends Activity {

    private File[] mFiles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File folder = new File(Environment.getExternalStorageDirectory() + getString(R.string.image_path));
        mFiles = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".png");
            }
        });
        if (mFiles == null) {
            mFiles = new File[0];
        }
        // Names are yyyyMMddHHmmss timestamps, so a reverse name order puts the newest first.
        Arrays.sort(mFiles, Collections.reverseOrder());

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mFiles.length;
            }

            @Override
            public Object getItem(int position) {
                return mFiles[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView == null ? new ImageView(GalleryActivity.this) : (ImageView) convertView;
                image.setLayoutParams(new GridView.LayoutParams(200, 200));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 4;
                image.setImageBitmap(BitmapFactory.decodeFile(mFiles[position].getPath(), opts));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(mFiles[position]), "image/*");
                startActivity(intent);
            }
        });
        setContentView(grid);
    }
}
