/*
 * isWhitelisted asks the consumer package first and asks the business one only when the first says
 * no. Each package's own whitelist provider answers.
 */
package stickers.app.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks WhatsApp and WhatsApp Business, where installed, whether they have added a pack.
 */
public class WhitelistCheck {

    public static boolean isWhitelisted(Context context, String identifier) {
        return isAddedTo(context, "com.whatsapp", identifier) || isAddedTo(context, "com.whatsapp.w4b", identifier);
    }

    public static boolean isAddedTo(Context context, String whatsappPackage, String identifier) {
        try {
            // An app that is not installed counts as not added and is never queried.
            context.getPackageManager().getPackageInfo(whatsappPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Uri uri = new Uri.Builder().scheme("content").authority(whatsappPackage + ".provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.authority(context))
                .appendQueryParameter("identifier", identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null or empty cursor counts as false. Otherwise the result column has to hold 1,
            // and a missing column throws.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
