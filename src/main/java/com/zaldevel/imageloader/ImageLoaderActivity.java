/*
 * Lets the user pick up to MaxPhotoNum photos from the public DCIM and Pictures folders, shown in
 * a grid. onCreate reads the limit from the intent, scans both folders recursively into photoFiles
 * sorted newest first, and then binds the grid. Tapping a cell toggles its absolute path in
 * chooseList, and the adapter redraws the check boxes from that list. The done button returns a
 * copy of chooseList as a SerializableList under urlList with RESULT_OK; the back button finishes
 * without setting a result. Thumbnails are decoded down-sampled inside getView and kept in an LRU
 * cache keyed by path.
 */
package com.zaldevel.imageloader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.SerializableList;
import com.zaldevel.utils.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 从相册选择照片：列出 DCIM 和 Pictures 下的图片（新的在前），最多选 MaxPhotoNum 张，
 * 以 SerializableList 放在 "urlList" 中返回
 */
public class ImageLoaderActivity extends BaseActivity {

    private TextView tvBack, tvTitle, tvOk;
    private GridView gvPhotos;
    private PhotoAdapter photoAdapter;

    /**
     * Upper bound on the size of chooseList; it defaults to 1 when the caller passes no
     * MaxPhotoNum extra.
     */
    private int MaxPhotoNum;
    private List<File> photoFiles = new ArrayList<File>();
    /**
     * Absolute paths of the chosen photos in tap order; each path appears at most once because a
     * tap on a chosen photo removes it.
     */
    private List<String> chooseList = new ArrayList<String>();

    //缩略图缓存
    private LruCache<String, Bitmap> thumbCache = new LruCache<String, Bitmap>(60);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageloader_activity);

        MaxPhotoNum = getIntent().getIntExtra("MaxPhotoNum", 1);

        tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("选择照片");

        //完成：返回选中的照片
        tvOk = findViewById(R.id.tvOk);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SerializableList urlList = new SerializableList();
                // A copy is passed so that later changes to chooseList do not reach the result.
                urlList.setList(new ArrayList<String>(chooseList));
                Intent result = new Intent();
                result.putExtra("urlList", urlList);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // photoFiles must be filled and sorted before the adapter is set, since grid positions
        // index straight into it.
        loadPhotos();

        gvPhotos = findViewById(R.id.gvPhotos);
        photoAdapter = new PhotoAdapter(this);
        gvPhotos.setAdapter(photoAdapter);
        gvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photoFiles.get(position).getAbsolutePath();
                // A photo can always be deselected, even at the limit; adding past MaxPhotoNum
                // shows a toast and returns before any redraw.
                if (chooseList.contains(path)) {
                    chooseList.remove(path);
                } else if (chooseList.size() >= MaxPhotoNum) {
                    CommFunClass.showShortToast("最多只能选择" + MaxPhotoNum + "张照片");
                    return;
                } else {
                    chooseList.add(path);
                }
                photoAdapter.notifyDataSetChanged();
            }
        });
    }

    //查找相册目录下的图片
    private void loadPhotos() {
        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        findPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(photoFiles, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // The arguments are swapped (f2 before f1) so that newer lastModified values come
                // first.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
    }

    private void findPhotos(File dir) {
        // listFiles gives null for a missing or unreadable folder, so such folders add nothing.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                findPhotos(file);
            } else {
                String name = file.getName().toLowerCase();
                // The match uses the lower-cased name, so IMG.JPG counts; other formats are not
                // listed.
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    photoFiles.add(file);
                }
            }
        }
    }

    //按目标大小压缩解码
    private Bitmap getThumb(String path) {
        // The cache holds 60 bitmaps, one unit per entry since sizeOf is not overridden. A hit
        // skips both decode passes.
        Bitmap bitmap = thumbCache.get(path);
        if (bitmap != null) return bitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int size = 200;
        int inSampleSize = 1;
        // The sample size doubles while both sides stay at least 200 px after halving. For a
        // 4000x3000 photo it goes 2, 4, 8 (500x375) and stops, since 3000/16 = 187 is under 200.
        while (options.outWidth / (inSampleSize * 2) >= size && options.outHeight / (inSampleSize * 2) >= size) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        bitmap = BitmapFactory.decodeFile(path, options);
        // A failed decode returns null and is not cached, so the cell shows no image and the
        // decode is tried again next time.
        if (bitmap != null) thumbCache.put(path, bitmap);
        return bitmap;
    }

    class PhotoAdapter extends BaseAdapter {
        private Context mContext;

        PhotoAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return photoFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return photoFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.imageloader_item, parent, false);
            }
            // The views are looked up on every call. The check box is always set from chooseList,
            // so a recycled cell never keeps another photo's state.
            ImageView ivPhoto = convertView.findViewById(R.id.ivPhoto);
            CheckBox ckbPhoto = convertView.findViewById(R.id.ckbPhoto);
            String path = photoFiles.get(position).getAbsolutePath();
            ivPhoto.setImageBitmap(getThumb(path));
            ckbPhoto.setChecked(chooseList.contains(path));
            return convertView;
        }
    }
}
