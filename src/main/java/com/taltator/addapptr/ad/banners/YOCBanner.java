/*
 * Loads a YOC banner through a VisxAdManager. The ad id is split on colons into an app domain and
 * an ad unit id, and the placement size is mapped to a fixed ad size. Keyword targeting is
 * flattened into string parameters, then a manager is built with an action tracker as its
 * callback. The manager and its ad container are captured only when the tracker gets a response,
 * which also reports the load. Pause and resume reach that manager once it exists, and
 * unloadInternal drops both references.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.yoc.visx.sdk.VisxAdManager;
import com.yoc.visx.sdk.util.AdSize;
import com.yoc.visx.sdk.view.category.ActionTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YOCBanner extends BannerAd {
    private View bannerView;
    private VisxAdManager visxAdManagerForBanner;

    @Override
    public boolean load(Activity activity, String adId, BannerSize bannerSize, TargetingInformation targetingInformation) {
        super.load(activity, adId, bannerSize, targetingInformation);
        String[] split = adId.split(":");
        // At least three colon-separated parts are required; with fewer, the load fails at once.
        if (split.length < 3) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for YOC config! " +
                        "Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have enough arguments.");
            return false;
        }

        String appDomain;
        String moduleId;
        // With three parts, a leading Banner or Understitial tag is dropped: "Banner:p:7" gives
        // domain p and unit 7, while "p:q:7" keeps p:q as the domain. With four or more parts the
        // first is skipped: "X:p:q:7" gives domain p:q and unit 7, and any parts after the fourth
        // are ignored.
        if (split.length == 3) {
            String appId = (split[0].equals("Banner") || split[0].equals("Understitial")) ? split[1] : split[0] + ":" + split[1];
            appDomain = appId;
            moduleId = split[2];
        } else {
            appDomain = split[1] + ":" + split[2];
            moduleId = split[3];
        }

        AdSize adSize;
        // Only three sizes are supported, with Banner320x53 mapped to the 320x50 size. Any other
        // size fails the load before the manager is built.
        switch (bannerSize) {
            case Banner320x53:
                adSize = AdSize.SMARTPHONE_320x50;
                break;
            case Banner300x250:
                adSize = AdSize.MEDIUM_RECTANGLE_300x250;
                break;
            case Banner768x90:
                adSize = AdSize.LEADERBOARD_728x90;
                break;
            default:
                notifyListenerThatAdFailedToLoad("Unsupported ad size requested.");
                return false;
        }

        HashMap<String, String> map = new HashMap<>();
        // Each keyword's values are joined with commas, so key k with values a and b becomes k =
        // "a,b". The map is passed to the builder only when it has entries.
        if (targetingInformation.hasKeywordTargeting()) {
            for (Map.Entry<String, List<String>> entry : targetingInformation.getKeywordTargetingMap().entrySet()) {
                map.put(entry.getKey(), TextUtils.join(",", entry.getValue()));
            }
        }

        VisxAdManager.Builder builder = new VisxAdManager.Builder();
        builder.context(this.getActivity());
        builder.callback(createActionTracker());
        builder.visxAdUnitID(moduleId);
        builder.adSize(adSize);
        builder.isFixedSize(true);
        builder.appDomain(appDomain);
        if (!map.isEmpty()) {
            builder.customTargetParams(map);
        }
        // The built manager is not kept here. The tracker stores the instance it receives in
        // onAdResponseReceived, so true only means the request was set up.
        builder.build();

        return true;
    }

    @Override
    public void pause() {
        // Before a response arrives the manager is null, and only the base pause runs.
        if (visxAdManagerForBanner != null) {
            visxAdManagerForBanner.pause();
        }
        super.pause();
    }

    @Override
    public void resume(Activity activity) {
        // The base resume runs first, then the manager resumes if one has been received.
        super.resume(activity);
        if (visxAdManagerForBanner != null) {
            visxAdManagerForBanner.resume();
        }
    }

    @Override
    protected void unloadInternal() {
        visxAdManagerForBanner = null;
        bannerView = null;
    }

    private ActionTracker createActionTracker() {
        return new ActionTracker() {
            @Override
            public void onAdSizeChanged(int i, int i2) {
            }

            @Override
            public void onAdClicked() {
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdRequestStarted(VisxAdManager visxAdManager) {
            }

            @Override
            public void onAdResponseReceived(VisxAdManager visxAdManager, String s) {
                // The manager and its container are captured here, so getBannerView returns null
                // until a response is received.
                visxAdManagerForBanner = visxAdManager;
                bannerView = visxAdManagerForBanner.getAdContainer();
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onAdLoadingStarted(VisxAdManager visxAdManager) {
            }

            @Override
            public void onAdLoadingFinished(VisxAdManager visxAdManager, String s) {
            }

            @Override
            public void onAdLoadingFailed(VisxAdManager visxAdManager, String s, boolean b) {
                // The failure message from the SDK is passed on unchanged as the load-failure
                // reason.
                notifyListenerThatAdFailedToLoad(s);
            }
        };
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }
}
