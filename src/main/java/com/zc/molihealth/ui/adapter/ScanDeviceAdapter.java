/*
 * Binds scanned BLE device records to RecyclerView rows. Each row shows a display name when the
 * device name matches one of the CalroviaDeviceManager name lists, the broadcast ID as the device
 * number, an icon chosen by the device type code, and the RSSI in a colour that reflects pairing
 * and bind state. onCreateViewHolder inflates a row and gives its holder the click callback
 * current at that moment. onBindViewHolder fills the views for a position, and a tap on a row goes
 * through ScanDeviceViewHolder.onClick to that callback.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.R;
import com.zc.molihealth.calrovia.equipment.DeviceBindChecker;
import com.zc.molihealth.ui.circle.adapter.BaseCircleAdapter;
import com.zc.molihealth.ui.circle.listener.ItemClickCallback;

import java.util.List;

/**
 * Lists scanned LsDeviceInfo entries. deviceInfos and itemClickListener are inherited from
 * BaseCircleAdapter, and the constructor stores the context and a given list; with null the base's
 * empty list stays, which the callers fill through getDevices().
 */
public class ScanDeviceAdapter extends BaseCircleAdapter {
    /**
     * Kept so that DeviceBindChecker.isBound can be asked during binding.
     */
    private Context context;
    public ScanDeviceAdapter(Context context, List<LsDeviceInfo> deviceInfoList) {
        this.context = context;
        if (deviceInfoList != null)
            this.deviceInfos = deviceInfoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View scanDeviceView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_scan_blue, parent, false);
        // Each holder gets the itemClickListener that is set at creation time, so its row clicks report
        // to that callback.
        ScanDeviceViewHolder scanDeviceViewHolder =
                new ScanDeviceViewHolder(scanDeviceView, itemClickListener);
        // A callback set after this holder was created does not reach it, because the holder keeps
        // the one it was given here.
        return scanDeviceViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScanDeviceViewHolder scanDeviceViewHolder = (ScanDeviceViewHolder)holder;
        if (deviceInfos != null) {
            // Positions index straight into deviceInfos, so the list and getItemCount must
            // describe the same items.
            final LsDeviceInfo deviceInfo = deviceInfos.get(position);
            if (deviceInfo != null) {
                // Setting a listener makes infoText clickable, so taps on it are taken by this
                // empty handler and do not reach the row's click callback.
                scanDeviceViewHolder.infoText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                List<String> services = deviceInfo.getServiceUuid();
                // The three checks run one after another and the last match wins: a name found in
                // both the watch list and the scale list shows the scale label. If none match,
                // nameText is not set here and keeps its earlier text.
                if (CalroviaDeviceManager.peekInstance().containsIgnoreCase(
                        CalroviaDeviceManager.peekInstance().getMamboDeviceNames(),deviceInfo.getDeviceName())) {
                    scanDeviceViewHolder.nameText.setText("乐心手环");
                }
                if (CalroviaDeviceManager.peekInstance().containsIgnoreCase(
                        CalroviaDeviceManager.peekInstance().getMamboWatchNames(),deviceInfo.getDeviceName())) {
                    scanDeviceViewHolder.nameText.setText("乐心手表");
                }
                if (CalroviaDeviceManager.peekInstance().containsIgnoreCase(
                        CalroviaDeviceManager.peekInstance().getScaleNames(),deviceInfo.getDeviceName())) {
                    scanDeviceViewHolder.nameText.setText("乐心体脂称");
                }
                // The broadcast ID is shown as the device number, and the same ID is used below
                // for the bind check.
                scanDeviceViewHolder.addressText.setText("设备编号 : "+deviceInfo.getBroadcastID());
                // The service text is built and then hidden right away, so it takes no space in
                // the row.
                scanDeviceViewHolder.servicesText.setText("Service : " + joinServices(services));
                scanDeviceViewHolder.servicesText.setVisibility(View.GONE);
                // Only codes 01, 02, 03, 04, 08 and 09 set an icon. Any other code, such as "05",
                // leaves the background from an earlier bind.
                String deviceType = deviceInfo.getDeviceType();
                if("02".equals(deviceType))
                {
                    scanDeviceViewHolder.icon.setBackgroundResource(R.mipmap.fat_scale);
                }
                else if("04".equals(deviceType))
                {
                   scanDeviceViewHolder.icon.setBackgroundResource(R.mipmap.pedometer);
                } else if("03".equals(deviceType)){
                    scanDeviceViewHolder.icon.setBackgroundResource(R.mipmap.height);
                }else if("08".equals(deviceType)){
                    scanDeviceViewHolder.icon.setBackgroundResource(R.mipmap.blood_pressure);
                }else if("09".equals(deviceType)){
                    scanDeviceViewHolder.icon.setBackgroundResource(R.mipmap.kitchen_scale);
                }else if("01".equals(deviceType)){
                    scanDeviceViewHolder.icon.setBackgroundResource(R.mipmap.weight_scale);
                }

                // A pair status of 1 hides the RSSI and shows the red pairing label. Any other
                // status shows the RSSI and hides the label.
                if (deviceInfo.getPairStatus() == 1) {
                    scanDeviceViewHolder.infoText.setVisibility(View.GONE);
                    scanDeviceViewHolder.pairingText.setBackgroundColor(Color.RED);
                    scanDeviceViewHolder.pairingText.setVisibility(View.VISIBLE);
                } else {
                    scanDeviceViewHolder.infoText.setVisibility(View.VISIBLE);
                    scanDeviceViewHolder.pairingText.setVisibility(View.GONE);
                }
                // Red RSSI marks a device with pair status 0 whose broadcast ID is already bound.
                // Everything else is dark gray. The text is set in both cases, even when the first
                // branch above has hidden it.
                if (deviceInfo.getPairStatus() == 0 && DeviceBindChecker.isBound(context,deviceInfo.getBroadcastID())) {
                    scanDeviceViewHolder.infoText.setTextColor(Color.RED);
                    scanDeviceViewHolder.infoText.setText(""+deviceInfo.getRssi());
                }else{
                    scanDeviceViewHolder.infoText.setTextColor(Color.DKGRAY);
                    scanDeviceViewHolder.infoText.setText(""+deviceInfo.getRssi());
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Payload updates are handed to the base class, which decides how far the row is rebound.
        super.onBindViewHolder(holder, position, payloads);

    }

    @Override
    public int getItemCount() {
        // The row count follows deviceInfos, the same list that onBindViewHolder reads.
        return deviceInfos.size();
    }

    /**
     * Holds the row's views, looked up once, and forwards taps on the whole row to the callback it
     * was built with.
     */
    public class ScanDeviceViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private View rootView = null;
        public ImageView icon;
        public TextView infoText;
        public TextView pairingText;
        public TextView nameText;
        public TextView addressText;
        public TextView servicesText;
        /**
         * A null callback is allowed; taps are then ignored in onClick.
         */
        private ItemClickCallback clickListener;
        public ScanDeviceViewHolder(View itemView, ItemClickCallback callBack) {
            super(itemView);
            rootView = itemView;
            this.clickListener = callBack;
            icon = (ImageView) itemView.findViewById(R.id.unpair_device_image_view);
            infoText = (TextView) itemView.findViewById(R.id.info_image_view);
            pairingText = (TextView) itemView.findViewById(R.id.pairing_text_view);
            nameText = (TextView) itemView.findViewById(R.id.name);
            addressText = (TextView) itemView.findViewById(R.id.address);
            servicesText = (TextView) itemView.findViewById(R.id.services);
            // The holder itself handles clicks on the entire row view.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The root view and this holder's position are passed to the callback.
                clickListener.onItemClick(rootView,getPosition());
            }
        }
    }



    /**
     * Builds the service list text. For ["a", "b"] the buffer becomes " a, b," and the last comma
     * is cut, giving " a, b". An empty list gives "", and a null list gives the literal "null".
     */
    private String joinServices(List<String> uuidStrings) {
        String joinString = "null";
        if (uuidStrings != null) {
            StringBuffer buffer = new StringBuffer();
            for (String uuidString : uuidStrings) {
                buffer.append(" ");
                buffer.append(uuidString);
                buffer.append(",");
            }
            joinString = buffer.toString();
            if (joinString.endsWith(",")) {
                joinString = joinString.substring(0, joinString.lastIndexOf(","));
            }
        }
        return joinString;
    }
}
