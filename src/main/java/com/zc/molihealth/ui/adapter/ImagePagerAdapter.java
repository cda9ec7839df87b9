/*
 * Pages through a list of image URLs, creating one UrlTouchImageView per page with the given touch
 * listener and a tap callback. setPrimaryItem gives the GalleryViewPager the current page's image
 * view, so the container must be a GalleryViewPager and each page object a UrlTouchImageView.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.zc.molihealth.ui.customview.TouchImageView;
import com.zc.molihealth.ui.customview.UrlTouchImageView;
import com.zc.molihealth.viewpage.GalleryViewPager;
import com.zc.molihealth.viewpage.UrlPagerAdapter;

import java.util.List;

public class ImagePagerAdapter extends UrlPagerAdapter {

    private Bitmap placeholderBitmap;
    private TouchImageView.ImageTouchListener touchListener;
    private ImageClickListener clickListener = null;

    /**
     * With this constructor touchListener stays null, and that null is passed on to every page.
     */
    public ImagePagerAdapter(Context context, List<String> urls) {
        super(context, urls);
    }

    public interface ImageClickListener {
        void onImageClick();
    }

    public ImagePagerAdapter(Context context, List<String> urls, TouchImageView.ImageTouchListener touchListener) {
        super(context, urls);
        this.touchListener = touchListener;
    }

    public void setOnImageClickListener(ImageClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Runs when the current page changes. It points the pager's touchImage at the visible
        // page's image, so touch handling there works on that page.
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).touchImage = ((UrlTouchImageView) object).getImageView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UrlTouchImageView mImageView = new UrlTouchImageView(context);
        mImageView.setUrl(urls.get(position));
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        mImageView.setTouchListener(touchListener);
        // The same listener is registered through both setters of the page view.
        mImageView.setImageTouchListener(touchListener);
        //点击事件
        mImageView.getmImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              clickListener.onImageClick();
            }
        });
        // The page is added at index 0 and also returned as the key object, which setPrimaryItem
        // later casts back to UrlTouchImageView.
        container.addView(mImageView, 0);
        return mImageView;
    }

}
