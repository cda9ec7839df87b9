/*
 * Binds play mode items to rows that show a mode image and a selection icon. Images come from each
 * item's callback URL and are loaded through one KJBitmap held by the adapter. How an image is
 * loaded depends on whether the list is scrolling.
 */
package com.zc.molihealth.ui.adapter;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.zc.moli.lib.kjframe.KJBitmap;
import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliPlayModeBean;

import java.util.Collection;
import java.util.List;

public class PlayModeAdapter extends KJAdapter {

    /**
     * A single loader shared by every row of this adapter.
     */
    private final KJBitmap bitmapHelper = new KJBitmap();

    public PlayModeAdapter(AbsListView view, List<MoliPlayModeBean> mDatas) {
        super(view, mDatas, R.layout.item_play_mode);
    }

    @Override
    public void convert(AdapterHolder helper, Object item, boolean isScrolling, int position) {
        bindMode(helper, (MoliPlayModeBean) item, isScrolling, position);
    }

    public void bindMode(AdapterHolder holder, final MoliPlayModeBean modeInfo, boolean isScrolling, int position) {
        super.convert(holder, modeInfo, isScrolling, position);
        ImageView modeImage = (ImageView) holder.getView(R.id.iv_icon_play);
        ImageView select = (ImageView) holder.getView(R.id.item_rb_play);


        if (modeInfo != null) {
            // No image request is made when the URL is null or empty, so the image view keeps what
            // it already showed.
            if (modeInfo.getCallback_url() != null && modeInfo.getCallback_url().length() > 0) {
                // While scrolling, displayCacheOrDefult is used with the user icon as the default;
                // at rest, display is called with a 480 by 800 size and the same default.
                if (isScrolling) {
                    bitmapHelper.displayCacheOrDefult(modeImage, modeInfo.getCallback_url(), R.mipmap.user);
                } else {
                    bitmapHelper.display(modeImage, modeInfo.getCallback_url(), 480, 800, R.mipmap.user);
                }
            }
            select.setImageResource(R.mipmap.icon_select_click);
            select.setImageResource(R.mipmap.icon_select);
        }

    }

    @Override
    public void refresh(Collection collection) {
        super.refresh(collection);
    }

    /**
     * Returns the adapter's own mDatas collection.
     */
    public Collection<MoliPlayModeBean> getModes() {
        return mDatas;
    }
}
