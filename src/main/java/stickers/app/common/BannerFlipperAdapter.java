package stickers.app.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.galvomex.tiktokers.bean.App;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/**
 * One promo banner per app, its image from the menu server; a tap opens the app's store page.
 */
public class BannerFlipperAdapter extends BaseAdapter {
    public final Context context;
    public final List<App> apps;
    public final FirebaseAnalytics analytics;
    public final String urlBase;
    /**
     * Created once per adapter, and Volley starts its own dispatcher threads for it.
     */
    public final RequestQueue queue;

    public BannerFlipperAdapter(Context context, List<App> apps, FirebaseAnalytics analytics, String urlBase) {
        this.context = context;
        this.apps = apps;
        this.analytics = analytics;
        this.urlBase = urlBase;
        this.queue = Volley.newRequestQueue(context);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public App getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return apps.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final App app = apps.get(position);
        // convertView is ignored, so each call builds a new view and queues a new image request.
        final ImageView banner = new ImageView(context);
        banner.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Without these the flipper makes a banner 0 x 0.
        banner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A max width and height of 0 ask Volley not to downscale. With no error listener, a
        // failed download just leaves the banner empty.
        queue.add(new ImageRequest(urlBase + app.urlBanner, banner::setImageBitmap, 0, 0, ImageView.ScaleType.CENTER_CROP, null, null));
        banner.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, app.getGooglePlayId());
            analytics.logEvent("banner", bundle);
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getGooglePlayId())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getGooglePlayId())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        return banner;
    }
}
