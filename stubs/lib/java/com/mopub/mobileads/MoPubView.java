/*
 * Stand-in for the MoPub ad SDK's banner view (the ad service is not rebuilt): an empty frame, as the
 * SDK's view is one, that takes no room without an ad, and whose loadAd always reports that no ad
 * was filled.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerClicked(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
    }

    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // Reports the failure before loadAd returns; the SDK answers later, after its ad
            // request.
            listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
        }
    }
}
