/*
 * Drives the home screen list, which holds two item types: a banner carousel and a grid of service
 * menu entries. convert casts each entity to MultipleItem and bindView routes it by view type;
 * each binder reads its list from the item's map under "banners" or "menus" and keeps that list in
 * a field. The adapter also serves as the banner's page-holder factory and its click callback, so
 * banner taps are resolved against the banners list from the latest bind. Menu taps are forwarded
 * with their slot index to the OnMenuClickListener, which must be set through
 * setOnMenuClickListener before any menu is tapped.
 */
package com.zc.molihealth.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.adapter.BaseMultiItemQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.moli.lib.kjframe.adapter.entity.MultiItemEntity;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliHealthReportResult;
import com.zc.molihealth.ui.MoliInsurance;
import com.zc.molihealth.ui.MoliStartLogin;
import com.zc.molihealth.ui.MoliStepDynamic;
import com.zc.molihealth.ui.bean.MoliBannerBean;
import com.zc.molihealth.ui.bean.MoliMenuBean;
import com.zc.molihealth.ui.bean.MultipleItem;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.callback.OnItemClickListener;
import com.zc.molihealth.ui.customview.BannerClickHolder;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeMultiItemAdapter extends BaseMultiItemQuickAdapter implements View.OnClickListener,com.bigkoo.convenientbanner.CBViewHolderCreator,OnItemClickListener {

    private Context context;
    private ConvenientBanner banner;

    /**
     * menuTitleIds, menuIconIds and menuItemIds are parallel arrays of ten entries: slot i of the
     * menu layout uses entry i of each, and is filled from the i-th menu bean.
     */
    private int[] menuTitleIds = new int[]{R.id.tv_menu_title, R.id.tv_menu_title1, R.id.tv_jsjy_title, R.id.tv_menu_title2,
                                           R.id.tv_menu_title3,  R.id.tv_menu_title4, R.id.tv_menu_title5, R.id.tv_menu_title6, R.id.tv_menu_title7, R.id.tv_menu_title11};
    private int[] menuIconIds = new int[]{R.id.iv_menu_icon, R.id.iv_menu_icon1, R.id.iv_jsjy_icon,R.id.iv_menu_icon2,
                                          R.id.iv_menu_icon3, R.id.iv_menu_icon4, R.id.iv_menu_icon5, R.id.iv_menu_icon6, R.id.iv_menu_icon7, R.id.iv_menu_icon11};
    private int[] menuItemIds = new int[]{R.id.rl_register, R.id.rl_phone_doctor, R.id.rl_jsjy, R.id.rl_disease_ency,
            R.id.rl_self_diagnosis, R.id.rl_consultation, R.id.rl_group_consultation, R.id.rl_expert, R.id.rl_accurate, R.id.rl_calldoctor};
    /**
     * Only four slots carry a description line, so only the first four beans get their describes
     * text shown.
     */
    private int[] menuInfoIds = new int[]{R.id.tv_menu_info,R.id.tv_menu_info1,R.id.tv_jsjy_info,R.id.tv_menu_info2};
    private OnMenuClickListener listener;
    private List<MoliMenuBean> menus;
    private List<MoliBannerBean> banners;
    private List<String> bannerImages;

    public HomeMultiItemAdapter(Context context, List data) {
        super(data);
        this.context=context;
        // These item types must match the cases in bindView.
        addItemType(MultipleItem.TYPE_BANNER, R.layout.view_main_health);
        addItemType(MultipleItem.TYPE_MENU, R.layout.view_menu);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, MultiItemEntity multiItemEntity) {
        // Every entity in the data list must be a MultipleItem, or this cast throws
        // ClassCastException.
        MultipleItem item = (MultipleItem)multiItemEntity;
        bindView(baseViewHolder, item);
    }
    protected void bindView(BaseViewHolder viewHolder, MultipleItem item ) {
        // View types other than banner and menu are left unbound.
        switch (viewHolder.getItemViewType()) {
            case MultipleItem.TYPE_BANNER:
                bindBanners(item,viewHolder);
                break;
            case MultipleItem.TYPE_MENU:
                bindMenus(item,viewHolder);
                break;
        }
    }

    @SuppressLint("NewApi")
    private void bindBanners(MultipleItem item, BaseViewHolder viewHolder) {
        // The map value must be a List of MoliBannerBean; it is kept in the field so onItemClick
        // can look up the bean for a tapped page.
        banners =(List<MoliBannerBean>) item.getMapObjects().get("banners");

        if(banners!=null){
            // The image list is reused and cleared, so a rebind replaces the pages instead of
            // appending to the old ones.
            if(bannerImages == null ) bannerImages = new ArrayList<String>();
            else bannerImages.clear();
            if(banners.size()>0){
                for(MoliBannerBean bean : banners){
                    bannerImages.add(bean.getBanner_src());
                }
            }
            banner=(ConvenientBanner)viewHolder.getView(R.id.convenientBanner);
            // Passing this as the holder creator makes createHolder supply each page's
            // BannerClickHolder, which reports taps back to onItemClick.
            banner.setPages(this,bannerImages).setPageIndicator(new int[]{R.mipmap.icon_point, R.mipmap.icon_point_pre})
                                        .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
            // Auto-scrolling starts on every bind, advancing one page each 5000 ms.
            banner.startTurning(5000L);
        }
    }

    private void bindMenus(MultipleItem item,BaseViewHolder viewHolder) {
        menus =  (List<MoliMenuBean>) item.getMapObjects().get("menus");
        if(menus!=null){
            if(menus.size()>0){
                int index =0;
                for(MoliMenuBean bean : menus){
                    // At most ten beans are shown because there are ten slots; further beans are
                    // ignored.
                    if(index>=menuIconIds.length) break ;
                    if(index < menuInfoIds.length) viewHolder.setText(menuInfoIds[index],bean.getDescribes());
                    viewHolder.setText(menuTitleIds[index],bean.getService_name());
                    ImageView icon = (ImageView) viewHolder.getView(menuIconIds[index]);
                    Glide.with(context).load(bean.getService_image()).diskCacheStrategy(DiskCacheStrategy.ALL).into(icon);
                    // All slot containers share this adapter as click listener; onClick maps the
                    // clicked id back to its slot index.
                    viewHolder.getView(menuItemIds[index]).setOnClickListener(this);
                    // Slots 1, 2 and 4 each have an extra badge image, loaded from the bean's vip
                    // image and then made visible.
                    if(index ==1){
                        ImageView openPhoneIcon = (ImageView) viewHolder.getView(R.id.iv_openphone_state);
                        Glide.with(context).load(bean.getVip_image()).diskCacheStrategy(DiskCacheStrategy.ALL).into(openPhoneIcon);
                        viewHolder.getView(R.id.iv_openphone_state).setVisibility(View.VISIBLE);
                    }else if(index ==2){
                        ImageView openQuanYiIcon = (ImageView) viewHolder.getView(R.id.iv_openjsjy_state);
                        Glide.with(context).load(bean.getVip_image()).diskCacheStrategy(DiskCacheStrategy.ALL).into(openQuanYiIcon);
                        viewHolder.getView(R.id.iv_openjsjy_state).setVisibility(View.VISIBLE);
                    }else if(index==4){
                        ImageView openDuiHuanIcon = (ImageView)viewHolder.getView(R.id.iv_opendhzy_state);
                        Glide.with(context).load(bean.getVip_image()).diskCacheStrategy(DiskCacheStrategy.ALL).into(openDuiHuanIcon);
                        viewHolder.getView(R.id.iv_opendhzy_state).setVisibility(View.VISIBLE);
                    }
                    index++;
                }
            }
        }
    }

    @Override
    public Object createHolder() {
        return createAdapterDelegate();
    }

    public BannerClickHolder createAdapterDelegate() {
        return new BannerClickHolder(this);
    }

    @Override
    public void onItemClick(View v, int position) {
        // position indexes the banners list from the latest bind; jump type 4 opens the insurance
        // screen, 2 opens the report page, 3 opens the step screen, and any other value does
        // nothing.
        if(banners!=null){
            if(banners.size()>0){
                MoliBannerBean bean = banners.get(position);
                if(bean !=null){
                    if(bean.getJump_type()==4){
                      User user = UserUtils.getUser(context);
                      // The screen opens only when isLogin returns true; context must be a
                      // KJActivity for this cast to succeed.
                      if (UserUtils.isLogin(MoliStartLogin.class, (KJActivity)context,user)==true){
                          Intent twoTimesAddPolicy = new Intent(mContext, MoliInsurance.class);
                          mContext.startActivity(twoTimesAddPolicy);
                      }
                    }else if(bean.getJump_type()==2){
                        // A report page opens only when the banner has a non-empty url, passing
                        // url and title as extras.
                        if(bean.getBanner_url().length()>0){
                            Intent intent = new Intent(mContext,MoliHealthReportResult.class);
                            intent.putExtra("url", bean.getBanner_url());
                            intent.putExtra("title",bean.getBanner_title());
                            mContext.startActivity(intent);
                        }
                    }else if(bean.getJump_type()==3){
                        User user = UserUtils.getUser(context);
                        if (UserUtils.isLogin(MoliStartLogin.class, (KJActivity)context,user)==true){
                            Intent intent = new Intent();
                            // The user id is turned into a string, and key_time takes the first
                            // ten characters of DateUtils.getCurrentTime().
                            intent.putExtra("key_userid", user.getUserid() + "");
                            intent.putExtra("key_username", user.getMem_name());
                            intent.putExtra("key_headpic", user.getMem_headpic());
                            intent.putExtra("key_time", DateUtils.getCurrentTime().substring(0, 10));
                            intent.setClass(context, MoliStepDynamic.class);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemTextClick(View v, String msg) {

    }

    @Override
    public void onClick(View v) {
        // Linear search over the ten ids; the found index i is also the position in menus, since
        // slot i was filled from bean i. listener must be non-null here, and menus is the list
        // from the latest bind.
        for(int i=0;i<menuItemIds.length;i++){
            if(v.getId()==menuItemIds[i]){
                listener.onMenuClick(v, menus, i);
                break;
            }
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener){
        this.listener = onMenuClickListener;
    }

    public interface OnMenuClickListener{
        void onMenuClick(View v, List<MoliMenuBean> menus, int position);
    }

    /**
     * Returns null until a banner item has been bound.
     */
    public ConvenientBanner getBanner() {
        return banner;
    }


}
