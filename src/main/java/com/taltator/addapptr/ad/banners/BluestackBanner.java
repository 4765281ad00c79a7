/*
 * Loads a Bluestack banner through an MNG ads factory. The ad id holds a publisher id and a
 * placement id separated by a colon. The publisher id initializes the SDK, and both ids form the
 * placement path given to a new factory. That factory gets banner and click listeners before the
 * size-specific load call. The banner listener stores the loaded view for getBannerView and
 * reports success or failure. unloadInternal releases the factory and drops the view.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.BluestackHelper;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGBannerListener;
import com.mngads.listener.MNGClickListener;
import com.mngads.util.MNGAdSize;
import com.mngads.util.MNGFrame;
import com.mngads.util.MNGPreference;

public class BluestackBanner extends BannerAd {
    private View bannerView;
    private MNGAdsFactory bluestackBannerAdsFactory;

    @Override
    public boolean load(Activity activity, String adId, BannerSize bannerSize, TargetingInformation targetingInformation) {
        super.load(activity, adId, bannerSize, targetingInformation);

        // Every step below runs inside one try. An exception from splitting, initialization or the
        // factory therefore fails the load with the exception's message instead of propagating,
        // and a null adId ends up here too.
        try {
            // String.split drops trailing empty parts, so an id like "pub:" yields one part and is
            // rejected below. Parts after the second are ignored.
            String[] split = adId.split(":");
            if (split.length < 2) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(BluestackBanner.class, "Not enough arguments for Bluestack config! " +
                            "Check your network key configuration.");
                }
                notifyListenerThatAdFailedToLoad("AdId does not have two required parts");
                return false;
            }
            String publisherId = split[0];
            String placementId = split[1];

            BluestackHelper.initialize(activity, publisherId);

            // For publisher id pub and placement id plc this produces "/pub/plc".
            String formattedPlacementId = String.format("/%s/%s", publisherId, placementId);
            bluestackBannerAdsFactory = new MNGAdsFactory(activity);
            bluestackBannerAdsFactory.setPlacementId(formattedPlacementId);
            bluestackBannerAdsFactory.setBannerListener(createMngBannerListener());
            bluestackBannerAdsFactory.setClickListener(createMngClickListener());

            MNGPreference preference = BluestackHelper.createMngPreference(activity, targetingInformation);

            // Five banner sizes are supported, each mapped to one MNG size, and any other size
            // fails the load. True is returned only after a load call was made; the outcome
            // arrives later through the banner listener.
            if (bannerSize == BannerSize.Banner320x53) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_BANNER, preference);
            } else if (bannerSize == BannerSize.Banner300x250) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_MEDIUM_RECTANGLE, preference);
            } else if (bannerSize == BannerSize.Banner320x100) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_LARGE_BANNER, preference);
            } else if (bannerSize == BannerSize.Banner468x60) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_FULL_BANNER, preference);
            } else if (bannerSize == BannerSize.Banner768x90) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_LEADERBOARD, preference);
            } else {
                notifyListenerThatAdFailedToLoad("unsupported size");
                return false;
            }
            return true;
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }
    }

    @Override
    protected void unloadInternal() {
        if (bluestackBannerAdsFactory != null) {
            // The factory is released and set to null, so a repeated unload skips this step. The
            // stored view is cleared either way.
            bluestackBannerAdsFactory.releaseMemory();
            bluestackBannerAdsFactory = null;
        }
        bannerView = null;
    }

    /**
     * The click listener's single path: the pause notice is sent before the click notice.
     */
    private void handleClick() {
        notifyListenerPauseForAd();
        notifyListenerThatAdWasClicked();
    }

    private MNGBannerListener createMngBannerListener() {
        return new MNGBannerListener() {
            @Override
            public void bannerDidLoad(View view, int i) {
                // This view is what getBannerView returns until unloadInternal clears it.
                bannerView = view;
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void bannerDidFail(Exception e) {
                notifyListenerThatAdFailedToLoad(e.getLocalizedMessage());
            }

            @Override
            public void bannerResize(MNGFrame mngFrame) {
                // do nothing
            }
        };
    }

    private MNGClickListener createMngClickListener() {
        return () -> handleClick();
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }
}
