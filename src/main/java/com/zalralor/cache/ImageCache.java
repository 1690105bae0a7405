/*
 * Keeps downloaded images as PNG files in the app cache directory, each named by the decimal
 * hashCode of its URL. getImage first tries to decode the file on disk and, if that fails, calls
 * writeFile up to three times to download, decode and save the image. The put overloads prefetch
 * lists of URLs on the caller's thread or on a new thread, then either post a Runnable to the main
 * looper or mark an init step complete in a Main.InitBucket. getImagePath and getImageByCachePath
 * let callers work with the file path instead, and the clear methods delete cached files.
 */
package com.zalralor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.zalralor.ChrisBrown.Main;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ImageCache {

    public static final String TAG = ImageCache.class.getName();

    /**
     * Bound to the main looper, so Runnables posted from put run on the UI thread even when the
     * download ran on a worker thread.
     */
    private Handler handler = new Handler(android.os.Looper.getMainLooper());
    private static ImageCache instance;

    /**
     * A single counter on the shared instance, reset to 1 after every getImage call.
     */
    private volatile int attempts = 1;
    private final int maxAttempts = 3;

    private ImageCache() { }

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Public interface for client views to get images.
     *
     * @param urlStr - url used to fetch image
     * @param c - Context of application
     * @return - Bitmap of produced image
     */
    public Bitmap getImage(String urlStr, Context c) {
        Bitmap result = null;

        try {
            if (Utils.isEmpty(urlStr)) {
                attempts = 1;
            } else {

                // The file name is only the URL's hash, for example "-1234567", so two URLs with
                // equal hashCode values share one cache file.
                String fileName = String.valueOf(urlStr.hashCode());
                String cacheDir = c.getCacheDir().getAbsolutePath();
                String fp = StringHelper.buildString(cacheDir, "/", fileName);

                result = BitmapFactory.decodeFile(fp);

                if (result == null) {
                    while (attempts <= maxAttempts && result == null) {
                        attempts++;
                        result = writeFile(urlStr, c);
                    }
                }
                attempts = 1;
            }
        } catch (OutOfMemoryError oom) {
            Logger.loge(TAG, "- OutOfMemory - " + oom.getMessage());
        }

        return result;
    }


    /**
     * Called internally to load an image already cached on disk.
     *
     * @param filehash - hash computed from image URL
     */
    private Bitmap getImage(int filehash, Context c) {
        Bitmap result = null;

        String fileName = String.valueOf(filehash);
        String cacheDir = c.getCacheDir().getAbsolutePath();
        String fp = StringHelper.buildString(cacheDir, "/", fileName);

        try {
            result = BitmapFactory.decodeFile(fp);
        } catch (OutOfMemoryError oom) {
            Logger.loge(TAG, "- OutOfMemory - " + oom.getMessage());
        }

        return result;
    }


    /**
     * Synchronized on the instance, so only one thread at a time checks, downloads and writes a
     * file. If the file already exists, it is decoded instead of downloaded again.
     */
    private synchronized Bitmap writeFile(String urlStr, Context c) {
        Bitmap result = null;

        if (Utils.isEmpty(urlStr)) {
            this.notifyAll();

        } else if (exists(urlStr, c)) {
            result = getImage(urlStr.hashCode(), c);
            this.notifyAll();

        } else {
            try {
                HttpClient httpHandler = HttpClient.getInstance(c);
                byte[] urlBytes = httpHandler.getBytes(urlStr);

                // An empty or null download is retried once; a second failure returns null so the
                // getImage loop can try again.
                if (urlBytes == null || urlBytes.length == 0) {
                    Logger.loge(TAG, StringHelper.buildString("ERROR & RETRYING: httpreq get bytes for url: ", urlStr));
                    urlBytes = httpHandler.getBytes(urlStr);
                    if (urlBytes == null || urlBytes.length == 0) {
                        Logger.loge(TAG, StringHelper.buildString("ERROR: httpreq get bytes for url: ", urlStr));
                        this.notifyAll();
                        return null;
                    }
                }

                Bitmap bm = BitmapFactory.decodeByteArray(urlBytes, 0, urlBytes.length);
                // Bytes that are no image leave no file behind, so a later request downloads again.
                if (bm == null) {
                    this.notifyAll();
                    return null;
                }

                String fileName = String.valueOf(urlStr.hashCode());
                String cacheDir = c.getCacheDir().getAbsolutePath();
                String fp = StringHelper.buildString(cacheDir, "/", fileName);

                File bitmapFp = new File(fp);
                FileOutputStream fOut = new FileOutputStream(bitmapFp);
                // PNG is lossless, so the quality argument of 0 has no effect on the stored image.
                bm.compress(Bitmap.CompressFormat.PNG, 0, fOut);
                fOut.close();
                this.notifyAll();

                result = bm;

            } catch (Exception e) {
                Logger.loge(TAG, e.getMessage());
                this.notifyAll();

            } catch (OutOfMemoryError oom) {
                Logger.loge(TAG, "- OutOfMemory - " + oom.getMessage());
            }
        }

        return result;
    }

    public void put(final List<String> urls, final Context c, boolean bkgrnd) {
        try {
            put(urls, c, bkgrnd, null, null);
        } catch (Exception e) {
            Logger.loge(TAG, e.getMessage());
        } catch (OutOfMemoryError oom) {
            Logger.loge(TAG, "- OutOfMemory - " + oom.getMessage());
        }
    }
    public void put(final String url, final Context c, boolean bkgrnd, final Runnable imageRetrieved) {

        // Wraps the single URL so it follows the same writeURLs path as the list overloads.
        final List<String> urlList = Arrays.asList(url);

        if (!Utils.isEmpty(urlList)) {

            if (bkgrnd) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        ImageCache.this.writeURLs(urlList, c, null, null);
                        // Posted only after writeURLs has tried every URL, whether or not the
                        // download succeeded.
                        handler.post(imageRetrieved);
                    }
                };

                String threadName = StringHelper.buildString(TAG, "->", "put() for app init");
                Thread t = new Thread(r, threadName);
                t.start();

            } else {
                writeURLs(urlList, c, null, null);
                handler.post(imageRetrieved);
            }
        }
    }
    public void put(final List<String> urls, final Context c, boolean bkgrnd, final Main.InitBucket bucket, final Main.InitProcesses process) {

        if (!Utils.isEmpty(urls)) {

            if (bkgrnd) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        ImageCache.this.writeURLs(urls, c, bucket, process);
                    }
                };

                String threadName = StringHelper.buildString(TAG, "->", "put() for app init");

                // A thread without both init markers is named plainly "put()" to tell it apart
                // from app-init prefetches.
                if (bucket == null || process == null) {
                    threadName = StringHelper.buildString(TAG, "->", "put()");
                }

                Thread t = new Thread(r, threadName);
                t.start();

            } else {
                writeURLs(urls, c, bucket, process);
            }
        }
    }
    private void writeURLs(List<String> urls, Context c, Main.InitBucket bucket, Main.InitProcesses process) {
        if (!Utils.isEmpty(urls)) {
            for (String url : urls) {
                writeFile(url, c);
            }

            // The init step is marked complete after every URL has been tried, whether or not each
            // download succeeded.
            if (bucket != null && process != null) {
                bucket.markComplete(process);
            }
        }
    }

    /**
     * Returns the disk path of the cached image, downloading it first if it is not cached.
     */
    public String getImagePath(String urlStr, Context c) {
        String result = null;
        HttpClient httpHandler = HttpClient.getInstance(c);

        try {
            String fileName = String.valueOf(urlStr.hashCode());
            String cacheDir = c.getCacheDir().getAbsolutePath();
            String fp = StringHelper.buildString(cacheDir, "/", fileName);

            File bitmapFp = new File(fp);

            try {

                if (!bitmapFp.exists()) {
                    // Uses HttpClient's bitmap download rather than the byte download and decode
                    // that writeFile uses.
                    Bitmap img = httpHandler.getImageBitmap(urlStr);
                    if (img == null) return null;

                    FileOutputStream fOut = new FileOutputStream(bitmapFp);
                    boolean compressResult = img.compress(Bitmap.CompressFormat.PNG, 0, fOut);
                    fOut.close();

                    if (!compressResult) return null;

                } else {
                    Bitmap existingImg = BitmapFactory.decodeFile(fp);
                    if (existingImg == null) return null;
                }

            } catch (OutOfMemoryError oom) {
                Logger.loge(TAG, "- OutOfMemory - " + oom.getMessage());
                return null;
            }

            result = fp;

        } catch (IOException | NullPointerException e) {

        }
        return result;
    }

    /**
     * Checks the disk to see if an image exists.
     */
    public boolean exists(String urlStr, Context c) {
        String fileName = String.valueOf(urlStr.hashCode());
        String cacheDir = c.getCacheDir().getAbsolutePath();
        String fp = StringHelper.buildString(cacheDir, "/", fileName);

        File bitmapFp = new File(fp);
        return bitmapFp.exists();
    }

    /**
     * Returns bitmap using file path. A file path is obtained by
     * calling getImagePath().
     */
    public Bitmap getImageByCachePath(String fp) {
        Bitmap bitmap = null;

        try {
            bitmap = BitmapFactory.decodeFile(fp);
        } catch (OutOfMemoryError oom) {
            Logger.loge(TAG, "- OutOfMemory - " + oom.getMessage());
        }

        return bitmap;
    }

    /**
     * Clears the cache
     */
    public void clearCache(Context c) {
        String cacheDirStr = c.getCacheDir().getAbsolutePath();
        File cacheDir = new File(cacheDirStr);

        if (cacheDir.isDirectory()) {
            String[] children = cacheDir.list();

            if (children != null && children.length > 0) {
                for (String element : children) {
                    File file = new File(cacheDirStr + "/" + element);
                    file.delete();
                }
            }

            cacheDir.delete();
        }
        System.gc();
    }

    /**
     * Does the same for the livestream subdirectory only, without the garbage-collection request.
     */
    public void clearLivestreamCache(Context c) {
        String cacheDirStr = c.getCacheDir() + "/livestream";

        File cacheDir = new File(cacheDirStr);

        if (cacheDir.isDirectory()) {
            String[] children = cacheDir.list();

            if (children != null && children.length > 0) {
                for (String element : children) {
                    File file = new File(cacheDirStr + "/" + element);
                    file.delete();
                }
            }

            cacheDir.delete();
        }
    }
}
