/*
 * Backs a grid of photo thumbnails: setItems resolves each row's "thumbnail" value to a cached
 * image path on a background thread, and each cell is then drawn from ImageCache using those
 * paths. The paths and the final refresh are posted to one Handler, so the path list only changes
 * on the thread that created the adapter, and the refresh runs after every path has been added.
 * After the refresh the optional callback runs, and the progress view is hidden one second later.
 * Until setItems has been given rows, every cell is a blank TextView.
 */
package com.zalralor.ChrisBrown;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.ImageCache;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotocardsGridAdapter extends BaseAdapter {
    public static final String TAG = PhotocardsGridAdapter.class.getName();

    /**
     * Rows as handed to setItems; only its emptiness and each row's "thumbnail" value are read.
     */
    private ArrayList<HashMap<String, Object>> photos = new ArrayList<HashMap<String, Object>>();
    /**
     * Resolved image paths in row order; its size is the item count, it is cleared on each
     * setItems call, and it grows by one path per row as the posts arrive.
     */
    private ArrayList<String> cachedBitmapPath = new ArrayList<String>();

    private Context context;
    private Runnable callback;

    private RelativeLayout progress;

    private Handler handler = new Handler();

    private int cellHeight = 200;
    private int cellWidth = 200;
    public static final int PHOTOS_GRID_COL = 2;
    public static final int PHOTOS_GRID_COL_HOR = 2;


    /**
     * Hides the progress view; allImagesReady schedules this one second after refreshing the grid.
     */
    private Runnable delayedProgressOff = new Runnable() {
        @Override
        public void run() {
            progress.setVisibility(View.GONE);
        }
    };

    private Runnable allImagesReady = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
            handler.postDelayed(delayedProgressOff, 1000);
        }
    };

    /**
     * The fields are assigned before the check, which throws a RuntimeException when context or
     * progress is null; callback may be null.
     */
    public PhotocardsGridAdapter(Context context, Runnable callback, RelativeLayout progress) {
        this.context = context;
        this.callback = callback;
        this.progress = progress;
        if (context == null || progress == null) {
            throw new RuntimeException("The params 'progress' and 'context' cannot be null.");
        }
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public int getCount() {
        return cachedBitmapPath.size();
    }

    /**
     * Any lookup failure, such as position 3 when only 2 paths exist, yields null instead of an
     * exception.
     */
    public Object getItem(int position) {
        Object item = null;
        try {
            item = cachedBitmapPath.get(position);
        } catch (Exception e) {
        }
        return item;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        View cell;

        if (photos.isEmpty()) {
            cell = new TextView(context);
        } else {
            // A recycled TextView from the empty state can't show a bitmap, so a new ImageView is
            // built; a recycled ImageView has its old bitmap cleared before the new one is set.
            if (convertView == null || (convertView instanceof TextView)) {
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(cellHeight, cellWidth));
                imageView.setAdjustViewBounds(false);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                imageView = (ImageView) convertView;
                imageView.setImageBitmap(null);
            }

            Bitmap bitmap = ImageCache.getInstance().getImageByCachePath(cachedBitmapPath.get(position));
            imageView.setImageBitmap(bitmap);
            cell = imageView;
        }
        return cell;
    }

    /**
     * The old paths are cleared at once, so getCount drops to 0 until the background thread's
     * posts arrive.
     */
    public void setItems(ArrayList<HashMap<String, Object>> photos) {
        this.photos = photos;
        cachedBitmapPath.clear();

        String threadName = StringHelper.buildString(TAG, "->", "setItems()");
        ThreadFactory.newThread(
                new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < PhotocardsGridAdapter.this.photos.size(); i++) {

                            String thumbnailPath = (String) photos.get(i).get("thumbnail");

                            // The path lookup runs off the UI thread, and each result is captured
                            // as img for the post below.
                            String img = ImageCache.getInstance().getImagePath(thumbnailPath, context);
                            // Added on the UI thread, ahead of the notify posted below.
                            handler.post(new Runnable() {
                                public void run() {
                                    cachedBitmapPath.add(img);
                                }
                            });
                        }

                        // Handler runs posts in the order they were made, so this refresh follows
                        // every add posted in the loop, and the callback follows the refresh.
                        handler.post(allImagesReady);

                        if(callback != null) {
                            handler.post(callback);
                        }
                    }
                },
                threadName
        ).start();

    }
}
