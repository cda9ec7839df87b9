/*
 * Shows delivery addresses as list rows, each with name, phone, region names plus street, and a
 * default-address marker. Each row's edit, delete and set-default buttons fill one shared ShopHttp
 * request and pass it, with the row position, to an AddressActionListener; the adapter does not
 * send anything itself. The constructor stamps the request with the current user's id and sign.
 * Row binding runs through the three-argument convert. The defaultIcon/defaultText fields remember
 * which row's views show the marker, so a later click can clear it. Deletion asks for confirmation
 * in a dialog first.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliAddressBean;
import com.zc.molihealth.ui.bean.MoliWeather;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * @Description: 收货地址适配器
 */

public class AddressAdapter extends BaseQuickAdapter {

    /**
     * The same list handed to the base adapter; the delete click only checks that it is non-empty.
     */
    private List<MoliAddressBean> addresses;
    private AddressActionListener listener;
    /**
     * One request object is shared by every row and action. Each action overwrites only the fields
     * it sets, so the others keep values from earlier actions: set-default writes just id and
     * isdefault.
     */
    private ShopHttp shopHttp;
    /**
     * Views of the row currently marked default, set during binding or by a set-default click, so
     * the old marker can be cleared without rebinding.
     */
    private ImageView defaultIcon;
    private TextView defaultText;

    /**
     * Rebuilt on every showDeleteDialog call; the button handlers read alertDialog to dismiss it.
     */
    private CustomDialog alertDialog;
    private CustomDialog.DialogBuilder dialog;


    /**
     * Forwards to bindItem, whose body is empty, so nothing is drawn on this path.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        MoliAddressBean bean= (MoliAddressBean) item;
        bindItem(helper,bean);
    }

    /**
     * The binding path that does the work, because it supplies the row position that the listener
     * callbacks need.
     */
    @Override
    public void convert(com.zc.moli.lib.kjframe.adapter.BaseViewHolder helper, Object item, int position) {
        MoliAddressBean bean= (MoliAddressBean) item;
        bindItemAt(helper,bean,position);
    }

    /**
     * UserUtils.getUser must return a user here, since its id and sign are read at once.
     */
    public AddressAdapter(Context mContext, List<MoliAddressBean> mDatas, AddressActionListener listener) {
        super(R.layout.item_person_goods_address,mDatas);
        this.mContext=mContext;
        this.addresses=mDatas;
        this.listener=listener;
        User user= UserUtils.getUser(mContext);

        shopHttp=new ShopHttp();
        shopHttp.setUserid(user.getUserid());
        shopHttp.setSign(user.getSign());
    }

    protected void bindItem(BaseViewHolder helper, final MoliAddressBean bean){

    }

