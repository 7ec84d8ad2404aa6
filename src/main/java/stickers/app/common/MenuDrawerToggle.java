/*
 * Drawer toggle for the list screen. Each time the drawer closes, it clears the red title of every
 * new entry whose item id is stored as a preference key, then refreshes the toolbar's nav icon
 * from the list activity. The entries are the submenu of the navigation menu's first item, and the
 * menu answer's newItems decides which titles count as new.
 */
package stickers.app.common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.galvomex.tiktokers.R;
import com.galvomex.tiktokers.StickerPackListActivity;
import com.galvomex.tiktokers.bean.ContentApp;
import com.google.android.material.navigation.NavigationView;

/**
 * Keeps the red titles and the badge icon in step with the entries the user has opened.
 */
public class MenuDrawerToggle extends ActionBarDrawerToggle {
    public final StickerPackListActivity listActivity;
    public final ContentApp contentApp;
    public final SharedPreferences preferences;

    public MenuDrawerToggle(StickerPackListActivity listActivity, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                            int openDrawerContentDescRes, int closeDrawerContentDescRes, ContentApp contentApp, SharedPreferences preferences) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.listActivity = listActivity;
        this.contentApp = contentApp;
        this.preferences = preferences;
    }

    /**
     * A new entry marked as opened in the preferences loses its red.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        NavigationView navigationView = listActivity.findViewById(R.id.navigation_view);
        Menu subMenu = navigationView.getMenu().getItem(0).getSubMenu();
        for (int i = 0; i < subMenu.size(); i++) {
            MenuItem item = subMenu.getItem(i);
            // toString drops the title's spans, so setting it back keeps the text but removes the
            // red.
            String title = item.getTitle().toString();
            // An entry stays red until its item id appears as a key in the preferences, whatever
            // value is stored there.
            if (contentApp.getNewItems().contains(title) && preferences.contains(String.valueOf(item.getItemId()))) {
                item.setTitle(title);
            }
        }
        // The icon is fetched after the titles change, so it is taken from the list activity's
        // state at the moment the drawer closes.
        setHomeAsUpIndicator(listActivity.getMenuIcon());
    }
}
