/*
 * Lists uploaded check-up records in a RecyclerView, each showing a trimmed creation time,
 * optional text and an optional grid of pictures. There is a single view type, so
 * onCreateViewHolder always builds an UploadViewHolder from item_upload_check, and
 * onBindViewHolder casts to it and hands the bean to bindItem. Tapping a picture opens ImagePager
 * at that picture, passing the tapped view's measured size.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zc.molihealth.R;
import com.zc.molihealth.ui.ImagePager;
import com.zc.molihealth.ui.bean.ImageSize;
import com.zc.molihealth.ui.bean.MoliUploadCheckBean;
import com.zc.molihealth.ui.circle.widgets.MultiImageView;

import java.util.List;

public class UploadCheckRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<MoliUploadCheckBean.DatalistBean> data;
    private  Context context;

    /**
     * The single constant gives ordinal 0, so getItemViewType returns 0 for every position.
     */
    public enum ITEM_TYPE {
        LAYOUT_REPORT,
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE.LAYOUT_REPORT.ordinal();
    }


    public UploadCheckRecyclerAdapter(Context context, List<MoliUploadCheckBean.DatalistBean> data) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.data = data;
    }

    /**
     * Only swaps the reference; the caller has to notify the adapter for the change to appear.
     */
    public void setData(List<MoliUploadCheckBean.DatalistBean> data){
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so onBindViewHolder is never called while data is null.
        return data == null ? 0 : data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UploadViewHolder(inflater.inflate(R.layout.item_upload_check, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoliUploadCheckBean.DatalistBean bean = data.get(position);
        bindItem((UploadViewHolder) holder, bean);
    }

    private void bindItem(UploadViewHolder holder, final MoliUploadCheckBean.DatalistBean bean) {
        final List<String> picPaths = bean.getPic_path();
        // Both visibility branches are set because holders are recycled between records with and
        // without pictures.
        if (picPaths != null && picPaths.size() > 0) {
            holder.imagesView.setVisibility(View.VISIBLE);
            holder.imagesView.setList(picPaths);
            // The click listener is replaced on each bind so it opens this record's pictures,
            // captured in picPaths.
            holder.imagesView.setOnItemClickListener(new MultiImageView.OnImageClickListener() {
                @Override
                public void onImageClick(View pView, int pPosition) {
                    ImageSize imageSize = new ImageSize(pView.getMeasuredWidth(), pView.getMeasuredHeight());
                    ImagePager.start(context, picPaths, pPosition, imageSize);
                }
            });
        } else {
            holder.imagesView.setVisibility(View.GONE);
        }

        // Keeps the eleven characters at indices 5 to 15, so create_time must be non-null and at
        // least 16 characters long.
        holder.timeText.setText(bean.getCreate_time().substring(5,16));
        // content must be non-null; empty text hides the view.
        if(bean.getContent().length()==0){
            holder.contentText.setVisibility(View.GONE);
        }else{
            holder.contentText.setText(bean.getContent());
            // Visibility is restored because a recycled holder may have been hidden by an earlier
            // empty record.
            holder.contentText.setVisibility(View.VISIBLE);
        }
    }

    public static class UploadViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView contentText;
        MultiImageView imagesView;
            UploadViewHolder(View view) {
            super(view);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            contentText = (TextView) view.findViewById(R.id.tv_content);
            imagesView = (MultiImageView) view.findViewById(R.id.multiImagView);
        }
    }
}