    /**
     * Runs the base convert first, then fills the row. Province and city are parsed with no check,
     * so null or non-numeric text throws NumberFormatException; an empty or null area becomes 0.
     * For example, province "11", city "1101" and area "" become getAddressEx(ctx, 11, 1101, 0).
     * The three returned names are joined with spaces ahead of the street.
     */
    public void bindItemAt(com.zc.moli.lib.kjframe.adapter.BaseViewHolder helper, final MoliAddressBean bean, final int position){
        super.convert(helper, bean,position);

        final ImageView selectDefaultIcon= (ImageView) helper.getView(R.id.iv_select_default);
        final TextView selectDefaultText=(TextView)helper.getView(R.id.tv_select_default);

        if(bean!=null){
            int pro=Integer.parseInt(bean.getMem_province());
            int city=Integer.parseInt(bean.getMem_city());
            int area=0;
            if(bean.getMem_area()!=null&&bean.getMem_area().length()>0){
                area=Integer.parseInt(bean.getMem_area());
            }
            MoliWeather weather=new MoliWeather();
            // The address line reads indexes 0 to 2, so the returned array needs at least three
            // entries.
            String ins[]=weather.getAddressEx(mContext,pro,city,area);

            helper.setText(R.id.tv_name,bean.getMem_name())
                    .setText(R.id.tv_phonenumber,bean.getMem_mobile())
                    .setText(R.id.tv_address,ins[0]+" "+ins[1]+" "+ins[2]+" "+bean.getAddress());

            // An isdefault of "1" marks this row as default and records its views. Any other
            // number shows the "设为默认" action in grey.
            if(Integer.parseInt(bean.getIsdefault())==1){
                helper.setText(R.id.tv_select_default,"默认地址");
                selectDefaultText.setTextColor(mContext.getResources().getColor(R.color.my_person_gold));
                selectDefaultIcon.setSelected(true);
                defaultIcon=selectDefaultIcon;
                defaultText=selectDefaultText;
            }else{
                helper.setText(R.id.tv_select_default,"设为默认");
                selectDefaultText.setTextColor(mContext.getResources().getColor(R.color.black_6));
                selectDefaultIcon.setSelected(false);
            }
        }

        //编辑
        helper.getView(R.id.ll_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit copies every field of the bean into the shared request, using the same int
                // parsing and empty-area rule as binding.
                shopHttp.setId(bean.getId());
                shopHttp.setMem_name(bean.getMem_name());
                shopHttp.setMem_mobile(bean.getMem_mobile());
                shopHttp.setMem_province(Integer.parseInt(bean.getMem_province()));
                shopHttp.setMem_city(Integer.parseInt(bean.getMem_city()));
                shopHttp.setMem_area(bean.getMem_area()!=null&&bean.getMem_area().length()>0
                        ?Integer.parseInt(bean.getMem_area()):0);
                shopHttp.setAddress(bean.getAddress());
                shopHttp.setIsdefault(Integer.parseInt(bean.getIsdefault()));
                listener.onAddressEdit(shopHttp,position);
            }
        });

        //删除
        helper.getView(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the confirmation only while the list holds at least one entry.
                if(addresses.size()>0){
                    showDeleteDialog("是否删除该地址",bean,position);
                }
            }
        });

        //设为默认
        helper.getView(R.id.ll_select_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when this row is not already default. It clears the previously
                // recorded row, marks this one, records its views, and then sends id plus
                // isdefault=1.
                if(!selectDefaultIcon.isSelected()){
                    if(defaultText!=null&&defaultIcon!=null){
                        defaultText.setText("设为默认");
                        defaultText.setTextColor(mContext.getResources().getColor(R.color.black_6));
                        defaultIcon.setSelected(false);
                    }

                    selectDefaultText.setText("默认地址");
                    selectDefaultText.setTextColor(mContext.getResources().getColor(R.color.my_person_gold));
                    selectDefaultIcon.setSelected(true);
                    defaultIcon=selectDefaultIcon;
                    defaultText=selectDefaultText;

                    shopHttp.setId(bean.getId());
                    shopHttp.setIsdefault(1);
                    listener.onAddressSetDefault(shopHttp,position);
                }
            }
        });
    }

    /**
     * The dialog's positive slot holds "取消", which only dismisses. The negative slot holds "确定",
     * which writes the address id into the shared request, calls onAddressDelete with the row
     * position, and then dismisses. Touching outside does not close it.
     */
    private void showDeleteDialog(final String message, final MoliAddressBean addressBean, final int position) {
        dialog = new CustomDialog.DialogBuilder(mContext);
        dialog.setTitle("提示")
                .setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                }).setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        shopHttp.setId(addressBean.getId());
                        listener.onAddressDelete(shopHttp,position);
                        alertDialog.dismiss();
                    }
                }).setContentProvider(new CustomDialog.DialogContentProvider() {
            @Override
            public void provideContent(View parent) {
                // The message layout is added to the parent supplied by the dialog, and that
                // parent must be a LinearLayout for the cast to work.
                LinearLayout view1 = (LinearLayout) View.inflate(mContext,
                        R.layout.item_change_account_hint, null);
                TextView Tv1 = (TextView) view1.findViewById(R.id.message1);
                Tv1.setText(message);
                ((LinearLayout) parent).addView(view1, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

            }
        });
        alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Callbacks for the three row actions. Each receives the shared request object and the row
     * position.
     */
    public interface AddressActionListener{
        void onAddressEdit(ShopHttp shopHttp,int position);
        void onAddressDelete(ShopHttp shopHttp,int position);
        void onAddressSetDefault(ShopHttp shopHttp,int position);
    }
}
