/*
 * Shows image paths under a base URL and lets the user select or deselect them, up to a limit.
 * Each image is addressed as baseUrl + "/" + path, and that full string is what selectedPaths
 * holds. selectedPaths is supplied and read back by the caller through setSelectedPaths and
 * getSelectedPaths. A tap toggles membership. When the list is full, further additions are refused
 * and message 0x111 goes to the caller's handler. selectedPaths starts as null and is read on
 * every bind, so it must be set before the first bind.
 */
package com.zc.molihealth.ui.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;

import java.util.List;

public class ImageSelectAdapter extends KJAdapter {

    private Handler handler;
    private String baseUrl;
    private List<String> selectedPaths = null;
    /**
     * With the default of 0, every attempt to add an image is refused and goes to the handler
     * message.
     */
    private int maxSelectCount = 0;  //最大选择数量

    public ImageSelectAdapter(AbsListView view, List<String> mDatas, int itemLayoutId, String baseUrl) {
        super(view, mDatas, itemLayoutId);
        this.baseUrl = baseUrl;
    }

    @Override
    public void convert(AdapterHolder helper, final Object item, boolean b) {
        convertImage(helper, (String) item, b);
    }

    public void convertImage(final AdapterHolder helper, final String path, boolean b) {
        // Both images are reset to their defaults first, so an earlier bind of this holder leaves
        // neither a stale picture nor a stale check mark.
        helper.setImageResource(R.id.id_item_image, R.mipmap.pictures_no);
        helper.setImageResource(R.id.id_item_select, R.mipmap.picture_unselected);
        helper.setImageByUrl(R.id.id_item_image, baseUrl + "/" + path);

        final ImageView imageView = helper.getView(R.id.id_item_image);
        final ImageView selectView = helper.getView(R.id.id_item_select);

        // The tint is cleared here and put back below only if this path is selected, so the
        // highlight always matches selectedPaths.
        imageView.setColorFilter(null);

        imageView.setOnClickListener(new View.OnClickListener() {   //设置图片点击事件
            @Override
            public void onClick(View v) {

                //已经选择过该图片
                if (selectedPaths.contains(baseUrl + "/" + path)) {
                    selectedPaths.remove(baseUrl + "/" + path);
                    selectView.setImageResource(R.mipmap.picture_unselected);
                    imageView.setColorFilter(null);
                }
                //未选择该图片
                else {
                    // With a limit of 3 and 3 paths already held, 3 < 3 is false, so nothing is
                    // added and the handler is told instead.
                    if (selectedPaths.size() < maxSelectCount) {
                        selectedPaths.add(baseUrl + "/" + path);
                        selectView.setImageResource(R.mipmap.pictures_selected);
                        imageView.setColorFilter(Color.parseColor("#77000000"));
                    } else {
                        handler.sendEmptyMessage(0x111);
                    }
                }
            }
        });
        // This restores the selected look when a row is bound again for a path that was chosen
        // earlier.
        if (selectedPaths.contains(baseUrl + "/" + path)) {  //判断状态
            selectView.setImageResource(R.mipmap.pictures_selected);
            imageView.setColorFilter(Color.parseColor("#77000000"));
        }

    }

    /**
     * Replaces the inherited data list. The paths in it are relative to baseUrl.
     */
    public void setDatas(List<String> mDatas) {
        this.mDatas = mDatas;
    }

    /**
     * Selections are stored with the old base prefix, so after a change they no longer match the
     * new full strings and show as unselected.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    public void setSelectedPaths(List<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
