/*
 * Base for list items carrying an int itemType, 0 unless set, which is read as the view type.
 */
package com.zc.moli.lib.kjframe.adapter.entity;

/**
 * 多类型列表项, itemType 决定 BaseMultiItemQuickAdapter 使用的布局
 */
public class MultiItemEntity {
    protected int itemType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
