/*
 * Gives circle lists a shared base: one data list seen through four typed fields, an item-click
 * callback and a CircleView delete listener. Subclasses supply the RecyclerView methods and read
 * whichever field matches their element type.
 */
package com.zc.molihealth.ui.circle.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.zc.molihealth.ui.bean.CircleCommentBean;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.circle.listener.ItemClickCallback;
import com.zc.molihealth.ui.presenter.CircleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子相关列表的基类：持有一个数据列表（子类按各自的元素类型读取）、点击回调和删除回调
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BaseCircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<CircleDynamicBean> dataList;
    protected List<CircleDynamicBean> datas;
    protected List<CircleCommentBean> commentList;
    protected List<LsDeviceInfo> deviceInfos;
    protected ItemClickCallback itemClickListener;
    protected CircleView deleteListener;

    // Starting with an empty list means the fields are non-null before any setData call.
    public BaseCircleAdapter() {
        setData(new ArrayList());
    }

    public List getData() {
        return dataList;
    }

    /** 替换数据列表（不刷新界面） */
    public void setData(List list) {
        // All four fields alias the same raw list, so elements of the wrong type fail with
        // ClassCastException only when read through a typed field.
        dataList = list;
        datas = list;
        commentList = list;
        deviceInfos = list;
    }

    public List getItems() {
        return getData();
    }

    public void setItems(List list) {
        setData(list);
    }

    public List<LsDeviceInfo> getDevices() {
        return deviceInfos;
    }

    public void setOnItemClickListener(ItemClickCallback listener) {
        itemClickListener = listener;
    }

    public void setItemClickListener(ItemClickCallback listener) {
        setOnItemClickListener(listener);
    }

    public void setDeleteListener(CircleView listener) {
        deleteListener = listener;
    }

    // setPresenter goes through setDeleteListener, so a subclass override of that method receives
    // the presenter.
    public void setPresenter(CircleView presenter) {
        setDeleteListener(presenter);
    }
}
