/*
 * Robolectric tests that start the app the way the launcher does and drive the list, details, add,
 * whitelist, drawer and banner flows. Before each test, both menu server URLs, read from system
 * properties, point at ports with no listener, so every menu request fails unless a test points
 * one at the local menu server. Work on background threads, such as Volley and the menu call, is
 * awaited with idleUntil, which steps the main looper until a condition holds.
 */
package com.galvomex.tiktokers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import menuserver.MenuServer;
import stickers.app.common.StickerPackViewHolder;

/**
 * Runs the app from its launcher; the menu servers are closed ports unless set to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Must equal what StickerContentProvider.authority builds for this package, because the tests
     * compare the add intent's extra with it and query the provider through it.
     */
    public static final String AUTHORITY = "com.galvomex.tiktokers.stickercontentprovider";
    /**
     * Base URL of the running menu server, null until the first start. It is static so the server
     * starts only once per JVM and later tests reuse it.
     */
    public static String menuServer;

    @Before
    public void closeMenuServers() throws IOException {
        // Resetting both properties before each test keeps a server set by an earlier test from
        // leaking into the next one.
        System.setProperty("menu.server.primary", closedPort());
        System.setProperty("menu.server.secondary", closedPort());
    }

    /**
     * Reuses a free port for the server and keeps its URL, so repeated calls return the same
     * address.
     */
    public static String startMenuServer() throws IOException {
        if (menuServer == null) {
            menuServer = closedPort();
            MenuServer.start(Uri.parse(menuServer).getPort());
        }
        return menuServer;
    }

    /**
     * Binding to port 0 gets a free port from the OS. Closing the socket before returning leaves
     * nothing listening there, so connections are refused.
     */
    public static String closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    public static ActivityController<StickerPackListActivity> startApp() {
        // EntryActivity starts the list screen and finishes. The intent it started, carrying the
        // sticker_pack_list extra, is handed to the list activity so it sees the same packs as a
        // real launch.
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        return Robolectric.buildActivity(StickerPackListActivity.class, shadowOf(entry).getNextStartedActivity()).setup();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs main-looper tasks in 20 ms steps and sleeps 10 ms between them, giving background
        // threads time to post their results. It fails with "timed out" after ten seconds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    public static StickerPackListActivity withMenu(ActivityController<StickerPackListActivity> controller) throws Exception {
        // contentApp becomes non-null only once a menu answer has been applied.
        idleUntil(() -> controller.get().contentApp != null);
        return controller.get();
    }

    public static boolean logged(String event) {
        // The trailing space keeps one event name from matching a longer one that starts with it,
        // such as ERROR_MENU_1 against ERROR_MENU_12.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith(event + " "));
    }

    public static StickerPackViewHolder row(StickerPackListActivity activity, int position) {
        // Returns null while the row is not laid out yet, which is why tests poll it with
        // idleUntil.
        return (StickerPackViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    public static Menu drawer(StickerPackListActivity activity) {
        // The same submenu that MenuDrawerToggle walks when the drawer closes.
        return ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().getItem(0).getSubMenu();
    }

    public static long volleyDispatchers() {
        // Volley starts four NetworkDispatcher threads per RequestQueue by default, so the change
        // in this count shows how many queues were created.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    public static boolean red(StickerPackListActivity activity, int entry) {
        // A new entry is red while its title is a Spanned. Once MenuDrawerToggle sets a plain
        // string, this turns false.
        return drawer(activity).getItem(entry).getTitle() instanceof Spanned;
    }

    public static String storePage(Activity activity) {
        // Reads the next activity started on the application, whose data is the store page URI.
        return shadowOf(activity.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void startListsThePacksAndTheMenuSharesAndRates() throws Exception {
        StickerPackListActivity activity = startApp().get();
        assertEquals("Sticker packs", activity.getSupportActionBar().getTitle());
        // maxImagesInRow is 0 until the list has been measured, so previews appear only after
        // that.
        idleUntil(() -> activity.adapter.maxImagesInRow > 0 && row(activity, 1) != null);
        assertEquals("Tiktokers 2", row(activity, 1).titleView.getText().toString());
        assertEquals("Galvomex", row(activity, 1).publisherView.getText().toString());
        assertEquals(3, row(activity, 1).imageRowView.getChildCount());
        // Forcing the first row's image strip to 100 px and recomputing leaves room for just one
        // preview.
        row(activity, 0).imageRowView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), 0);
        activity.adjustColumnCount();
        assertEquals(1, activity.adapter.maxImagesInRow);

        shadowOf(activity).clickMenuItem(R.id.share_item);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out"));
        // Only a browser is installed: market:// finds no activity.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.galvomex.tiktokers"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.rate_item);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aTappedPackOpensOnceAfterTheInterstitial() throws Exception {
        StickerPackListActivity activity = startApp().get();
        idleUntil(() -> row(activity, 1) != null);
        // Forced on, so the tap goes through the interstitial path instead of opening at once.
        activity.interstitialEnabled = true;
        row(activity, 1).itemView.performClick();
        // The progress view shows while the ad is pending. The second tap must not start a second
        // open, which the null check below confirms.
        assertEquals(View.VISIBLE, activity.progressView.getVisibility());
        row(activity, 1).itemView.performClick();
        idleUntil(() -> activity.progressView.getVisibility() == View.GONE);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Feeding the captured intent to the details screen checks that its extras carry pack 2
        // and all three of its stickers.
        StickerPackDetailsActivity detailsActivity = Robolectric.buildActivity(StickerPackDetailsActivity.class, details).setup().get();
        assertEquals("2", detailsActivity.stickerPack.identifier);
        assertEquals(3, ((GridLayout) detailsActivity.findViewById(R.id.sticker_grid)).getChildCount());
    }

    @Test
    public void theAddButtonAsksWhatsAppWhichReadsTheProvider() throws Exception {
        StickerPackListActivity activity = startApp().get();
        idleUntil(() -> row(activity, 0) != null);
        row(activity, 0).addButton.performClick();
        // Read as for-result because AddPackActivity uses startActivityForResult.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals("1", intent.getStringExtra("sticker_pack_id"));
        assertEquals("Tiktokers", intent.getStringExtra("sticker_pack_name"));
        assertEquals(AUTHORITY, intent.getStringExtra("sticker_pack_authority"));

        Uri base = Uri.parse("content://" + AUTHORITY);
        // stickers/1 returns one row per sticker of pack 1, with each emoji list joined by commas.
        try (Cursor stickers = activity.getContentResolver().query(Uri.withAppendedPath(base, "stickers/1"), null, null, null, null)) {
            assertTrue(stickers.moveToFirst());
            assertEquals("😀,😂", stickers.getString(stickers.getColumnIndexOrThrow("sticker_emoji")));
            assertEquals(3, stickers.getCount());
        }
        // openAssetFile maps stickers_asset/1/01.webp to the asset 1/01.webp, and reading its
        // first byte shows the file is served.
        assertEquals('R', activity.getContentResolver().openInputStream(Uri.withAppendedPath(base, "stickers_asset/1/01.webp")).read());
    }

    @Test
    public void onResumeThePacksThatWhatsAppAddedShowTheAddedMark() throws Exception {
        ActivityController<StickerPackListActivity> controller = startApp();
        StickerPackListActivity activity = controller.get();
        // The adapter gets a new list once the first whitelist refresh has run.
        idleUntil(() -> activity.adapter.stickerPacks != activity.stickerPacks);
        // WhatsApp's whitelist provider, as far as this app asks it: pack 2 is added.
        RoboCursor added = new RoboCursor();
        added.setColumnNames(List.of("result"));
        added.setResults(new Object[][]{{1}});
        shadowOf(activity.getContentResolver()).setCursor(Uri.parse("content://com.whatsapp.provider.sticker_whitelist_check/is_whitelisted?authority=" + AUTHORITY + "&identifier=2"), added);
        // Pointing the adapter back at the old list lets the next wait detect the next refresh.
        activity.adapter.stickerPacks = activity.stickerPacks;
        controller.pause().resume();
        idleUntil(() -> activity.adapter.stickerPacks != activity.stickerPacks);
        // WhatsApp is not installed yet, so isAddedTo returns false before the prepared cursor is
        // ever read.
        assertFalse(activity.stickerPacks.get(1).isWhitelisted);

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Once the package is installed, the query runs and the cursor's result of 1 marks pack 2
        // as added.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        controller.pause().resume();
        idleUntil(() -> row(activity, 1).addedView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(activity, 1).addButton.getVisibility());
        assertEquals(View.VISIBLE, row(activity, 0).addButton.getVisibility());
    }

    @Test
    public void theMenuGivesBannersAndTheOtherAppsSortedWithTheNewOneInRed() throws Exception {
        // Only the primary menu URL is live here, so the menu comes from the first request.
        System.setProperty("menu.server.primary", startMenuServer());
        long dispatchers = volleyDispatchers();
        StickerPackListActivity activity = withMenu(startApp());
        // Four for the banners, four for the icons.
        assertEquals(dispatchers + 8, volleyDispatchers());
        Menu entries = drawer(activity);
        // The menu lists four apps, sorted by name, with only the third one marked new.
        assertEquals(4, entries.size());
        assertEquals("Boca", entries.getItem(0).getTitle().toString());
        assertTrue(red(activity, 2));
        assertFalse(red(activity, 1));
        assertEquals(1, activity.newItemCount);
        // Icons load on Volley threads, so the last entry's icon arrives some time after the
        // titles.
        idleUntil(() -> entries.getItem(3).getIcon() != null);

        assertEquals(2, activity.adapterViewFlipper.getAdapter().getCount());
        // A positive top margin shows the list was pushed down to make room for the banner
        // flipper.
        assertTrue(((ViewGroup.MarginLayoutParams) activity.recyclerView.getLayoutParams()).topMargin > 0);
        activity.adapterViewFlipper.getAdapter().getView(0, null, activity.adapterViewFlipper).performClick();
        assertEquals("market://details?id=com.samplestudio.memes", storePage(activity));
    }

    @Test
    public void whenThePrimaryServerFailsTheSecondaryServes() throws Exception {
        // The primary stays closed, so its failure is logged before the secondary supplies the
        // menu.
        System.setProperty("menu.server.secondary", startMenuServer());
        StickerPackListActivity activity = withMenu(startApp());
        assertTrue(logged("ERROR_MENU_1"));
        assertEquals("Boca", drawer(activity).getItem(0).getTitle().toString());
    }

    @Test
    public void whenBothFailTheFixedEntriesOpenTheirStorePages() throws Exception {
        StickerPackListActivity activity = startApp().get();
        // Both servers are closed, so the second failure event marks the end of the menu attempts.
        idleUntil(() -> logged("ERROR_MENU_2"));
        // Even without a menu answer, the drawer's first entry still opens a store page.
        activity.onNavigationItemSelected(drawer(activity).getItem(0));
        assertEquals("market://details?id=com.samplestudio.boca", storePage(activity));
    }

    @Test
    public void offlineNoMenuIsAskedFor() throws Exception {
        // With no active network, no menu request should be made at all.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        startApp();
        assertTrue(logged("WITHOUT_INTERNET"));
        // Waits so that a request to the closed primary would have had time to fail and log
        // ERROR_MENU_1.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("ERROR_MENU_1"));
    }

    public static boolean navIconIs(Toolbar toolbar, int drawable) {
        // Bitmaps are compared because the toolbar holds its own drawable instance, not the
        // resource's.
        return ((BitmapDrawable) toolbar.getNavigationIcon()).getBitmap().sameAs(BitmapFactory.decodeResource(toolbar.getResources(), drawable));
    }

    @Test
    public void openingTheNewEntryClearsItsRedAndTheBadge() throws Exception {
        System.setProperty("menu.server.primary", startMenuServer());
        ActivityController<StickerPackListActivity> controller = startApp();
        StickerPackListActivity activity = withMenu(controller);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu1 icon stays while a new entry has not been opened.
        assertTrue(navIconIs(toolbar, R.drawable.menu1));
        ((ImageButton) toolbar.getChildAt(1)).performClick();
        idleUntil(() -> {
            // computeScroll advances the drawer's slide so isDrawerOpen can become true under
            // Robolectric.
            activity.drawerLayout.computeScroll();
            return activity.drawerLayout.isDrawerOpen(Gravity.START);
        });
        activity.onNavigationItemSelected(drawer(activity).getItem(2));
        assertEquals("market://details?id=com.samplestudio.musiclegends", storePage(activity));
        // Closing without animation runs onDrawerClosed at once, which clears the red title and
        // switches the icon to menu0.
        activity.drawerLayout.closeDrawer(Gravity.START, false);
        assertFalse(red(activity, 2));
        assertTrue(navIconIs(toolbar, R.drawable.menu0));

        // After recreation the preferences still hold the opened entry, so no entry counts as new.
        StickerPackListActivity restarted = withMenu(controller.recreate());
        assertFalse(red(restarted, 2));
        assertEquals(0, restarted.newItemCount);
    }
}
