/*
 * Specializes the ad loader for fullscreen placements. Before passing each load to the base class,
 * it checks that the supplied ad is a FullscreenAd and gives that ad the stored video-mute
 * preference. The preference is set through muteVideoAds and affects every load that starts after
 * it changes.
 */
package com.taltator.addapptr;

import android.util.Log;

import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.config.AdConfig;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;

final class FullscreenAdLoader extends AdLoader {
    /**
     * Java's default of false keeps video ads unmuted until muteVideoAds(true) is called.
     */
    private boolean muteVideoAds;

    FullscreenAdLoader(PlacementSize placementSize, boolean autoReloadEnabled, boolean pauseAutoReloadWhenAdIsOnScreenEnabled) {
        super(placementSize, autoReloadEnabled, pauseAutoReloadWhenAdIsOnScreenEnabled);
    }

    @Override
    boolean performAdLoad(Ad ad, AdConfig adConfig, BannerSize bannerSize, TargetingInformation targetingInformation) {
        if (ad instanceof FullscreenAd) {
            FullscreenAd fullscreenAd = (FullscreenAd) ad;
            fullscreenAd.muteVideoAds(muteVideoAds);

            return super.performAdLoad(fullscreenAd, adConfig, bannerSize, targetingInformation);
        } else {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(this, "Returned ad is not an instance of FullscreenAd! Aborting load.");
            }
            return false;
        }
    }

    void muteVideoAds(boolean muteVideoAds) {
        this.muteVideoAds = muteVideoAds;
    }
}
