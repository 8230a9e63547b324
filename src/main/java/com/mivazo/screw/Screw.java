/*
 * Static entry point that the host activity forwards its lifecycle callbacks to, passing them on
 * to GameService and handing the activity to Notification. The activity is held through a weak
 * reference, so getActivity returns null once it is collected, and onActivityCreate must run
 * before any other call or the reference itself is null. Showing a promotion takes two steps:
 * loadPromotion starts a download and readyToShowPromotion marks the game as ready. Whichever of
 * the two finishes second shows the promotion, if there is one, and clears the shared promotion
 * field.
 */
package com.mivazo.screw;

import android.app.Activity;
import android.content.Intent;

import com.mivazo.screw.gameservice.GameService;
import com.mivazo.screw.notification.Notification;
import com.mivazo.screw.promotion.Promotion;

import java.lang.ref.WeakReference;

public class Screw {

    /**
     * Weak so the static holder does not keep a destroyed activity alive; only onActivityCreate
     * sets it.
     */
    private static WeakReference<Activity> activity;

    public static String KetchappAppCode = "YOUR_APP_CODE";


    public static void onActivityCreate(Activity activity) {
        Screw.activity = new WeakReference<>(activity);
        GameService.onActivityCreate(activity);
        Notification.setActivity(activity);
    }

    public static void onActivityDestroy() {
        GameService.onActivityDestroy();
    }

    public static void onActivityPause() {

    }

    public static void onActivityResume() {

    }

    /**
     * GameService needs the live activity here; if the weak reference has been cleared, this
     * passes null.
     */
    public static void onActivityStart() {
        GameService.onActivityStart(activity.get());
    }

    public static void onActivityStop() {
        GameService.onActivityStop();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameService.onActivityResult(requestCode, resultCode, data);
    }

    public static Activity getActivity() {
        return activity.get();
    }


    /**
     * Set by the first readyToShowPromotion call and never reset, so any promotion that loads
     * after that is shown as soon as it arrives.
     */
    private static boolean readyToShowPromotion = false;
    private static Promotion promotion = null;
    /**
     * Does nothing while a promotion is pending. The field goes back to null after a show attempt
     * or a load failure, which lets a later call start a new load.
     */
    public static void loadPromotion() {
        if (promotion == null) {
            promotion = new Promotion(getActivity());


            promotion.setListener(new Promotion.Listener() {
                @Override
                public void onPromotionLoaded(final Promotion promotion) {
                    // The callback moves to the UI thread before it touches the promotion. If the
                    // game is not ready yet, the promotion stays stored so readyToShowPromotion
                    // can show it later.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (readyToShowPromotion) {
                                if (promotion.hasPromotion()) {
                                    promotion.show();
                                }
                                Screw.promotion = null;
                            }
                        }
                    });
                }

                @Override
                public void onPromotionFailedToLoad(Promotion promotion, int code) {
                    Screw.promotion = null;
                }
            });
            promotion.loadCampaign("http://promo.example/iphone/pushnotification/interstitiel_android.php?app=" + Screw.KetchappAppCode);
        }
    }

    /**
     * Only the first call has any effect. If the promotion has already loaded, it is shown now;
     * otherwise the load listener shows it when it arrives.
     */
    public static void readyToShowPromotion() {
        if (!readyToShowPromotion) {
            readyToShowPromotion = true;
            if (promotion != null && promotion.isLoaded()) {
                if (promotion.hasPromotion()) {
                    promotion.show();
                }
                Screw.promotion = null;
            }
        }
    }
}
