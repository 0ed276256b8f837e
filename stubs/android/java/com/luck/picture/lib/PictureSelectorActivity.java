// Stand-in for PictureSelector 2.x (com.luck.picture.lib, not served by any registry here): the picker screen.
// It lists the pictures in the device's Pictures folder, lets the user tick up to maxSelectNum of them, and returns
// them as LocalMedia, each with a scaled-down JPEG copy written to the app's cache when compress(true) was asked.
// The camera is a device this host does not have: its cell only says so. Started with a list to preview, it shows
// those pictures full screen instead.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * onCreate applies any theme extra before super.onCreate, then shows the preview pager when a
 * preview list came with the intent and the gallery otherwise. In the gallery, the selected list
 * is shared by three parts: the grid cells, which draw a tick for each chosen path; toggle, which
 * adds or removes a path within max, or in single mode finishes at once; and the done label.
 * finishWithResult returns nothing while that list is empty. Pictures that already carry an
 * existing compressed copy are passed back unchanged, and thumbnails are kept in an LRU cache of
 * 60 entries.
 */
public class PictureSelectorActivity extends Activity {
    static final String EXTRA_RESULT = "extra_result_media", EXTRA_THEME = "theme_style", EXTRA_SPAN_COUNT = "span_count",
            EXTRA_MODE = "selection_mode", EXTRA_MAX = "max_select_num", EXTRA_SELECTED = "selection_media",
            EXTRA_CAMERA = "is_camera", EXTRA_COMPRESS = "compress", EXTRA_PREVIEW = "preview_media", EXTRA_POSITION = "position";
    private static final int COMPRESS_MAX_SIDE = 1280;

