/*
 * Lists a user's saved shipping addresses in a swipeable RecyclerView and opens the address edit
 * screen from each row. Each bind turns the province, city and area codes into names through
 * MoliWeather.getAddressEx, marks the default address with a colored prefix, and stores the
 * position as the row's tag for the click listener. The constructor loads the current user once
 * into a ShopHttp request object. Each tap on a row's edit view copies that row's fields into the
 * same object and passes it to MoliAddGoodsAddress. Swipe support follows the same attach, detach
 * and callback pattern as the other slide adapters.
 */
package com.zc.molihealth.ui.widget.slide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliAddGoodsAddress;
import com.zc.molihealth.ui.bean.MoliAddressBean;
import com.zc.molihealth.ui.bean.MoliWeather;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

public class AddressSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, SwipeItemTouchHelper.SwipeCallback {

    public interface OnAddressClickListener {
        /**
         * Gets the tapped row, its position as a decimal string and the swipe flag last set
         * through setSwipeEnabled.
         */
        void onItemClick(View view, String position, boolean swipeEnable);
    }

    private static final int VIEW_TYPE_ONE = 0xb;
    private static final int VIEW_TYPE_TWO = 0x16;

    private boolean swipeEnabled = false;
    private OnAddressClickListener itemClickListener = null;

    private RecyclerView recyclerView;
    private SwipeItemTouchHelper swipeTouchHelper;
    private List<MoliAddressBean> addresses;

    private Context context;

    /**
     * Shared by every row: each edit tap overwrites its address fields, while userid and sign stay
     * as they were set in the constructor.
     */
    private ShopHttp shopHttp;

    public AddressSelectAdapter(Context context,List<MoliAddressBean> addresses) {
        this.addresses = addresses;
        this.context = context;
        // The user id and sign are read once here, so if the user changes later, this adapter does
        // not see it.
        User user = UserUtils.getUser(context);
        shopHttp = new ShopHttp();
        shopHttp.setUserid(user.getUserid());
        shopHttp.setSign(user.getSign());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_slide_address_select, parent, false);
        // Clicks on the row itself go to onClick; the edit view gets its own listener during bind.
        itemView.setOnClickListener(this);
        return new AddressViewHolder(itemView);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (String) v.getTag(), swipeEnabled);
        }
    }

    public void setOnItemClickListener(OnAddressClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AddressViewHolder vh = (AddressViewHolder) holder;
        MoliAddressBean addressBean = addresses.get(position);
        // The area code is optional: a null or empty value stays 0, while a non-empty value must
        // parse as an int or NumberFormatException is thrown.
        int mem_area = 0;
        if(addressBean.getMem_area()!=null&&addressBean.getMem_area().length()>0){
            mem_area = Integer.parseInt(addressBean.getMem_area());
        }
        // Province and city have no such fallback, so null, empty or non-numeric codes throw here;
        // the result is read at indices 0 to 2 and joined with spaces before the street text,
        // giving "province city area street".
        String[] address = new MoliWeather().getAddressEx(context,Integer.parseInt(addressBean.getMem_province()),
                Integer.parseInt(addressBean.getMem_city()),mem_area);
        String address_text = address[0]+" "+address[1]+" "+address[2]+" "+addresses.get(position).getAddress();
        // Isdefault is parsed as an int, and only the value 1 marks the default address.
        if(Integer.parseInt(addresses.get(position).getIsdefault())==1){
            String text = "[默认地址]"+address_text;
            // The span length comes from the prefix itself, 6 characters, so only the prefix is
            // colored and the address after it keeps the view's normal color.
            int length = "[默认地址]".length();
            SpannableStringBuilder style=new SpannableStringBuilder(text);
            // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted right after the prefix would also take
            // the color, while text inserted before it would not.
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.my_person_gold)),0,length,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            vh.addressView.setText(style);
        }else {
            vh.addressView.setText(address_text);
        }
        vh.nameView.setText(addresses.get(position).getMem_name());
        vh.phoneView.setText(addresses.get(position).getMem_mobile());
        // Read back by onClick and passed to the listener as the position string.
        vh.itemView.setTag("" + position);
        // The edit view handles its own tap, so tapping it opens the edit screen rather than
        // reaching the row listener; the row's data is read from the current list when the tap
        // happens.
        vh.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopHttp.setId(addresses.get(position).getId());
                shopHttp.setMem_name(addresses.get(position).getMem_name());
                shopHttp.setMem_mobile(addresses.get(position).getMem_mobile());
                // Province, city and isdefault are parsed without fallback here as well, while the
                // area gets the same 0 default as in the bind.
                shopHttp.setMem_province(Integer.parseInt(addresses.get(position).getMem_province()));
                shopHttp.setMem_city(Integer.parseInt(addresses.get(position).getMem_city()));
                String area = addresses.get(position).getMem_area();
                shopHttp.setMem_area(area != null && area.length() > 0 ? Integer.parseInt(area) : 0);
                shopHttp.setAddress(addresses.get(position).getAddress());
                shopHttp.setIsdefault(Integer.parseInt(addresses.get(position).getIsdefault()));
                Intent intent = new Intent(context, MoliAddGoodsAddress.class);
                Bundle bundle = new Bundle();
                // The filled request goes in as a Serializable under "userShop", and data_type "1"
                // is added alongside as a plain String extra.
                bundle.putSerializable("userShop",shopHttp);
                intent.putExtras(bundle);
                intent.putExtra("data_type","1");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        swipeTouchHelper = new SwipeItemTouchHelper(this.recyclerView.getContext(), this);
        // Built on every attach because it needs this RecyclerView; detach removes it and clears
        // the field.
        this.recyclerView.addOnItemTouchListener(swipeTouchHelper);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (swipeTouchHelper != null) {
            recyclerView.removeOnItemTouchListener(swipeTouchHelper);
            swipeTouchHelper = null;
        }
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public int getSwipeWidth(RecyclerView.ViewHolder holder) {
        // width of the second child, or 0 if the item isn't a two-child LinearLayout
        if (holder.itemView instanceof LinearLayout) {
            ViewGroup vg = (ViewGroup) holder.itemView;
            if (vg.getChildCount() == 2) {
                View hiddenView = vg.getChildAt(1);
                // Declared width, not measured, so the hidden view needs a fixed size for a
                // positive result.
                return hiddenView.getLayoutParams().width;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder findViewHolder(View view) {
        // Uses the RecyclerView stored on attach, so the adapter must be attached before the
        // helper calls this or findChildView.
        return recyclerView.getChildViewHolder(view);
    }

    @Override
    public View findChildView(float x, float y) {
        return recyclerView.findChildViewUnder(x, y);
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public void setAddresses(List<MoliAddressBean> addresses) {
        // Replaces the list without notifying RecyclerView; the caller needs to call
        // notifyDataSetChanged or a similar method afterwards for rows to refresh.
        this.addresses = addresses;
    }

    class AddressViewHolder extends RecyclerView.ViewHolder {

        TextView editView,nameView,phoneView,addressView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            editView = (TextView) itemView.findViewById(R.id.tv_edit);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            phoneView = (TextView) itemView.findViewById(R.id.tv_phonenumber);
            addressView = (TextView) itemView.findViewById(R.id.tv_address);
        }

    }
}
