/*
 * Displays one banner page as an ImageView and reports taps on it with the page's position.
 * createView builds a full-stretch ImageView. UpdateUI loads the page's string into it through
 * Glide, caching on disk and showing a placeholder until the load finishes. It then routes clicks
 * to the OnItemClickListener given to the constructor. UpdateUI uses the view made by createView,
 * so createView must run first.
 */
package com.zc.molihealth.ui.customview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.callback.OnItemClickListener;

/**
 * Description 轮播Holder处理器
 */

public class BannerClickHolder implements com.bigkoo.convenientbanner.holder.Holder<String> {

    /**
     * Set only in createView, so each holder instance drives exactly one page view.
     */
    private ImageView imageView;
    private OnItemClickListener clickListener;

    /**
     * The listener is called without a null check, so a non-null one is needed before any page is
     * tapped.
     */
    public BannerClickHolder(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
        imageView = new ImageView(context);
        imageView.setFitsSystemWindows(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, final int position, String data) {
        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized result on disk,
        // so revisiting a page avoids a new download.
        Glide.with(context)
                .load(data)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.default_pic)
                .into(imageView);
        // The listener is replaced on every update so a tap reports the position last bound to
        // this view, which the final parameter captures.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v,position);
            }
        });
    }
}
