/*
 * Displays one banner page as a full-stretch ImageView and loads the page's string into it through
 * Glide with a placeholder. There is no click handling, and Glide's default disk caching is used.
 * UpdateUI writes to the view built by createView, so createView must run first.
 */
package com.zc.molihealth.ui.customview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zc.molihealth.R;

/**
 * Description 主页轮播图
 */

public class BannerImageHolder implements com.bigkoo.convenientbanner.holder.Holder<String> {
    private ImageView imageView;
    private Context context;

    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
        imageView = new ImageView(context);
        // Stored here, but UpdateUI loads with the context it is passed.
        this.context = context;
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        Glide.with(context)
                .load(data)
                .placeholder(R.mipmap.default_pic)
                .into(imageView);
    }
}
