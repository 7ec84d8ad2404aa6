/*
 * Shows one pack taken from the sticker_pack intent extra: its tray image, title, publisher and a
 * grid of every sticker image, all loaded from the pack's asset folder. Either the add button or
 * the already-added mark is shown, depending on isWhitelisted. Tapping add hands the pack to
 * WhatsApp through the inherited addStickerPack. That happens at once, or after an interstitial
 * when the intent's interstitialEnable extra is true.
 */
package com.galvomex.tiktokers;

import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import stickers.app.common.AddPackActivity;
import stickers.app.common.StickerContentProvider;
import stickers.app.common.StickerPack;

/**
 * One pack with all its stickers, opened from the list with the extras that openPackDetails puts.
 */
public class StickerPackDetailsActivity extends AddPackActivity {
    public StickerPack stickerPack;
    public InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        stickerPack = getIntent().getParcelableExtra("sticker_pack");
        // The up arrow appears only when the caller asks for it, and onSupportNavigateUp then
        // finishes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_up_button", false));
        ((ImageView) findViewById(R.id.tray_image)).setImageDrawable(StickerContentProvider.assetImage(this, stickerPack.identifier, stickerPack.trayImageFile));
        ((TextView) findViewById(R.id.sticker_pack_title)).setText(stickerPack.name);
        ((TextView) findViewById(R.id.sticker_pack_publisher)).setText(stickerPack.publisher);
        GridLayout grid = findViewById(R.id.sticker_grid);
        // Cells are square and sized from the screen width with one column's width to spare. For
        // example, 1080 px across 4 columns gives 1080 / 5 = 216 px per sticker.
        int size = getResources().getDisplayMetrics().widthPixels / (grid.getColumnCount() + 1);
        for (StickerPack.Sticker sticker : stickerPack.stickers) {
            ImageView image = new ImageView(this);
            image.setImageDrawable(StickerContentProvider.assetImage(this, stickerPack.identifier, sticker.imageFileName));
            grid.addView(image, size, size);
        }
        View addButton = findViewById(R.id.add_button);
        // Exactly one of the add button and the already-added mark is visible, so an added pack
        // cannot be offered again from here.
        addButton.setVisibility(stickerPack.isWhitelisted ? View.GONE : View.VISIBLE);
        findViewById(R.id.already_added).setVisibility(stickerPack.isWhitelisted ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(v -> {
            // When the extra is absent or false, the pack is added at once and no ad is requested.
            if (!getIntent().getBooleanExtra("interstitialEnable", false)) {
                addStickerPack(stickerPack.identifier, stickerPack.name);
                return;
            }
            // The pack goes to WhatsApp once the ad has closed, or when none could be loaded.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitialAd_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad is shown as soon as it loads, and adding waits for onAdClosed.
                    interstitialAd.show();
                }

                @Override
                public void onAdClosed() {
                    addStickerPack(stickerPack.identifier, stickerPack.name);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    addStickerPack(stickerPack.identifier, stickerPack.name);
                }
            });
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
