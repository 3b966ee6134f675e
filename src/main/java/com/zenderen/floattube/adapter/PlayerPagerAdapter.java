/*
 * Serves a pager with exactly two pages, both built once in the constructor and reused.
 * instantiateItem attaches the stored view for a position and returns that same view as the page
 * key, so isViewFromObject can match by identity. destroyItem only detaches it, and the getters
 * still reach both pages whether or not they are shown.
 */
package com.zenderen.floattube.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zenderen.floattube.customview.PageOneView;
import com.zenderen.floattube.customview.PageTwoView;
import com.zenderen.playtube.R;

public class PlayerPagerAdapter extends PagerAdapter {
    private Context context;
    private PageOneView pageOne;
    private PageTwoView pageTwo;

    /**
     * Both pages are created eagerly, so getPageOne and getPageTwo never return null.
     */
    public PlayerPagerAdapter(Context context) {
        this.context = context;
        this.pageOne = new PageOneView(this.context);
        this.pageTwo = new PageTwoView(this.context);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        // Any position other than 0 falls through to the second page; with getCount fixed at 2,
        // that is only position 1.
        if (pos == 0) {
            container.addView(this.pageOne);
            return this.pageOne;
        }
        container.addView(this.pageTwo);
        return this.pageTwo;
    }

    @Override
    public void destroyItem(ViewGroup container, int pos, Object object) {
        // The view is only detached, and its field keeps it, so the next instantiateItem adds the
        // same instance back.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        switch (pos) {
            case 0:
                return this.context.getString(R.string.now_playlist);
            case 1:
                return this.context.getString(R.string.related);
            // A position outside 0 and 1 gets an empty title instead of an exception.
            default:
                return "";
        }
    }

    public PageOneView getPageOne() {
        return this.pageOne;
    }

    public PageTwoView getPageTwo() {
        return this.pageTwo;
    }
}
