/*
 * Shows Bluetooth device beans as rows with an icon, the device name and a connected or
 * not-connected label, and turns a tap on that label into a prompt text for a registered
 * ConnectListener. convert casts each item and delegates to convertItem. The listener is stored by
 * setOnConnectListener, starts as null and is called without a check inside the label's click
 * handler, so it has to be set before any label is tapped.
 */
package com.zc.molihealth.ui.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliBlueToothBean;

import java.util.List;

public class BlueDeviceAdapter extends KJAdapter {
    public BlueDeviceAdapter(AbsListView view, List<MoliBlueToothBean> mDatas) {
        super(view, mDatas, R.layout.item_blue_shebei);
    } private  ConnectListener listener = null;

    @Override
    public void convert(AdapterHolder holder, Object item, boolean isScrolling,int position) {
        convertItem(holder, (MoliBlueToothBean) item, isScrolling,position);
    }

    public void convertItem(AdapterHolder holder, final MoliBlueToothBean bean, boolean isScrolling, int position) {
        super.convert(holder, bean, isScrolling,position);
        ImageView ivBlueIcon = holder.getView(R.id.iv_blue_icon);
        TextView blueName = holder.getView(R.id.blue_name);
        final TextView blueState = holder.getView(R.id.blue_state);
        // With a null bean nothing is written, so the row's views keep whatever they held before.
        if (bean != null){
            ivBlueIcon.setBackgroundResource(R.mipmap.blue_icon_pressure);//设置图片各个数据
            blueName.setText(bean.getName());
            if (bean.isbind()) {
                blueState.setText("已连接");
            }else{
                blueState.setText("未连接");
            }
            blueState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String btName = bean.getName();
                    String msg;
                    // The bind flag is read again at tap time, so the prompt offers to disconnect
                    // or connect based on the state when the label is tapped, not when the row was
                    // bound.
                    if (bean.isbind()) {
                         msg = "是否与蓝牙设备【" + btName+ "】断开连接";
                    }else{
                        msg = "是否与蓝牙设备【" + btName+ "】连接";
                    }
                    listener.onConnectClick(bean,msg);
                }
            });
        }
    }


    public void setOnConnectListener(ConnectListener listener ){
        this.listener = listener;
    }
    /**
     * The receiver gets the tapped bean together with the ready-made prompt, and decides itself
     * whether to act on it.
     */
    public interface ConnectListener{
        public void onConnectClick(MoliBlueToothBean blueToothBean,String msg);
    }



}
