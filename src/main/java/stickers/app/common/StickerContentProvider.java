/*
 * Content provider that WhatsApp reads for pack metadata, for per-sticker rows and for the image
 * files, all taken from the app's assets. Each query parses contents.json again through readPacks,
 * which the launcher also uses to build the pack list. assetImage loads single images for the
 * app's own screens. Only reading is supported, and the write operations throw.
 */
package stickers.app.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the packs of assets/contents.json to WhatsApp.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * The add intent, the whitelist query and getType all take the authority from here. For
     * example, a package com.example.app gives com.example.app.stickercontentprovider.
     */
    public static String authority(Context context) {
        return context.getPackageName() + ".stickercontentprovider";
    }

    /**
     * Parses the whole file on every call. A read failure becomes an IllegalStateException, so a
     * missing contents.json stops the caller.
     */
    public static ArrayList<StickerPack> readPacks(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open("contents.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, new TypeToken<ArrayList<StickerPack>>() {
            }.getType());
        } catch (IOException e) {
            throw new IllegalStateException("contents.json", e);
        }
    }

    /**
     * Images live at identifier/fileName in the assets, for example 1/01.webp. A missing file
     * returns null, which leaves the ImageView empty.
     */
    public static Drawable assetImage(Context context, String identifier, String fileName) {
        try (InputStream in = context.getAssets().open(identifier + "/" + fileName)) {
            return Drawable.createFromStream(in, fileName);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // metadata on its own lists every pack, while metadata/id lists just that pack. The link
        // and version columns hold fixed values.
        if (path.get(0).equals("metadata")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name",
                    "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
                    "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
                    "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers",
                    "animated_sticker_pack"});
            for (StickerPack pack : readPacks(getContext())) {
                if (path.size() == 1 || pack.identifier.equals(path.get(1))) {
                    cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile,
                            "https://play.google.com/store/apps/details?id=" + getContext().getPackageName(),
                            "", "", "", "", "", "1", 0, 0});
                }
            }
            return cursor;
        }
        // stickers/id gives one row per sticker of that pack, with its emoji list joined by
        // commas. For example, two emojis become one string with a comma between them.
        if (path.get(0).equals("stickers")) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
            for (StickerPack pack : readPacks(getContext())) {
                if (pack.identifier.equals(path.get(1))) {
                    for (StickerPack.Sticker sticker : pack.stickers) {
                        cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                    }
                }
            }
            return cursor;
        }
        // Any other first path segment gets no cursor.
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        try {
            // The URI's second and third segments name the folder and the file, so
            // stickers_asset/1/01.webp opens the asset 1/01.webp. openFd needs the asset stored
            // uncompressed.
            return getContext().getAssets().openFd(path.get(1) + "/" + path.get(2));
        } catch (IOException e) {
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        // Paths ending in .png or .webp get an image type. Everything else, including the metadata
        // and stickers paths, gets the directory type built from the authority.
        return path.endsWith(".png") ? "image/png" : path.endsWith(".webp") ? "image/webp" : "vnd.android.cursor.dir/vnd." + authority(getContext());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
