/*
 * Shows the picked picture files for a post in a grid, with one entry whose File has an empty path
 * acting as the "add picture" tile. Each other entry shows its image via Glide and a delete button
 * that reports the item's position to OnPictureDeleteListener; how the list changes afterwards is
 * up to the listener.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;

import java.io.File;
import java.util.List;

public class ReleasePictureAdapter extends KJAdapter {

    private Context context;
    private OnPictureDeleteListener listener;
    /**
     * listener may be null, in which case delete taps are ignored.
     */
    public ReleasePictureAdapter(Context context,AbsListView view, List<File> mDatas, OnPictureDeleteListener listener) {
        super(view, mDatas, R.layout.item_release_picture);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void convert(AdapterHolder holder, Object item, boolean isScroll, int position) {
        // Every data item must be a File for this cast.
        bindPicture(holder,(File)item, isScroll, position);
    }

    public void bindPicture(AdapterHolder holder, File file, boolean isScroll, final int position){
        super.convert(holder, file, isScroll, position);
        ImageView image = (ImageView) holder.getView(R.id.ib_img);
        RelativeLayout addView = (RelativeLayout) holder.getView(R.id.rl_add_pic);
        TextView picNumText = (TextView) holder.getView(R.id.tv_pic_number);
        ImageView deletePic = (ImageView) holder.getView(R.id.iv_delete_pic);
        if(file!=null){
            String path = file.getPath();
            // An empty path marks the add tile, whose counter shows getCount() over 6; getCount
            // includes the tile itself, so three pictures plus the tile read "4/6".
            if(path.equals("")){
                addView.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                deletePic.setVisibility(View.GONE);
                picNumText.setText(getCount()+"/"+"6");
            }else{
                addView.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                deletePic.setVisibility(View.VISIBLE);
                Glide.with(context).load(path).into(image);
                // A new listener is set on each bind so a recycled view reports the position it
                // currently shows, not the one it was created for.
                deletePic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onDeleteClick(v, position);
                    }
                });
            }

        }
    }

    public interface OnPictureDeleteListener {
        void onDeleteClick(View v, int position);
    }
}
