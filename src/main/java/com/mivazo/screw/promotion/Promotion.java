/*
 * Loads a cross-promotion campaign on a background thread and then shows it. The thread downloads
 * the campaign text over HTTP and parses it with CampaignParser. It syncs display counts with
 * preferences, picks an app that may still be shown, caches that app's image through PhotoLoader
 * and reports to the listener. show() then puts the cached image in a full-screen dialog on the UI
 * thread, and tapping it opens the app's store page. The campaign and app fields are written by
 * the loader thread and read by show(). The listener must be set before loadCampaign(), and show()
 * needs isLoaded() and hasPromotion() both true.
 */
package com.mivazo.screw.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class Promotion {

    /**
     * The Activity is only weakly held, so get() yields null once the Activity has been collected.
     */
    private WeakReference<Activity> activity;
    private Listener listener;
    private Campaign campaign;
    private Campaign.App app;
    /**
     * Written on the loading or photo thread and read by isLoaded() on others, hence volatile.
     */
    private volatile boolean loaded = false;

    public Promotion(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadCampaign(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = download(url);
                if (content == null) {
                    // Code 1 means the download gave no text. Code 2 means the text did not parse
                    // into a campaign.
                    listener.onPromotionFailedToLoad(Promotion.this, 1);
                    return;
                }
                campaign = new CampaignParser(content).parse();
                if (campaign == null) {
                    listener.onPromotionFailedToLoad(Promotion.this, 2);
                    return;
                }

                campaign.synchronizeWithPreferences(activity.get());
                // The first app in campaign order whose count is below its limit wins. For
                // example, counts 1/1 then 0/2 pick the second app.
                for (Campaign.App candidate : campaign.getApps()) {
                    if (candidate.getDisplayCount() < candidate.getDisplayLimit()) {
                        app = candidate;
                        break;
                    }
                }
                // With no eligible app the load still succeeds, but hasPromotion() stays false.
                if (app == null) {
                    loaded = true;
                    listener.onPromotionLoaded(Promotion.this);
                    return;
                }

                // loaded is set only once the image is cached, so show() always has a file to
                // decode.
                new PhotoLoader(activity.get(), app.getImageUrl(), new PhotoLoader.Listener() {
                    @Override
                    public void onPhotoLoaded(String url, String uri) {
                        app.setCacheImage(uri);
                        loaded = true;
                        listener.onPromotionLoaded(Promotion.this);
                    }

                    @Override
                    public void onPhotoFailedToLoad(String url, int errorCode) {
                        listener.onPromotionFailedToLoad(Promotion.this, errorCode);
                    }
                }).load();
            }
        }).start();
    }

    /**
     * Returns the whole body as UTF-8, or null on any exception. That includes a timeout after 30
     * s, or an HTTP error status, on which getInputStream() throws.
     */
    private String download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try (InputStream is = conn.getInputStream()) {
                Utils.copyStream(is, os);
            } finally {
                // Runs even when the copy fails, so the connection is released on every path.
                conn.disconnect();
            }
            return os.toString("UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean hasPromotion() {
        return app != null;
    }

    public void show() {
        final Activity activity = this.activity.get();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ImageView imageView = new ImageView(activity);
                imageView.setImageBitmap(BitmapFactory.decodeFile(app.getCacheImage()));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The market: URI opens the store page for the app's package, and the
                        // dialog is closed after it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())));
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(imageView);
                dialog.show();
                // The count rises when the dialog is shown, not when it is tapped, so the limit
                // caps how often it appears.
                campaign.increaseDisplayCount(activity, app);
            }
        });
    }

    public interface Listener {
        public void onPromotionLoaded(Promotion promotion);

        /**
         * code is 1 or 2 from loading, or whatever PhotoLoader passes on for a failed image.
         */
        public void onPromotionFailedToLoad(Promotion promotion, int code);
    }
}
