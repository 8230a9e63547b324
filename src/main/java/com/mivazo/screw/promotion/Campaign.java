/*
 * Holds one promotion campaign's list of apps and keeps each app's display count in a private
 * SharedPreferences file named after the package plus ".promotion". Keys take the form
 * campaignId-appId-field, so counts stay separate for each campaign and app.
 * synchronizeWithPreferences loads the saved count into each app and writes back its id, package
 * and display limit. increaseDisplayCount raises one app's count in memory and on disk. App is an
 * inner class, so instances are created through an existing Campaign as campaign.new App().
 */
package com.mivazo.screw.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Vector;

public class Campaign {

    /**
     * Kept in insertion order. addApp does not check ids, so two apps with the same id share the
     * same preference keys.
     */
    Vector<App> apps = new Vector<>();
    /**
     * Part of every preference key, so changing it after counts are stored makes those counts
     * start again from 0.
     */
    String id = "default";

    public void addApp(App app) {

        apps.add(app);

    }

    Vector<App> getApps() {
        return apps;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }



    /**
     * Apps with no saved count get 0. For example, campaign id "default" and app id 42 read the
     * key default-42-displayCount. commit writes synchronously.
     */
    public void synchronizeWithPreferences(Activity activity) {

        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName() + ".promotion", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (App app : apps) {
            int displayCount = sharedPreferences.getInt(id + "-" + app.getId() + "-displayCount", 0);
            app.setDisplayCount(displayCount);

            editor.putString(id + "-" + app.getId() + "-id", app.getId());
            editor.putString(id + "-" + app.getId() + "-package", app.getPackageName());
            editor.putInt(id + "-" + app.getId() + "-displayLimit", app.getDisplayLimit());
        }

        editor.commit();
    }

    /**
     * Increments before writing, so memory and disk agree after the commit. The count is not
     * capped at the display limit here.
     */
    public void increaseDisplayCount(Activity activity, App app) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getPackageName() + ".promotion", Context.MODE_PRIVATE);
        app.setDisplayCount(app.getDisplayCount() + 1);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(id + "-" + app.getId() + "-displayCount", app.getDisplayCount());
        editor.commit();
    }

    /**
     * Plain data holder that CampaignParser fills. displayCount is restored from preferences, and
     * displayLimit comes from the parsed repeat value.
     */
    public class App {
        private String id;
        private String name;
        private String packageName;
        private String imageUrl;
        private String cacheImage;
        private int order;

        public int getDisplayCount() {
            return displayCount;
        }

        public void setDisplayCount(int displayCount) {
            this.displayCount = displayCount;
        }

        /**
         * Number of times the app has been shown so far, restored from preferences rather than
         * from the campaign data.
         */
        private int displayCount;

        public int getDisplayLimit() {
            return displayLimit;
        }

        public void setDisplayLimit(int displayLimit) {
            this.displayLimit = displayLimit;
        }

        /**
         * Maximum number of showings taken from the campaign data; it stays 0 when the data gives
         * none.
         */
        private int displayLimit;



        public App() {

        }


        public App(String id, String name, String packageName, String imageUrl) {
            this.id = id;
            this.name = name;
            this.packageName = packageName;
            this.imageUrl = imageUrl;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }


        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public String getCacheImage() {
            return cacheImage;
        }

        public void setCacheImage(String cacheImage) {
            this.cacheImage = cacheImage;
        }
    }
}
