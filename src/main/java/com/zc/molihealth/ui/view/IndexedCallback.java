package com.zc.molihealth.ui.view;

/**
 * 利用索引对应相应的数据
 */

public interface IndexedCallback extends BaseCallback {
    /**
     * 利用索引对应相应的数据
     *
     * @param object 数据：泛型
     * @param index  索引
     */
    void onItemResult(Object object, int index);
}
