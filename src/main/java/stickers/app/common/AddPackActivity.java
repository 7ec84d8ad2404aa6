/*
 * Sends a pack to WhatsApp as an activity-for-result request and reports the refusal reason that
 * comes back. Subclasses call addStickerPack, and the answer arrives in onActivityResult, matched
 * by request code.
 */
package stickers.app.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvomex.tiktokers.R;

/**
 * Base of the screens that hand a pack to WhatsApp.
 */
public abstract class AddPackActivity extends AppCompatActivity {
    /**
     * Request code that ties the result back to the request addStickerPack makes.
     */
    public static final int ADD_PACK = 200;

    public void addStickerPack(String identifier, String name) {
        Intent intent = new Intent("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        // WhatsApp reads the pack from this provider authority, so it has to be the one
        // StickerContentProvider serves.
        intent.putExtra("sticker_pack_authority", StickerContentProvider.authority(this));
        intent.putExtra("sticker_pack_name", name);
        try {
            startActivityForResult(intent, ADD_PACK);
        } catch (ActivityNotFoundException e) {
            // No installed app handles the action, so the user gets a toast instead of the
            // exception.
            Toast.makeText(this, R.string.whatsapp_missing, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * WhatsApp cancels with validation_error when it refuses the pack.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_PACK && resultCode == RESULT_CANCELED && data != null) {
            String validationError = data.getStringExtra("validation_error");
            if (validationError != null) {
                Log.e("AddPackActivity", "Validation failed: " + validationError);
                Toast.makeText(this, validationError, Toast.LENGTH_LONG).show();
            }
        }
    }
}
