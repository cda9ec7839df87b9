/*
 * Builds one ViewPagerItemView per MyImage and keeps created views in a map keyed by position. A
 * position seen again reuses its cached view and just calls reloadImage. destroyItem only blanks
 * the image and never removes the view from the container or the cache. So views live for the
 * adapter's lifetime, and instantiateItem and destroyItem work as a pair of reload and clear. Page
 * state is not saved or restored.
 */
package com.zc.molihealth.viewpage;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zc.molihealth.ui.bean.MyImage;

import java.util.HashMap;
import java.util.List;

public class ImageListPagerAdapter extends PagerAdapter {

    private HashMap<Integer, ViewPagerItemView> itemViews;
    private Context context;
    private List<MyImage> images;

    public ImageListPagerAdapter(Context context, List<MyImage> images) {
        this.context = context;
        this.images = images;
        this.itemViews = new HashMap<>();

    }

    @Override
    public Object instantiateItem(View container, int position) {
        ViewPagerItemView imageView = null;
        // Positions above the image count wrap by modulo: with 5 images, position 7 shows image 2.
        // Position 5 is not above 5 and is handled below.
        int showPostion = position;

        // 位置超出图片数量时取模
        if (showPostion > images.size()) {
            showPostion = showPostion % images.size();
        }


        if (itemViews.containsKey(showPostion)) {
            imageView = itemViews.get(showPostion);
            imageView.reloadImage();
        } else {
            imageView = new ViewPagerItemView(context);

            try {

                // A position equal to the count maps to 0, so with 5 images position 5 shows image
                // 0.
                if (position == images.size()) {
                    showPostion = position % images.size();
                }
                imageView.setData(images.get(showPostion), showPostion);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only positions up to the count are cached and attached; larger ones are returned
            // without being added to the pager.
            if (position <= images.size()) {
                itemViews.put(position, imageView);
                ((ViewPager) container).addView(imageView);
            }

        }

        return imageView;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {
    }

    /**
     * Only clears the drawable. The view stays attached and cached, so instantiateItem later finds
     * it and reloads the image.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPagerItemView) object).clearImage();
    }
}