    private final List<String> images = new ArrayList<>();
    private final List<LocalMedia> selected = new ArrayList<>();
    private final LruCache<String, Bitmap> thumbs = new LruCache<>(60);
    private BaseAdapter adapter;
    private TextView done;
    private int max;
    private boolean single, camera;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) setTheme(theme);
        super.onCreate(savedInstanceState);
        List<LocalMedia> preview = (List<LocalMedia>) getIntent().getSerializableExtra(EXTRA_PREVIEW);
        if (preview != null) showPreview(preview, getIntent().getIntExtra(EXTRA_POSITION, 0));
        else showGallery();
    }

    @SuppressWarnings("unchecked")
    private void showGallery() {
        Intent in = getIntent();
        int span = in.getIntExtra(EXTRA_SPAN_COUNT, 4);
        max = in.getIntExtra(EXTRA_MAX, 9);
        single = in.getIntExtra(EXTRA_MODE, PictureConfig.MULTIPLE) != PictureConfig.MULTIPLE;
        camera = in.getBooleanExtra(EXTRA_CAMERA, true);
        List<LocalMedia> pre = (List<LocalMedia>) in.getSerializableExtra(EXTRA_SELECTED);
        if (pre != null) selected.addAll(pre);
        // Unlike the library, which reads pictures through the device's MediaStore, this stub
        // walks the public Pictures folder and its subfolders on disk.
        listImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        Collections.sort(images, (a, b) -> Long.compare(new File(b).lastModified(), new File(a).lastModified()));

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(0xFF393A3E);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(barText("取消", v -> finish()));
        TextView title = barText("相机胶卷", null);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        done = barText("", v -> finishWithResult());
        bar.addView(done);

        int cell = getResources().getDisplayMetrics().widthPixels / span;
        GridView grid = new GridView(this);
        grid.setNumColumns(span);
        adapter = new BaseAdapter() {
            @Override public int getCount() { return images.size() + (camera ? 1 : 0); }
            @Override public Object getItem(int position) { return null; }
            @Override public long getItemId(int position) { return position; }
            @Override public View getView(int position, View convertView, ViewGroup parent) {
                return camera && position == 0 ? cameraCell(cell) : imageCell(images.get(camera ? position - 1 : position), cell);
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (camera && position == 0) Toast.makeText(this, "相机不可用", Toast.LENGTH_SHORT).show();
            else toggle(images.get(camera ? position - 1 : position));
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    private void listImages(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (f.isDirectory()) listImages(f);
            else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")
                    || name.endsWith(".gif") || name.endsWith(".bmp")) images.add(f.getAbsolutePath());
        }
    }

    private TextView barText(String text, View.OnClickListener click) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        tv.setPadding(dp(14), 0, dp(14), 0);
        if (click != null) tv.setOnClickListener(click);
        return tv;
    }

    private View cameraCell(int size) {
        TextView tv = new TextView(this);
        tv.setText("拍照");
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundColor(0xFFDDDDDD);
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return tv;
    }

    private View imageCell(String path, int size) {
        FrameLayout cell = new FrameLayout(this);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Bitmap thumb = thumbs.get(path);
        if (thumb == null && (thumb = decode(path, size)) != null) thumbs.put(path, thumb);
        image.setImageBitmap(thumb);
        cell.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView check = new TextView(this);
        check.setGravity(Gravity.CENTER);
        check.setTextColor(Color.WHITE);
        boolean checked = indexOf(path) >= 0;
        check.setText(checked ? "✓" : "");
        check.setBackgroundColor(checked ? 0xFF57B53B : 0x66000000);
        cell.addView(check, new FrameLayout.LayoutParams(dp(22), dp(22), Gravity.TOP | Gravity.END));
        return cell;
    }

    private int indexOf(String path) {
        for (int i = 0; i < selected.size(); i++) if (selected.get(i).getPath().equals(path)) return i;
        return -1;
    }

    private void toggle(String path) {
        int i = indexOf(path);
        if (single) {
            selected.clear();
            selected.add(new LocalMedia(path, null));
            finishWithResult();
            return;
        }
        if (i >= 0) selected.remove(i);
        else if (selected.size() >= max) {
            Toast.makeText(this, "你最多可以选择" + max + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else selected.add(new LocalMedia(path, null));
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        done.setText(selected.isEmpty() ? "请选择"
                : "完成(" + selected.size() + (max == Integer.MAX_VALUE ? "" : "/" + max) + ")");
    }

    private void finishWithResult() {
        if (selected.isEmpty()) return;
        boolean compress = getIntent().getBooleanExtra(EXTRA_COMPRESS, false);
        ArrayList<LocalMedia> result = new ArrayList<>();
        for (LocalMedia m : selected) {
            boolean copied = m.getCompressPath() != null && new File(m.getCompressPath()).exists();
            result.add(compress && !copied ? new LocalMedia(m.getPath(), compress(m.getPath(), result.size())) : m);
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }

    /** Writes a JPEG copy no larger than COMPRESS_MAX_SIDE to the cache; the original path if it can't. */
    private String compress(String path, int n) {
        Bitmap bitmap = decode(path, COMPRESS_MAX_SIDE);
        if (bitmap == null) return path;
        File dir = new File(getCacheDir(), "picture_compress");
        File out = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + n + ".jpg");
        dir.mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return path;
        }
    }

    /** Decodes the picture at a power-of-two scale whose longer side is at most maxSide. */
    private static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private void showPreview(List<LocalMedia> medias, int position) {
        int screen = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        TextView index = new TextView(this);
        index.setTextColor(Color.WHITE);
        index.setPadding(0, dp(14), 0, 0);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override public int getCount() { return medias.size(); }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
            @Override public Object instantiateItem(ViewGroup container, int p) {
                LocalMedia m = medias.get(p);
                ImageView image = new ImageView(container.getContext());
                image.setImageBitmap(decode(m.getCompressPath() != null ? m.getCompressPath() : m.getPath(), screen));
                image.setOnClickListener(v -> finish());
                container.addView(image);
                return image;
            }
            @Override public void destroyItem(ViewGroup container, int p, Object object) { container.removeView((View) object); }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override public void onPageSelected(int p) { index.setText((p + 1) + "/" + medias.size()); }
        });
        pager.setCurrentItem(position);
        index.setText((pager.getCurrentItem() + 1) + "/" + medias.size());
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(pager);
        root.addView(index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
