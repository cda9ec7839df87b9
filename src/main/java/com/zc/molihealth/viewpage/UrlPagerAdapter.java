/*
 * A base pager adapter for a list of URLs that creates no pages itself and leaves that to a
 * subclass. It tracks which page is primary. When the primary page changes, it resets the zoom of
 * the GalleryViewPager's current TouchImageView and reports the new position to an optional
 * listener. The no-argument constructor leaves urls and context null.
 */
package com.zc.molihealth.viewpage;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class UrlPagerAdapter extends PagerAdapter {
    protected final List<String> urls;
    protected final Context context;
    /**
     * Starts at -1 so the first setPrimaryItem call, even for position 0, counts as a change.
     */
    protected int selectedPosition = -1;
    protected OnPageSelectedListener listener;

    public UrlPagerAdapter() {
        this.urls = null;
        this.context = null;
    }

    public UrlPagerAdapter(Context context, List<String> urls) {
        this.urls = urls;
        this.context = context;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public Parcelable saveState() {
        return null;
    }

    public void finishUpdate(ViewGroup container) {
    }

    public void startUpdate(ViewGroup container) {
    }

    /* *********** PagerAdapter implementation methods *********** */

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public int getCount() {
        return urls.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    // 配合Adapter的currentItem字段进行设置。
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this repeatedly for the same page. This check makes the zoom reset and
        // the listener fire once per actual page change.
        if (selectedPosition != position) {
            // The container must be a GalleryViewPager, or the cast throws ClassCastException.
            GalleryViewPager galleryViewPager = (GalleryViewPager) container;
            if (galleryViewPager.touchImage != null)
                galleryViewPager.touchImage.resetZoom();

            selectedPosition = position;
            if (listener != null)
                listener.onPageSelected(selectedPosition);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnPageSelectedListener {
        public void onPageSelected(int position);
    }
}
