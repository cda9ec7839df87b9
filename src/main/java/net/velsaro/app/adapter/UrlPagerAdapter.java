/*
 * Shows one zoomable image per URL, creating a UrlTouchImageView for each page and pointing the
 * GalleryViewPager's touchImage at the image of the page now in front.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import net.velsaro.app.widget.GalleryViewPager;
import net.velsaro.app.widget.TouchImageView;
import net.velsaro.app.widget.UrlTouchImageView;

public class UrlPagerAdapter extends BasePagerAdapter {

    private TouchImageView.TouchImageListener imageListener;

    public UrlPagerAdapter(Context context, List<String> urls, TouchImageView.TouchImageListener listener) {
        super(context, urls);
        this.imageListener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Calling super first lets it reset the previous page's image before touchImage is
        // switched to the new page's image.
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).touchImage = ((UrlTouchImageView) object).getImageView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UrlTouchImageView imageView = new UrlTouchImageView(context);
        imageView.setUrl(urls.get(position));
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        imageView.setListener(this.imageListener);
        // The view itself is returned as the page key, which matches the equality check in
        // isViewFromObject.
        container.addView(imageView, 0);
        return imageView;
    }
}
