/*
 * Binds each avatar URL string to a list row and loads it with Glide into the row's ImageView,
 * cropped to a circle. convert casts the item to a String and passes it to loadAvatar, which runs
 * the base class binding first and then starts the image load with the context kept from the
 * constructor.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.circle.transform.CircleImageTransformation;

import java.util.Collection;

public class AvatarAdapter extends KJAdapter {

    /**
     * Kept for Glide.with in loadAvatar; the base constructor receives only the list view, the
     * data and the layout.
     */
    private Context context;
    public AvatarAdapter(Context context,AbsListView view, Collection<String> mDatas) {
        super(view, mDatas, R.layout.item_plan_head);
        this.context = context;
    }

    @Override
    public void convert(AdapterHolder holder, Object item, boolean isScrolling,int position) {
        String url = (String) item;

        loadAvatar(holder,url, isScrolling,position);
    }

    public void loadAvatar(AdapterHolder holder, final String url, boolean isScrolling, int position) {
        super.convert(holder, url, isScrolling,position);
        ImageView ivHeadImage = holder.getView(R.id.iv_head_Image);
        // The placeholder image shows until the load finishes, and DiskCacheStrategy.ALL lets
        // later binds of the same URL be served from Glide's disk cache.
        com.bumptech.glide.Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.user)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleImageTransformation(context)})
                .into(ivHeadImage);
    }
}
