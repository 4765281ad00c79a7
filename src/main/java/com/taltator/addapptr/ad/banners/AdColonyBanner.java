/*
 * Loads an AdColony banner. The ad id is parsed into app and zone ids, AdColony is configured with
 * the app id, the placement size is mapped to an AdColony size, and then a view is requested. The
 * result arrives asynchronously through the listener. The listener stores the filled view for
 * getBannerView and reports the load, a failure or a click. unloadInternal destroys that view.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.AdColonyHelper;
import com.taltator.addapptr.module.TargetingInformation;

public class AdColonyBanner extends BannerAd {
    private AdColonyAdView adColonyBannerView;

    @Override
    public boolean load(Activity activity, String adId, BannerSize bannerSize, TargetingInformation targetingInformation) {
        super.load(activity, adId, bannerSize, targetingInformation);

        AdColonyHelper.ParsedKey parsedKey;
        // Key parsing and SDK configuration share one try, so any exception from either becomes a
        // load failure with its message, and no request is sent.
        try {
            parsedKey = new AdColonyHelper.ParsedKey(adId);
            AdColonyHelper.configure(activity, parsedKey.getAppId());
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }

        AdColonyAdSize size;
        // Only three sizes map to AdColony sizes: for example, Banner320x53 becomes BANNER. Any
        // other size fails the load before a request goes out.
        switch (bannerSize) {
            case Banner320x53:
                size = AdColonyAdSize.BANNER;
                break;
            case Banner300x250:
                size = AdColonyAdSize.MEDIUM_RECTANGLE;
                break;
            case Banner768x90:
                size = AdColonyAdSize.LEADERBOARD;
                break;
            default:
                notifyListenerThatAdFailedToLoad("unsupported size");
                return false;
        }

        // Returning true only means the request was issued; whether it was filled is reported
        // later through the listener.
        AdColony.requestAdView(parsedKey.getZoneId(), createAdColonyAdViewListener(), size);

        return true;
    }

    @Override
    protected void unloadInternal() {
        if (adColonyBannerView != null) {
            adColonyBannerView.destroy();
            adColonyBannerView = null;
        }
    }

    private AdColonyAdViewListener createAdColonyAdViewListener() {
        return new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView ad) {
                // This stored view is what getBannerView returns; it stays null until a fill
                // arrives and is cleared again by unloadInternal.
                adColonyBannerView = ad;
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                notifyListenerThatAdFailedToLoad("Request not filled");
            }

            @Override
            public void onClicked(AdColonyAdView ad) {
                // The pause notice is always sent before the click notice.
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }
        };
    }

    @Override
    public View getBannerView() {
        return adColonyBannerView;
    }
}
