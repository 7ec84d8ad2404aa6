/*
 * Shows the sticker packs passed in through the launching intent, with a banner ad, a navigation
 * drawer, and an interstitial ad that loads before a pack's details open. On each resume a
 * background task rechecks the whitelist state of every pack and hands the list back to the
 * adapter; pausing cancels that task. If the device reports a cellular or Wi-Fi network, the
 * activity fetches a remote app-menu config with Retrofit, and retries once against a secondary
 * server if that fails. A successful response fills the promotional banner flipper and the
 * drawer's submenu, and shows unopened new entries in red. Drawer selections open the Play Store,
 * log analytics, and mark new entries as seen in the activity's preferences.
 */
package com.galvomex.tiktokers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterViewFlipper;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.galvomex.tiktokers.bean.App;
import com.galvomex.tiktokers.bean.ContentApp;

import okhttp3.HttpUrl;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import stickers.app.common.AddPackActivity;
import stickers.app.common.BannerFlipperAdapter;
import stickers.app.common.MenuDrawerToggle;
import stickers.app.common.NavigationClickListener;
import stickers.app.common.OpenPackAdListener;
import stickers.app.common.StickerPack;
import stickers.app.common.StickerPackListAdapter;
import stickers.app.common.StickerPackViewHolder;
import stickers.app.common.WhitelistCheck;
import stickers.app.common.api.ApiService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Inherits addStickerPack from AddPackActivity, which addClickListener uses. It registers itself
 * as the drawer's item listener both in onCreate and again when the config arrives.
 */
public class StickerPackListActivity extends AddPackActivity implements NavigationView.OnNavigationItemSelectedListener {
    public AdView adView;
    public InterstitialAd interstitialAd;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public StickerPackListAdapter adapter;
    public ArrayList<StickerPack> stickerPacks;
    /**
     * Holds the task started by the latest onResume, so onPause can cancel it.
     */
    public PackLoadTask loadTask;
    public DrawerLayout drawerLayout;
    public View progressView;
    public View progressLayout;
    /**
     * Counts drawer entries flagged as new and not yet opened. It goes up while the config submenu
     * is built and down on an entry's first selection, and getMenuIcon turns it into the drawer
     * icon.
     */
    public int newItemCount = 0;
    /**
     * Stays null until a config response succeeds. onNavigationItemSelected uses null to choose
     * the hard-coded fallback menu.
     */
    public ContentApp contentApp;
    /**
     * Copied from the config entry whose Play id matches this package. It stays false if no entry
     * matches or the fetch fails, and openPackDetails passes it on to the details screen.
     */
    public boolean interstitialEnabled;

    public FirebaseAnalytics analytics;
    /**
     * Records which server the current or latest fetch used. onFailure reads it to decide whether
     * to retry, and onResponse reads it so image URLs come from the same server as the config.
     */
    public boolean primaryServer = true;
    /**
     * Both values stay -1 until onCreate's connectivity check sets them, and they are only used as
     * analytics parameters.
     */
    public int sdkVersion = -1;
    /**
     * Below API 23 this holds a legacy NetworkInfo type, and from API 23 a NetworkCapabilities
     * transport constant, so values from the two branches are not comparable.
     */
    public int connectionType = -1;

    public AdapterViewFlipper adapterViewFlipper;

    /**
     * Counts 1 to 5 select the matching drawable, and any other count falls to menu0. For example,
     * 7 new items show menu0, the same as none.
     */
    public final int getMenuIcon() {
        switch (newItemCount) {
            case 1:
                return R.drawable.menu1;
            case 2:
                return R.drawable.menu2;
            case 3:
                return R.drawable.menu3;
            case 4:
                return R.drawable.menu4;
            case 5:
                return R.drawable.menu5;
            default:
                return R.drawable.menu0;
        }
    }

