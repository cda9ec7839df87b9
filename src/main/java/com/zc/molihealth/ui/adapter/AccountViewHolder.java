/*
 * Caches the views of one account row for a RecyclerView. The constructor looks up each child view
 * once by id, so binding code can set the name, phone, icon and measurement texts without
 * searching the layout again. The fields are package-private, so adapter code in this package
 * fills them directly.
 */
package com.zc.molihealth.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

class AccountViewHolder extends RecyclerView.ViewHolder {

    ImageView iconImage;
    TextView nameText;
    TextView phoneText;
    TextView weightText;
    TextView weightTimeText;
    TextView xueyaText;
    TextView xueyaTimeText;

    public AccountViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        phoneText = (TextView) itemView.findViewById(R.id.tv_phone_number);
        iconImage = (ImageView) itemView.findViewById(R.id.iv_icon_account);
        weightTimeText = (TextView) itemView.findViewById(R.id.tv_weight_time);
        weightText = (TextView) itemView.findViewById(R.id.tv_weight_num);
        xueyaText = (TextView) itemView.findViewById(R.id.tv_xueya_num);
        xueyaTimeText = (TextView) itemView.findViewById(R.id.tv_xueya_time);
    }
}
