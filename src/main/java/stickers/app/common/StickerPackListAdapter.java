/*
 * RecyclerView adapter for the pack list. Each row shows the name, the publisher, a strip of
 * preview images from the pack's assets, and either the add button or the already-added mark. Taps
 * on the row and on add go to the two listeners given at construction. The owner may replace
 * stickerPacks, and it sets maxImagesInRow and imageSpacing, which take effect on the next bind.
 */
package stickers.app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galvomex.tiktokers.R;

import java.util.List;

public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackViewHolder> {
    public List<StickerPack> stickerPacks;
    public final OnAddClickListener onAddClickListener;
    public final OnPackClickListener onPackClickListener;
    /**
     * Stays 0 until the owner sets it, and while it is 0 no previews are drawn.
     */
    public int maxImagesInRow;
    public int imageSpacing;

    public interface OnPackClickListener {
        void onPackClick(StickerPack stickerPack);
    }

    public interface OnAddClickListener {
        void onAddClick(StickerPack stickerPack);
    }

    public StickerPackListAdapter(List<StickerPack> stickerPacks, OnAddClickListener onAddClickListener, OnPackClickListener onPackClickListener) {
        this.stickerPacks = stickerPacks;
        this.onAddClickListener = onAddClickListener;
        this.onPackClickListener = onPackClickListener;
    }

    @Override
    public StickerPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerPackViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_pack_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerPackViewHolder holder, int position) {
        final StickerPack pack = stickerPacks.get(position);
        Context context = holder.itemView.getContext();
        holder.titleView.setText(pack.name);
        holder.publisherView.setText(pack.publisher);
        holder.itemView.setOnClickListener(v -> onPackClickListener.onPackClick(pack));
        // Rows are recycled, so the earlier previews have to go before new ones are added, or they
        // would pile up.
        holder.imageRowView.removeAllViews();
        int size = context.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // Draws at most maxImagesInRow previews, and fewer when the pack is short. For example, a
        // limit of 5 with 3 stickers gives 3.
        for (int i = 0; i < Math.min(maxImagesInRow, pack.stickers.size()); i++) {
            ImageView preview = new ImageView(context);
            preview.setImageDrawable(StickerContentProvider.assetImage(context, pack.identifier, pack.stickers.get(i).imageFileName));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Spacing goes only between previews, never before the first one.
            params.leftMargin = i == 0 ? 0 : imageSpacing;
            holder.imageRowView.addView(preview, params);
        }
        holder.addButton.setVisibility(pack.isWhitelisted ? View.GONE : View.VISIBLE);
        holder.addedView.setVisibility(pack.isWhitelisted ? View.VISIBLE : View.GONE);
        // The pack is captured at each bind, so a recycled row reports the pack it shows now.
        holder.addButton.setOnClickListener(v -> onAddClickListener.onAddClick(pack));
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }
}
