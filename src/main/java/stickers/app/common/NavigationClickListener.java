package stickers.app.common;

import android.view.Gravity;
import android.view.View;

import com.galvomex.tiktokers.StickerPackListActivity;

/**
 * With the drawer indicator off, the toolbar's nav button (the badge icon) opens the drawer.
 */
public class NavigationClickListener implements View.OnClickListener {
    public final StickerPackListActivity activity;

    public NavigationClickListener(StickerPackListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // START follows the layout direction, so in right-to-left locales the drawer opens from
        // the right.
        activity.drawerLayout.openDrawer(Gravity.START);
    }
}
