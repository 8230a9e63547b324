/*
 * Downloads one image URL into a cache file on a background thread and reports either the file
 * path or a failure to a listener. Each loader owns a single-thread executor. load submits one
 * download and then shuts the executor down, so a second load call on the same loader is rejected.
 * The cache file location comes from Utils.getCacheFile for the URL, and the listener is called on
 * the worker thread, not the UI thread.
 */
package com.mivazo.screw.promotion;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoLoader {

    /**
     * Weak so a pending download does not keep the activity alive; the cache path is resolved
     * through it both before and after the download.
     */
    private WeakReference<Activity> activity;
    ExecutorService executorService;
    private String url;
    private Listener listener;

    public PhotoLoader(Activity activity, String url, Listener listener) {
        this.activity = new WeakReference<>(activity);
        this.url = url;
        this.listener = listener;

        executorService = Executors.newFixedThreadPool(1);
    }


    void load() {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                boolean ok = downloadImage(url);
                if (ok) {
                    File f = Utils.getCacheFile(activity.get(), url);
                    listener.onPhotoLoaded(url, f.getAbsolutePath());
                } else {
                    listener.onPhotoFailedToLoad(url, 1);
                }
            }
        });
        // shutdown lets the submitted task finish but accepts no new work, and the thread ends
        // when the task does.
        executorService.shutdown();
    }


    /**
     * Streams the response straight into the cache file, with 30-second connect and read timeouts
     * and redirects followed. Any exception, including the IOException that getInputStream throws
     * for an HTTP error status, is printed and makes this return false.
     */
    private boolean downloadImage(String url) {


        boolean ok;
        try {
            File f = Utils.getCacheFile(activity.get(), url);

            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            // Both streams close before the connection is disconnected in finally.
            try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(f)) {
                Utils.copyStream(is, os);
            } finally {
                conn.disconnect();
            }
            ok = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            ok = false;
        }

        return ok;
    }


    public interface Listener {
        /**
         * uri is the absolute path of the cached file; on failure, load always passes error code
         * 1.
         */
        public void onPhotoLoaded(String url, String uri);       //called when photo loaded
        public void onPhotoFailedToLoad(String url, int errorCode);
    }
}
