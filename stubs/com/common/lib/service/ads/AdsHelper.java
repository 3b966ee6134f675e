// Stand-in for the maker's ad SDK helper: no ad network; it counts loads and shows, and a banner
// is a plain labelled view.
package com.common.lib.service.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdsHelper {

    public interface OnInitListener {
        void onInitialized();
    }

    /** Calls the listener on the main thread at once. */
    public static void init(Context context, String appId, final OnInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    private final Context context;
    private int loadedCount;
    private int shownCount;

    public AdsHelper(Context context) {
        this.context = context;
    }

    public void loadAd(boolean flag) {
        loadedCount++;
    }

    public void showAd() {
        shownCount++;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public int getShownCount() {
        return shownCount;
    }

    public void loadBanner(FrameLayout frame) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setGravity(Gravity.CENTER);
        frame.removeAllViews();
        frame.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
