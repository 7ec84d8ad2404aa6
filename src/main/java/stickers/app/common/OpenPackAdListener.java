package stickers.app.common;

import com.galvomex.tiktokers.StickerPackListActivity;
import com.google.android.gms.ads.AdListener;

/**
 * Opens the tapped pack after the interstitial: when it closes, at once when the menu turned
 * interstitials off, or when none could be loaded.
 */
public class OpenPackAdListener extends AdListener {
    public final StickerPackListActivity activity;
    public final StickerPack stickerPack;

    public OpenPackAdListener(StickerPackListActivity activity, StickerPack stickerPack) {
        this.activity = activity;
        this.stickerPack = stickerPack;
    }

    @Override
    public void onAdLoaded() {
        // The flag is read when the ad loads. If it has been switched off meanwhile, the ad is
        // dropped and the pack opens at once.
        if (activity.interstitialEnabled) {
            activity.interstitialAd.show();
        } else {
            StickerPackListActivity.openPackDetails(activity, stickerPack);
        }
    }

    @Override
    public void onAdClosed() {
        // Each outcome ends in exactly one openPackDetails call.
        StickerPackListActivity.openPackDetails(activity, stickerPack);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        StickerPackListActivity.openPackDetails(activity, stickerPack);
    }
}
