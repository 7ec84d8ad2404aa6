/*
 * Runs the app under Robolectric with native graphics against a local menu server, then saves PNG
 * pictures of the list screen and of the open drawer.
 */
package com.galvomex.tiktokers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (the host's part only): the app against the stand-in menu server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before startApp so the property already exists when the activity is created.
        System.setProperty("menu.server.primary", AppTest.startMenuServer());
        StickerPackListActivity activity = AppTest.startApp().get();
        AppTest.idleUntil(() -> activity.contentApp != null);
        // After contentApp appears, the pause and a further idle give later posted work time to
        // run before the first picture.
        Thread.sleep(1000);
        AppTest.idleUntil(() -> true);
        picture(activity.getWindow().getDecorView(), "target/list.png");
        // Passing false opens the drawer without animation, and waiting until no layout is pending
        // lets the picture show it in place.
        activity.drawerLayout.openDrawer(Gravity.START, false);
        AppTest.idleUntil(() -> !activity.drawerLayout.isLayoutRequested());
        picture(activity.getWindow().getDecorView(), "target/drawer.png");
    }

    public static void picture(View view, String file) throws Exception {
        // Drawn at the view's current size, so the view must already be laid out; a width or
        // height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
