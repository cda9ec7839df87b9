/*
 * Shows the user's devices as RecyclerView rows built from MoliDeviceDetailsBean.DevlistBean
 * items, with BaseQuickAdapter's position-aware convert handing each row to bindItem. For rows of
 * type 10 or 11, bindItem searches the paired devices held in deviceInfos. On a match it marks the
 * item bound, attaches the LsDeviceInfo and shows a connected or not-connected label based on
 * CalroviaDeviceManager's current connection. Rows with bind flag 1 show a bound label, and a row
 * tap goes to the ItemClickListener with its position, the selectable flag and the item.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.ui.bean.MoliDeviceDetailsBean;

import java.util.List;

public class DeviceListAdapter extends BaseQuickAdapter implements View.OnClickListener {
    private ItemClickListener listener;
    /**
     * Never reassigned in this class, so every click callback receives false.
     */
    private boolean selectable = false;
    private List<LsDeviceInfo> deviceInfos;

    /**
     * Overwritten at the start of each bindItem, so it holds the device that was connected when
     * the most recent row was bound.
     */
    private LsDeviceInfo connectedDevice;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // convertDevice has an empty body, so this path fills nothing in the row.
        convertDevice(baseViewHolder, (MoliDeviceDetailsBean.DevlistBean) o);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item, int position) {
        this.bindItem(helper, (MoliDeviceDetailsBean.DevlistBean) item, position);
    }

    /**
     * Paired devices are read only once, here. Later binds use this copy until setDeviceInfos
     * replaces the list. connectedDevice is read again on every bind.
     */
    public DeviceListAdapter(Context mContext, List<MoliDeviceDetailsBean.DevlistBean> list) {
        super(R.layout.item_slide_device_details, list);
        this.mContext = mContext;
        this.deviceInfos = CalroviaDeviceManager.peekInstance().getPairedDevices();
        connectedDevice = CalroviaDeviceManager.peekInstance().getDeviceInfo();
    }

    protected void convertDevice(BaseViewHolder holder, MoliDeviceDetailsBean.DevlistBean item) {
    }

    public void bindItem(BaseViewHolder helper, final MoliDeviceDetailsBean.DevlistBean item, final int position) {
        super.convert(helper, item, position);
        // sb_type must be a numeric string, or Integer.parseInt throws NumberFormatException; only
        // 10 and 11 get the paired-device lookup below.
        int type = Integer.parseInt(item.getSb_type());
        // 隐藏第三模块
        helper.setVisible(R.id.ll_delete, false);
        // Both views are hidden first because holders are recycled; the device-number text is
        // turned back on only for a type 10 or 11 row with a paired match.
        helper.setVisible(R.id.tv_device_num, false);
        connectedDevice = CalroviaDeviceManager.peekInstance().getDeviceInfo();
        if (item != null) {
            helper.setText(R.id.tv_device_name, item.getSb_name());
            // Glide loads the picture asynchronously, caches both source and transformed images on
            // disk, and shows default_pic until the load finishes.
            com.bumptech.glide.Glide.with(mContext).load(item.getSb_pic()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.default_pic).into((ImageView) helper.getView(R.id.iv_device_icon));
        }

        if (type == 10) {
            LsDeviceInfo deviceInfo = CalroviaDeviceManager.peekInstance().findDeviceByName(deviceInfos,CalroviaDeviceManager.peekInstance().getMamboDeviceNames());
            if (deviceInfo != null) {
                // The bind flag is written into the data item itself and is only ever set to 1
                // here, so it stays set for later binds of the same item.
                item.setBind_flag(1);
                item.setDeviceInfo(deviceInfo);
                helper.setVisible(R.id.tv_device_num,true);
                // When not connected, the status text stays at 未连接.
                helper.setText(R.id.tv_device_num, "未连接");
                // When isConnected is false, connectStatu on the item is left as it was.
                if (CalroviaDeviceManager.peekInstance().isConnected()) {
                    // Compares against the connected device read at the start of this bind.
                    if (CalroviaDeviceManager.peekInstance().matchesAnyName(connectedDevice,CalroviaDeviceManager.peekInstance().getMamboDeviceNames())) {
                        helper.setText(R.id.tv_device_num, "已连接");
                        item.setConnectStatu(true);
                    } else {
                        helper.setText(R.id.tv_device_num, "未连接");
                        item.setConnectStatu(false);
                    }
                }
            }
        }
        if (type == 11) {
            // Same steps as type 10, but matched against getMamboWatchNames.
            LsDeviceInfo deviceInfo = CalroviaDeviceManager.peekInstance().findDeviceByName(deviceInfos,CalroviaDeviceManager.peekInstance().getMamboWatchNames());
            if (deviceInfo != null) {
                item.setBind_flag(1);
                item.setDeviceInfo(deviceInfo);
                helper.setVisible(R.id.tv_device_num,true);
                helper.setText(R.id.tv_device_num, "未连接");
                if (CalroviaDeviceManager.peekInstance().isConnected()) {
                    if (CalroviaDeviceManager.peekInstance().matchesAnyName(connectedDevice,CalroviaDeviceManager.peekInstance().getMamboWatchNames())) {
                        helper.setText(R.id.tv_device_num, "已连接");
                        item.setConnectStatu(true);
                    } else {
                        helper.setText(R.id.tv_device_num, "未连接");
                        item.setConnectStatu(false);
                    }
                }
            }
        }

        // The flag is either the loaded value or the one set above; for example, a type 10 row
        // with a paired match has flag 1 and shows 已绑定, while a row with any other flag hides
        // tv_sb_state.
        int bindFlag = item.getBind_flag();
        if (bindFlag == 1) {
            helper.setVisible(R.id.tv_sb_state, true);
            helper.setText(R.id.tv_sb_state, "已绑定");
        } else {
            helper.setVisible(R.id.tv_sb_state, false);
        }

        RelativeLayout itemLayout = helper.getView(R.id.rl_recyclerview);
        // A new listener is set on every bind, so a recycled row reports its current position and
        // item rather than those of the row it showed before.
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemClick(view, position, selectable, item);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
    }

    public interface ItemClickListener {
        void onItemClick(View view, int pos, boolean selectable, Object item);
    }


    public List<LsDeviceInfo> getDeviceInfos() {
        return deviceInfos;
    }

    /**
     * Binds after this call search the new list; rows already on screen keep their labels until
     * they are bound again, since nothing here notifies the adapter.
     */
    public void setDeviceInfos(List<LsDeviceInfo> deviceInfos) {
        this.deviceInfos = deviceInfos;
    }
}
