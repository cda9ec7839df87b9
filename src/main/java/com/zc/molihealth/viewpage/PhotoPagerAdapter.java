/*
 * Shows one zoomable image per URL in a pager. Each page inflates item_pager_image, whose root is
 * treated as a FrameLayout holding a PhotoView. The page may add a centered ImageView of the
 * configured ImageSize, and always adds a loading spinner on top. Glide loads the URL into the
 * PhotoView and hides the spinner once the load either succeeds or fails. setUrls, setImageSize
 * and setActionListener should be called before pages are built, because instantiateItem reads all
 * three. Pages are removed from the container when destroyed, and no state is saved.
 */
package com.zc.molihealth.viewpage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.ImageSize;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter {

    /**
     * Starts as an empty list, and setUrls never stores null, so urls.get is safe for any position
     * below getCount.
     */
    private List<String> urls = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * A single field that is overwritten for every page built, so it only refers to the most
     * recently created page's extra view.
     */
    private ImageView centerImageView = null;
    private ImageActionListener actionListener = null;
    private ImageSize imageSize;

    public PhotoPagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
        if (imageLayout != null) {
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            // Taps call actionListener directly, so setActionListener must be called before the
            // user can tap.
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View v, float x, float y) {
                    actionListener.onTap();
                }
            });
            if (imageSize != null) {
                // Added after the PhotoView, so it is drawn above it. It is centered and cropped
                // to the given width and height.
                centerImageView = new ImageView(context);
                centerImageView.setLayoutParams(new FrameLayout.LayoutParams(imageSize.getWidth(), imageSize.getHeight(), Gravity.CENTER));
                centerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ((FrameLayout) imageLayout).addView(centerImageView);
            }
            // Added last, so the spinner sits on top of everything else in the page, centered at
            // its natural size.
            final ProgressBar spinner = new ProgressBar(context);
            spinner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            ((FrameLayout) imageLayout).addView(spinner);

            String imageUrl = urls.get(position);

            // Full disk caching keeps both the source and the resized result on disk.
            // thumbnail(0.1f) shows a tenth-size version while the full one loads, and default_pic
            // replaces it on error.
            Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.1f).error(R.mipmap.default_pic)
                    .into(new GlideDrawableImageViewTarget(imageView) {
                        @Override
                        public void onLoadStarted(Drawable loadedDrawable) {
                            super.onLoadStarted(loadedDrawable);
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable loadedDrawable) {
                            super.onLoadFailed(e, loadedDrawable);
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                      GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            spinner.setVisibility(View.GONE);
                        }
                    });


            // Index 0 puts the new page first among the container's children.
            view.addView(imageLayout, 0);
        }
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated layout views themselves, as returned by instantiateItem.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable p, ClassLoader c) {
    }

    public Parcelable saveState() {
        return null;
    }

    public void setUrls(List<String> urls) {
        // A null argument is ignored and the previous list is kept.
        if (urls != null)
            this.urls = urls;
    }

    public void setImageSize(ImageSize size) {
        imageSize = size;
    }

    public void setActionListener(ImageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface ImageActionListener {
        void onReset();

        void onTap();
    }
}
