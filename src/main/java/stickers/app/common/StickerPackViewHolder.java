/*
 * Holds one pack row's views, looked up once when the row is inflated so that binding need not
 * search again. The ids must exist in the row layout, or the fields are null.
 */
package stickers.app.common;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvomex.tiktokers.R;

public class StickerPackViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView publisherView;
    public final View addButton;
    public final View addedView;
    /**
     * Container that the adapter empties and refills with preview images on each bind.
     */
    public final LinearLayout imageRowView;

    public StickerPackViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        addButton = itemView.findViewById(R.id.add_button);
        addedView = itemView.findViewById(R.id.already_added);
        imageRowView = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
    }
}
