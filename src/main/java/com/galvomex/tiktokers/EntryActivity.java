package com.galvomex.tiktokers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import stickers.app.common.StickerContentProvider;

/**
 * The launcher: hands the packs of contents.json to the list screen, which reads them from its
 * intent.
 */
public class EntryActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list screen reads the packs from this extra, so its key has to match the one the
        // list looks up.
        Intent intent = new Intent(this, StickerPackListActivity.class);
        intent.putParcelableArrayListExtra("sticker_pack_list", StickerContentProvider.readPacks(this));
        startActivity(intent);
        // Finishing takes the launcher off the back stack, so Back from the list leaves the app
        // instead of returning here.
        finish();
    }
}
