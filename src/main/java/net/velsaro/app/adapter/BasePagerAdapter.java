/*
 * Pages through a list of URL strings inside a GalleryViewPager and leaves building each page view
 * to subclasses, which return the view itself as the page key. Each time the pager reports a new
 * primary page, the adapter resets the zoom of the pager's current touch image and then tells a
 * registered listener. It keeps no paging state across recreation, and the container it is given
 * must be a GalleryViewPager.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.velsaro.app.widget.GalleryViewPager;

public class BasePagerAdapter extends android.support.v4.view.PagerAdapter {

    protected final List<String> urls;
    protected OnPageSelectedListener listener;
    protected final Context context;
    /**
     * Starts at -1, which no page position equals, so the first setPrimaryItem call always resets
     * and notifies.
     */
    protected int currentPosition = -1;

    public BasePagerAdapter() {
        this.urls = null;
        this.context = null;
    }

    public BasePagerAdapter(Context context, List<String> urls) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because subclasses return the page view itself as the key object.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this repeatedly for the same page, so the check limits the reset and the
        // listener call to real page changes.
        if (currentPosition != position) {
            GalleryViewPager viewPager = (GalleryViewPager) container;
            if (viewPager.touchImage != null) {
                viewPager.touchImage.reset();
            }
            currentPosition = position;
            if (this.listener != null) {
                this.listener.onPageSelected(currentPosition);
            }
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    public void setListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int index);
    }
}
