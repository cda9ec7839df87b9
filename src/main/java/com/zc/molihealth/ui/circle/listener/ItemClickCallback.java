/*
 * Click callback for list items: only onItemClick must be implemented, the other hooks default to
 * doing nothing, and the boolean ones return false.
 */
package com.zc.molihealth.ui.circle.listener;

import android.view.View;

/**
 * 列表项点击回调
 */
public interface ItemClickCallback {

    void onItemClick(View itemView, int position);

    default void onItemSelected(int position) {
    }

    default void onItemLongPress(int position) {
    }

    default boolean onItemLongClick(int position) {
        return false;
    }

    default boolean onItemTouch(int position) {
        return false;
    }

    default void onStatusChanged(int status) {
    }
}
