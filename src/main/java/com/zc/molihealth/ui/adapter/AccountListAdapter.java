/*
 * Fills a ListView with one row per account, showing avatar, name, phone, the latest weight and
 * blood pressure readings, and the date of each reading. getView reuses recycled rows through a
 * holder kept in the view tag, so the lookups by id run only when a row is first inflated. The
 * list given to the constructor or to setAccounts is held by reference, and getCount and getView
 * read it directly, so it must be non-null whenever the list is drawn.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliAccountBean;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    /**
     * Used both to inflate rows and as the Glide request context.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<MoliAccountBean> accounts;

    public AccountListAdapter (Context context,List<MoliAccountBean> accounts){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.accounts = accounts;
    }
    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder viewHolder =null;
        // position must lie in 0..size-1 of the current list, which is what getCount reports to
        // the ListView.
        MoliAccountBean account = accounts.get(position);

        // A null convertView means no recycled row is available, so a new row and holder are
        // built; otherwise the holder saved in the tag is reused.
        if(convertView == null){
            convertView = View.inflate(context,R.layout.item_my_account,null);
            viewHolder = new AccountViewHolder();
            viewHolder.nameText=(TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.phoneText=(TextView)convertView.findViewById(R.id.tv_phone_number);
            viewHolder.avatar=(ImageView)convertView.findViewById(R.id.iv_icon_account);
            viewHolder.weightTimeText=(TextView)convertView.findViewById(R.id.tv_weight_time);
            viewHolder.weightText=(TextView)convertView.findViewById(R.id.tv_weight_num);
            viewHolder.xueyaText=(TextView)convertView.findViewById(R.id.tv_xueya_num);
            viewHolder.xueyaTimeText=(TextView)convertView.findViewById(R.id.tv_xueya_time);
            // Storing the holder in the tag is what lets the else branch recover it on recycled
            // rows.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (AccountViewHolder) convertView.getTag();
        }

        // The image is set on both branches because a recycled row may still show the previous
        // account's avatar; null or empty picture values fall back to the bundled user icon, which
        // is also the placeholder while Glide loads and caches the remote one.
        if (StringUtils.isEmpty(account.getMem_headpic())) {
            viewHolder.avatar.setImageResource(R.mipmap.user);
        }else {
            Glide.with(context).load(account.getMem_headpic()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.user).into(viewHolder.avatar);

        }
        viewHolder.phoneText.setText(account.getMem_mobile());
        viewHolder.nameText.setText(account.getMem_name());
        viewHolder.weightText.setText(account.getWeight());
        // Shown as "sbp/dbp", or empty when neither value is recorded.
        viewHolder.xueyaText.setText(account.getBp_sbp()==null&&account.getBp_dbp()==null ? "" : account.getBp_sbp()+"/"+account.getBp_dbp());
         // A non-empty date keeps the six characters at indices 5 to 10, so it must be at least 11
         // characters long; null or empty values are passed through, which clears text left over
         // from a recycled row.
         if(account.getBp_date()!=null&&account.getBp_date().length()>0){
             viewHolder.xueyaTimeText.setText(account.getBp_date().substring(5, 11));
         }else{
             viewHolder.xueyaTimeText.setText(account.getBp_date());
         }

         // Same trimming rule as the blood pressure date, applied to the weight date.
         if(account.getWeight_date()!=null&&account.getWeight_date().length()>0){
            viewHolder.weightTimeText.setText(account.getWeight_date().substring(5,11));
         }else{
             viewHolder.weightTimeText.setText(account.getWeight_date());
         }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {

        // BaseAdapter returns 0 here, so every row shares one view type and any convertView can be
        // reused.
        return super.getItemViewType(position);
    }
    /**
     * Only swaps the reference; the visible rows change after the caller triggers a redraw such as
     * notifyDataSetChanged.
     */
    public void setAccounts(List<MoliAccountBean> accounts) {
        this.accounts = accounts;
    }
    class AccountViewHolder{
        public TextView nameText , phoneText , weightText,
                        xueyaText ,weightTimeText, xueyaTimeText;
        public ImageView avatar;
    }
}