    /**
     * Measures the image row of the first visible row and fits as many minimum-size previews as
     * that width allows, at least 1 and at most 5. The leftover width is spread over the gaps.
     * With width 1000 and size 180: 1000/180 = 5 columns and spacing (1000-900)/4 = 25. With width
     * 300: 1 column and spacing 0. If no holder is bound yet, for example with an empty list,
     * nothing changes.
     */
    public final void adjustColumnCount() {
        int minImageViewSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        StickerPackViewHolder viewHolder = (StickerPackViewHolder) recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        if (viewHolder != null) {
            int gridLayoutWidth = viewHolder.imageRowView.getMeasuredWidth();
            int newColumnCount = Math.max(gridLayoutWidth / minImageViewSize, 1);
            int maxImagesInRow = Math.min(5, newColumnCount);
            int imageSpacing = maxImagesInRow > 1 ? (gridLayoutWidth - (minImageViewSize * maxImagesInRow)) / (maxImagesInRow - 1) : 0;
            adapter.imageSpacing = imageSpacing;
            // Spacing is stored on every call, but the adapter is only notified when the column
            // count changes. This matters because the method runs on every layout pass, and a
            // notify on each pass would request a layout every time.
            if (adapter.maxImagesInRow != maxImagesInRow) {
                adapter.maxImagesInRow = maxImagesInRow;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_list);
        //FIREBASE
        analytics = FirebaseAnalytics.getInstance(this);
        //ADMOB
        adView = findViewById(R.id.adView);
        // The banner ad starts loading right away, whether or not the connectivity check below
        // finds a network.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        progressView = findViewById(R.id.activity_progress);
        progressLayout = findViewById(R.id.constraintLayoutProgress);
        //DRAWER
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        drawerLayout = findViewById(R.id.drawer_layout);
        // This first toggle shows the standard drawer indicator. It is replaced by a
        // MenuDrawerToggle once the config response arrives.
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        // you need to have a list of data that you want the recyclerView to display
        stickerPacks = getIntent().getParcelableArrayListExtra("sticker_pack_list");
        // stickerPacks is read here, in onResume and for the title without a null check, so the
        // intent must carry the sticker_pack_list extra.
        recyclerView = findViewById(R.id.sticker_pack_list);
        // specify an adapter
        adapter = new StickerPackListAdapter(this.stickerPacks, addClickListener, interstitialListener);
        // The adapter gets both click listeners. Its pack list is later replaced by the result of
        // each PackLoadTask.
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // The listener is never removed, so adjustColumnCount runs after every layout and the
        // column count follows width changes such as rotation.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustColumnCount();
            }
        });
        //fetch Appconf only if have internet connection
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi or mobile counts as connected. For example, an ethernet-only device records
        // TRANSPORT_ETHERNET but isConnected stays false, so WITHOUT_INTERNET is logged.
        boolean isConnected = false;
        if (connectivityManager != null) {
            sdkVersion = Build.VERSION.SDK_INT;
            // getActiveNetwork and NetworkCapabilities exist only from API 23 (M), so older
            // devices use the NetworkInfo path.
            if (sdkVersion < Build.VERSION_CODES.M) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    connectionType = activeNetworkInfo.getType();
                    if (activeNetworkInfo.isConnected() && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                        isConnected = true;
                    }
                }
            } else {
                Network activeNetwork = connectivityManager.getActiveNetwork();

                if (activeNetwork != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

                    // The transports are tested in this order and the first match sets
                    // connectionType, so a network with cellular transport is recorded as cellular
                    // before any other type.
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        connectionType = NetworkCapabilities.TRANSPORT_CELLULAR;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        connectionType = NetworkCapabilities.TRANSPORT_WIFI;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        connectionType = NetworkCapabilities.TRANSPORT_ETHERNET;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        connectionType = NetworkCapabilities.TRANSPORT_VPN;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                        connectionType = NetworkCapabilities.TRANSPORT_WIFI_AWARE;
                    }

                    // Connectivity here means having a cellular or Wi-Fi transport. No internet
                    // capability or validation state is checked.
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        isConnected = true;
                    }
                }
            }
        }
        if (isConnected) {
            // Every fetch starts with the primary server. onFailure switches to the secondary one.
            fetchAppConfig(true);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("sdk", String.valueOf(sdkVersion));
            bundle.putString("connectionType", String.valueOf(connectionType));
            analytics.logEvent("WITHOUT_INTERNET", bundle);
        }

        if (getSupportActionBar() != null) {
            // Chooses the singular or plural form of the title from the number of packs.
            getSupportActionBar().setTitle(this.getResources().getQuantityString(R.plurals.title_activity_sticker_packs_list, this.stickerPacks.size()));
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Tries the market: scheme first. If no app handles it, ActivityNotFoundException
            // falls back to the web store page.
            case R.id.rate_item:
                String appPackageName = this.getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;
            case R.id.share_item:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared link names a fixed package id, independent of getPackageName().
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.check_app_text) + " https://play.google.com/store/apps/details?id=com.samplestudio.tiktokers");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling keeps a stale task from replacing the adapter's list: AsyncTask calls
        // onCancelled instead of onPostExecute after cancel.
        if (this.loadTask != null && !this.loadTask.isCancelled()) {
            this.loadTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task runs on every resume, so whitelist state is refreshed after returning from
        // adding a pack. toArray copies only references, so the task sets isWhitelisted on the
        // same StickerPack objects the activity holds.
        this.loadTask = new PackLoadTask(this);
        this.loadTask.execute(this.stickerPacks.toArray(new StickerPack[0]));
    }

    /**
     * Visibility of the progress view acts as a guard: while it is shown, further taps are
     * ignored, so only one interstitial loads at a time. openPackDetails hides it again, which
     * re-enables taps.
     */
    public StickerPackListAdapter.OnPackClickListener interstitialListener = stickerPack -> {
        if (progressView.getVisibility() != View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd = new InterstitialAd(StickerPackListActivity.this);
            interstitialAd.setAdUnitId(getString(R.string.interstitialAd_id));
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new OpenPackAdListener(StickerPackListActivity.this, stickerPack));
        }

    };

    /**
     * Builds a new Retrofit client for each call, with a base URL from a system property or its
     * default, then enqueues the request asynchronously. On Android, Retrofit delivers the
     * callbacks on the main thread, so the callbacks below can touch views.
     */
    public final void fetchAppConfig(boolean primaryServer) {
        this.primaryServer = primaryServer;
        String URL_REST;
        if (!primaryServer) {
            URL_REST = System.getProperty("menu.server.secondary", "https://menu-cdn.example/");
        } else {
            URL_REST = System.getProperty("menu.server.primary", "https://www.menu-server.example/");
        }
        final Retrofit retrofit = new Retrofit.Builder().baseUrl(URL_REST).addConverterFactory(GsonConverterFactory.create(new Gson())).build();
        // Create an instance of our API interface.
        ApiService service = retrofit.create(ApiService.class);
        final Call<ContentApp> call = service.getContentApp();
        call.enqueue(new Callback<ContentApp>() {
            @Override
            public void onResponse(Call<ContentApp> call, Response<ContentApp> response) {
                // Any null or unsuccessful response is ignored silently. Only transport failures
                // reach onFailure and its retry.
                if (response != null && response.body() != null && response.isSuccessful()) {
                    StickerPackListActivity.this.contentApp = response.body();
                    int index = 0;
                    App actualApp = null;
                    // index counts the entries before the one whose Play id equals this package.
                    // For [A, B(this app), C], index is 1. If nothing matches, index ends equal to
                    // the size.
                    for (App app : StickerPackListActivity.this.contentApp.getItems()) {
                        if (app.getGooglePlayId().equals(StickerPackListActivity.this.getPackageName())) {
                            actualApp = app;
                            StickerPackListActivity.this.interstitialEnabled = app.isInterstitialEnable();
                            break;
                        }
                        index++;
                    }
                    // Removes this app's own entry, so it appears neither in the banners nor in
                    // the drawer. When nothing matched, index equals the size and nothing is
                    // removed.
                    if (StickerPackListActivity.this.contentApp.getItems() != null && StickerPackListActivity.this.contentApp.getItems().size() > index) {
                        StickerPackListActivity.this.contentApp.getItems().remove(index);
                    }
                    // Banners are only the remaining apps whose id is listed in the current app's
                    // getBannnersToShow. Without a matching entry the list stays empty and no
                    // banners show.
                    List<App> bannersApps = new ArrayList<>();
                    for (App app : StickerPackListActivity.this.contentApp.getItems()) {
                        if (actualApp != null) {
                            if (actualApp.getBannnersToShow().contains(app.getId())) {
                                bannersApps.add(app);
                            }
                        }
                    }

                    //CARGANDO LOS BANNERS PROMOCIONALES
                    /////////*************** INICIO SETEANDO BANNERS***************/////////
                    if (!bannersApps.isEmpty()) {
                        // Moves the list down by a fixed margin to make room for the flipper above
                        // it.
                        int marginTop = StickerPackListActivity.this.getResources().getDimensionPixelSize(R.dimen.margin_top_list_with_banners);
                        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) StickerPackListActivity.this.recyclerView.getLayoutParams();
                        params.setMargins(params.leftMargin, marginTop, params.rightMargin, params.bottomMargin);
                        StickerPackListActivity.this.recyclerView.setLayoutParams(params);

                        // Banner images are resolved against the same server that answered this
                        // config request.
                        String URL_BASE = "";
                        if (!StickerPackListActivity.this.primaryServer) {
                            URL_BASE = System.getProperty("menu.server.secondary", "https://menu-cdn.example/");
                        } else {
                            URL_BASE = System.getProperty("menu.server.primary", "https://www.menu-server.example/");
                        }
                        BannerFlipperAdapter adapterViewFlipperAdapter = new BannerFlipperAdapter(getApplicationContext(), bannersApps, StickerPackListActivity.this.analytics, URL_BASE);
                        adapterViewFlipper = findViewById(R.id.adapterViewFlipper);
                        adapterViewFlipper.setAdapter(adapterViewFlipperAdapter);
                        // Switches to the next banner every 4000 ms.
                        adapterViewFlipper.setFlipInterval(4000);
                        adapterViewFlipper.startFlipping();
                    }
                    ///////////////***************FIN SETEANDO BANNERS************///////////

                    Collections.sort(StickerPackListActivity.this.contentApp.getItems());
                    // The drawer is rebuilt from scratch: a MenuDrawerToggle that holds the config
                    // and preferences replaces the standard indicator.
                    Toolbar toolbar = findViewById(R.id.toolbar);
                    setSupportActionBar(toolbar);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setHomeButtonEnabled(false);
                    drawerLayout = findViewById(R.id.drawer_layout);
                    final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                    final ActionBarDrawerToggle drawerToggle = new MenuDrawerToggle(StickerPackListActivity.this, StickerPackListActivity.this,
                            drawerLayout,
                            toolbar,
                            R.string.navigation_drawer_open,
                            R.string.navigation_drawer_close,
                            StickerPackListActivity.this.contentApp, preferences);
                    // With the built-in indicator disabled, the home-as-up icon from getMenuIcon
                    // and NavigationClickListener take over opening the drawer.
                    drawerToggle.setDrawerIndicatorEnabled(false);
                    drawerToggle.setToolbarNavigationClickListener(new NavigationClickListener(StickerPackListActivity.this));
                    NavigationView navigationView = findViewById(R.id.navigation_view);
                    navigationView.setNavigationItemSelectedListener(StickerPackListActivity.this);
                    // The first drawer menu item must own a submenu. It is cleared so only config
                    // entries remain.
                    MenuItem moreAppsMenuItem = navigationView.getMenu().getItem(0);
                    moreAppsMenuItem.getSubMenu().clear();
                    Context appContext = getApplicationContext();

                    // One request queue loads all the drawer icons, in the "volley" cache directory.
                    BasicNetwork network = new BasicNetwork(new HurlStack());

                    // One Volley queue with a disk cache in the volley directory loads every icon.
                    // Volley delivers responses on the main thread, so setIcon can be called
                    // directly.
                    File cacheDir = new File(appContext.getCacheDir(), "volley");
                    DiskBasedCache cache = new DiskBasedCache(cacheDir);
                    RequestQueue queue = new RequestQueue(cache, network);
                    queue.start();
                    // Iterates the items sorted just above by App's compareTo, so submenu order
                    // follows that ordering.
                    for (final App app : StickerPackListActivity.this.contentApp.getItems()) {
                        // The menu item id is the App id, in group 1 with order 3.
                        // onNavigationItemSelected matches the id back to an App, and the id's
                        // string form is the key for the seen state in preferences.
                        final MenuItem subItem = moreAppsMenuItem.getSubMenu().add(1, app.getId(), 3, app.getAppName());
                        String image = app.getUrlIcon();

                        String URL_BASE = "";
                        if (!StickerPackListActivity.this.primaryServer) {
                            URL_BASE = System.getProperty("menu.server.secondary", "https://menu-cdn.example/");
                        } else {
                            URL_BASE = System.getProperty("menu.server.primary", "https://www.menu-server.example/");
                        }
                        // urlIcon is appended directly after the literal menuIcon, with no
                        // separator added.
                        image = URL_BASE + "menuIcon" + image;
                        // Icons are decoded to at most 100 by 100 pixels. There is no error
                        // listener, so a failed load leaves that item without an icon.
                        ImageRequest iconRequest = new ImageRequest(
                                image,
                                new com.android.volley.Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        subItem.setIcon(new BitmapDrawable(StickerPackListActivity.this.getResources(), response));
                                    }
                                },
                                100,
                                100,
                                null,
                                null,
                                null);

                        // Add the request to the RequestQueue.
                        queue.add(iconRequest);

                        // An entry counts as new when its name is in getNewItems and preferences
                        // hold no key for its id. Newness is matched by name, but the seen state
                        // is keyed by id.
                        String appName = app.getAppName();
                        // new items not opened yet are shown in red
                        if (StickerPackListActivity.this.contentApp.getNewItems().contains(appName)
                                && !preferences.contains(String.valueOf(subItem.getItemId()))) {
                            SpannableString title = new SpannableString(appName);
                            title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), 0);
                            subItem.setTitle(title);
                            StickerPackListActivity.this.newItemCount++;
                        }
                    }
                    // The icon is chosen after the loop, so it reflects the full count of new
                    // entries.
                    drawerToggle.setHomeAsUpIndicator(getMenuIcon());
                    StickerPackListActivity.this.drawerLayout.addDrawerListener(drawerToggle);
                    drawerToggle.syncState();
                }
            }

            @Override
            public void onFailure(Call<ContentApp> call, Throwable t) {
                Bundle bundle = new Bundle();
                if (t != null) {
                    FirebaseCrashlytics.getInstance().recordException(t);
                    Log.e("Entry", "retrofit" + t.getMessage());
                }
                // retrofit is the client of this attempt, so the logged path belongs to the server
                // that failed.
                HttpUrl httpUrl = retrofit.baseUrl();
                try {
                    URL url = new URL(httpUrl.toString());
                    bundle.putString("url", url.getPath());
                    bundle.putString("sdk", String.valueOf(sdkVersion));
                    bundle.putString("connectionType", String.valueOf(connectionType));
                    if (StickerPackListActivity.this.primaryServer) {
                        StickerPackListActivity.this.analytics.logEvent("ERROR_MENU_1", bundle);
                        fetchAppConfig(false);
                    } else {
                        StickerPackListActivity.this.analytics.logEvent("ERROR_MENU_2", bundle);
                    }
                } catch (MalformedURLException e) {
                    // A base URL that cannot be parsed as a URL becomes an unchecked exception.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Uses the same market-then-web fallback as the rate menu item.
     */
    public final void openInStore(String appPackageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Bundle bundle = new Bundle();
        if (StickerPackListActivity.this.contentApp != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getPackageName());
            for (App app : StickerPackListActivity.this.contentApp.getItems()) {
                if (app.getId() == menuItem.getItemId()) {
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, app.getGooglePlayId());
                    openInStore(app.getGooglePlayId());
                    break;
                }
            }
            String title = menuItem.getTitle().toString();
            final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (StickerPackListActivity.this.contentApp.getNewItems().contains(title)) {
                if (!preferences.contains(String.valueOf(menuItem.getItemId()))) {
                    // first time accessing that item
                    final SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(String.valueOf(menuItem.getItemId()), true);
                    // Only the counter changes here; the drawer icon is set from getMenuIcon only
                    // when a config response builds the drawer.
                    --StickerPackListActivity.this.newItemCount;
                    editor.apply();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "red");
                } else {
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "black");
                }
            } else {
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "black");
            }
        } else {
            // Without a config, the four static menu ids map to fixed package ids. Any other id
            // opens nothing but is still logged.
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, getPackageName());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "black");
            switch (menuItem.getItemId()) {
                case R.id.boca:
                    openInStore("com.samplestudio.boca");
                    break;
                case R.id.memes:
                    openInStore("com.samplestudio.memes");
                    break;
                case R.id.music:
                    openInStore("com.samplestudio.musiclegends");
                    break;
                case R.id.pesimos:
                    openInStore("com.samplestudio.pesimos");
                    break;
            }
        }
        // Every selection logs a googlePlay event, closes the drawer and reports the item as
        // handled.
        analytics.logEvent("googlePlay", bundle);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Passes the tapped pack's identifier and name to the inherited addStickerPack.
     */
    public final StickerPackListAdapter.OnAddClickListener addClickListener = stickerPack -> addStickerPack(stickerPack.identifier, stickerPack.name);

    /**
     * Hides both progress views, which re-enables interstitialListener, then opens the details
     * screen with the pack, the up-button flag and the interstitial setting from the config.
     */
    public static void openPackDetails(StickerPackListActivity stickerPackListActivity, StickerPack stickerPack) {
        stickerPackListActivity.progressView.setVisibility(View.GONE);
        stickerPackListActivity.progressLayout.setVisibility(View.GONE);
        Intent intent = new Intent(stickerPackListActivity, StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", stickerPack);
        intent.putExtra("interstitialEnable", stickerPackListActivity.interstitialEnabled);
        stickerPackListActivity.startActivity(intent);
    }

    /**
     * Holds the activity through a WeakReference, so a running task does not keep a finished
     * activity in memory.
     */
    public static class PackLoadTask extends AsyncTask<StickerPack, Void, List<StickerPack>> {
        public final WeakReference<StickerPackListActivity> activityRef;

        public PackLoadTask(StickerPackListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public List<StickerPack> doInBackground(StickerPack... stickerPacks) {
            List<StickerPack> packs;
            StickerPackListActivity activity = activityRef.get();
            if (activity == null) {
                packs = Arrays.asList(stickerPacks);
            } else {
                for (StickerPack stickerPack : stickerPacks) {
                    stickerPack.isWhitelisted =
                            WhitelistCheck.isWhitelisted(activity, stickerPack.identifier);
                }
                packs = Arrays.asList(stickerPacks);
            }
            return packs;
        }

        @Override
        public void onPostExecute(List<StickerPack> stickerPacks) {
            final StickerPackListActivity activity = activityRef.get();
            if (activity != null) {
                activity.adapter.stickerPacks = stickerPacks;
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

}
